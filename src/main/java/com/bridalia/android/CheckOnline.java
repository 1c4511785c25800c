/*
 * Reports whether the device has a usable network connection by asking the platform's connectivity
 * service.
 */
package com.bridalia.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckOnline {

	// true when the active network is available and connected
	public boolean getOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
	}
}
