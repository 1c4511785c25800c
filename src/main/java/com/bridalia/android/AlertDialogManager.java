/*
 * Builds a one-button alert on the given screen and shows it at once, adding the success or
 * failure icon only when a status is passed.
 */
package com.bridalia.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager {

	/**
	 * Shows a dialog with an OK button that closes it. A non-null status
	 * gives it the success (true) or failure (false) icon.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		if (status != null) {
			alertDialog.setIcon(status ? R.drawable.yes : R.drawable.no);
		}
		// With a null listener the button runs no code of its own, and the dialog still closes
		// after the click.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				(DialogInterface.OnClickListener) null);
		alertDialog.show();
	}
}
