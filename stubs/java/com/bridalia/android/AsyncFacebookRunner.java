/*
 * Stand-in for Facebook's Android SDK (its AsyncFacebookRunner): runs the Facebook
 * stand-in's calls on a new thread and reports on that thread, as the SDK does.
 */
package com.bridalia.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(final String graphPath, final Bundle parameters,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(fb.request(graphPath, parameters), null);
				} catch (FacebookError e) {
					listener.onFacebookError(e, null);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, null);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				}
			}
		}.start();
	}

	public void logout(final Context context, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				listener.onComplete(fb.logout(context), null);
			}
		}.start();
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
