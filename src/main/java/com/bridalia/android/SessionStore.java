/*
 * Saves, restores and wipes the Facebook access token and its expiry in a private preferences file
 * of its own.
 */
package com.bridalia.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Facebook token in the app's preferences, so that a login
 * survives a restart.
 */
public class SessionStore {

	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	public static boolean save(Facebook session, Context context) {
		// commit writes at once and reports whether it worked, and save returns that result.
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit()
				.putString(TOKEN, session.getAccessToken())
				.putLong(EXPIRES, session.getAccessExpires()).commit();
	}

	/**
	 * The stored values are copied into the session even when nothing was saved. The token then
	 * becomes null and the expiry 0, and the session's own validity check decides the result.
	 */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		session.setAccessToken(savedSession.getString(TOKEN, null));
		session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear()
				.commit();
	}
}
