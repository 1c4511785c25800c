/*
 * Gives Facebook dialog listeners shared failure handling: an error or a cancel is only written to
 * the log under the Facebook tag.
 */
package com.bridalia.android;

import android.util.Log;

/**
 * Logs how a Facebook dialog failed; subclasses handle its result.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {

	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", e.getMessage());
	}

	public void onError(DialogError e) {
		Log.e("Facebook", e.getMessage());
	}

	public void onCancel() {
		Log.e("Facebook", "Dialog cancelled");
	}
}
