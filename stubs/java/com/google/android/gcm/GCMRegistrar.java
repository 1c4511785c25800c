/*
 * Stand-in for Google's push client (com.google.android.gcm), which is not served.
 * register() also stands in for the push server: it makes a new registration id and
 * hands it to the app's GCMIntentService, as the server's answer would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	/** No Google services to look for here. */
	public static void checkDevice(Context context) {
	}

	/** Nothing to check: the manifest declares what the stand-in needs. */
	public static void checkManifest(Context context) {
	}

	/** The stand-in holds no receiver to free. */
	public static void onDestroy(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		context.startService(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
