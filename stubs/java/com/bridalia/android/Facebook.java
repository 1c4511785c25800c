/*
 * Stand-in for Facebook's Android SDK (its Facebook class), which cannot be had here.
 * Sign-in is a plain stand-in: it hands out a new token without asking anybody.
 * Graph requests are real HTTP GETs to http://graph.facebook.com/, which the JVM's
 * proxy setting points at stubs/backend/Backend.java.
 */
package com.bridalia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	private static final String GRAPH_URL = "http://graph.facebook.com/";
	private static final AtomicLong requestIds = new AtomicLong(System.currentTimeMillis());

	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/** Signs in at once with a new token that does not expire. */
	public void authorize(Activity activity, String[] permissions,
			int activityCode, DialogListener listener) {
		mAccessToken = UUID.randomUUID().toString();
		mAccessExpires = 0;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	/** Signing in finishes in authorize, so no activity result is left to hand on. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle());
	}

	public String request(String graphPath, Bundle parameters) throws IOException {
		StringBuilder url = new StringBuilder(GRAPH_URL).append(graphPath).append('?');
		if (isSessionValid()) {
			parameters.putString("access_token", mAccessToken);
		}
		for (String key : parameters.keySet()) {
			url.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(parameters.getString(key), "UTF-8")).append('&');
		}
		String response = UploadRequestData.readAll(new URL(url.toString()).openStream());
		try {
			JSONObject error = new JSONObject(response).optJSONObject("error");
			if (error != null) {
				throw new FacebookError(error.optString("message"));
			}
		} catch (JSONException e) {
			// not an object: nothing to check
		}
		return response;
	}

	/** Stands in for the dialog UI: the app asks only for app requests, each gets a new id. */
	public void dialog(Context context, String action, Bundle parameters,
			DialogListener listener) {
		Bundle values = new Bundle();
		values.putString("request", String.valueOf(requestIds.incrementAndGet()));
		listener.onComplete(values);
	}

	public String logout(Context context) {
		mAccessToken = null;
		mAccessExpires = 0;
		return "true";
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
