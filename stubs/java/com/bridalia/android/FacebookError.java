/* Stand-in for Facebook's Android SDK: the error that the Graph server answers. */
package com.bridalia.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
