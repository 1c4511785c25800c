/*
 * Registers this phone's push id with the app server. It posts the id, name and email as a form
 * and marks the registration done only when some reply came back.
 */
package com.bridalia.android;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tells the server which push id reaches this user.
 */
public final class ServerUtilities {

	static void register(Context context, String name, String email,
			String regId) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		String result = new UploadRequestData().getResponse(params,
				CommonUtilities.SERVER_URL);
		Log.e(CommonUtilities.TAG, "register: " + result);
		// getResponse turns any IO failure into an empty string, so an empty reply leaves the
		// server flag unset.
		if (!result.equals("")) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}
}
