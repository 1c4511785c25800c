/*
 * Keeps a static list of login listeners and calls each one, in the order added, when a Facebook
 * login succeeds or fails.
 */
package com.bridalia.android;

import java.util.LinkedList;

/**
 * Tells the registered listeners how a Facebook login ended.
 */
public class SessionEvents {

	/**
	 * Listeners are never removed, and one added twice hears each event twice.
	 */
	private static final LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthFail(error);
		}
	}

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}
}
