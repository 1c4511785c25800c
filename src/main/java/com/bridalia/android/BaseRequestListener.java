/*
 * Supplies default failure handling for asynchronous Graph requests. Every error callback writes
 * one line to the log under the Facebook tag and does nothing else, so a subclass supplies what
 * happens with the answer.
 */
package com.bridalia.android;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Logs the failures of a Graph request; subclasses handle its answer.
 */
public abstract class BaseRequestListener implements
		AsyncFacebookRunner.RequestListener {

	/**
	 * Drops the state and forwards to the one-argument form, so overriding that form changes both
	 * error paths.
	 */
	public void onFacebookError(FacebookError e, final Object state) {
		onFacebookError(e);
	}

	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", e.getMessage());
	}

	public void onFileNotFoundException(FileNotFoundException e,
			final Object state) {
		Log.e("Facebook", "Resource not found: " + e.getMessage());
	}

	public void onIOException(IOException e, final Object state) {
		Log.e("Facebook", "Network error: " + e.getMessage());
	}

	public void onMalformedURLException(MalformedURLException e,
			final Object state) {
		Log.e("Facebook", "Invalid URL: " + e.getMessage());
	}
}
