/*
 * Handles the push service's callbacks. A new registration id is sent to the app server with the
 * name and username stored in the login preferences. An incoming message's text is passed on for
 * display. Errors are only logged.
 */
package com.bridalia.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the push service's registration id and messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onRegistered(Context context, String registrationId) {
		SharedPreferences userDetails = context.getSharedPreferences(
				WelcomeWindow.PREFS_NAME, Context.MODE_PRIVATE);
		// A missing preference becomes null, which UploadRequestData sends as a bare name with no
		// value.
		ServerUtilities.register(context, userDetails.getString("name", null),
				userDetails.getString("username", null), registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		CommonUtilities.displayMessage(context,
				intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(CommonUtilities.TAG, "Received error: " + errorId);
	}
}
