/*
 * Stand-in for Google's push client (com.google.android.gcm): the service that gets
 * the push server's intents and hands them to the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String error = intent.getStringExtra("error");
			if (error != null) {
				onError(context, error);
			} else {
				String regId = intent.getStringExtra("registration_id");
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			}
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}
}
