/* Stand-in for Facebook's Android SDK: a failure of one of its dialogs. */
package com.bridalia.android;

public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
