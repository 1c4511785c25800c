/* Stand-in for Facebook's Android SDK: its Util.showAlert. */
package com.bridalia.android;

import android.app.AlertDialog;
import android.content.Context;

public final class Util {

	public static void showAlert(Context context, String title, String text) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text).show();
	}
}
