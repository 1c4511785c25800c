/*
 * Holds constants for the app's message broadcasts and server registration, plus a helper that
 * logs a message and broadcasts it for any listening screen to show.
 */
package com.bridalia.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Helper class used to communicate data between activities.
 */
public final class CommonUtilities {

	// Give a tag name
	static final String TAG = "AndroidHive GCM";

	// intent action used to display messages in the main UI.
	static final String DISPLAY_MESSAGE_ACTION = "com.facebook.android.DISPLAY_MESSAGE";

	// intent's extra that contains the message to be displayed.
	static final String EXTRA_MESSAGE = "message";

	// Sender ID from the Google APIs Console.
	static final String SENDER_ID = "YOUR_SENDER_ID";

	// server URL.
	static final String SERVER_URL = "http://www.app-server.example/bridalia_app/register.php";

	/**
	 * Notifies UI to display a message.
	 */
	static void displayMessage(Context context, String message) {
		Log.e("MESSAGE", message);
		// The intent names no component, so every receiver registered for this action gets it; the
		// text travels under EXTRA_MESSAGE.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

}
