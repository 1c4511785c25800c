/*
 * Logs in either by replaying a stored email and password or from the typed fields, then opens
 * Main with the user's details. validateDetails posts the credentials, parses the reply as a JSON
 * array of ids, and calls getMyDetails for each id. getMyDetails fetches the profile and writes it
 * into the MyPrefsFile preferences. The fields myID, myName, myEmail and myFbId carry the results
 * from getMyDetails to the Main intent. Callers must show dialog before calling validateDetails,
 * because every exit from it dismisses the dialog, either at once or after a delay.
 */
package com.bridalia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeWindow extends Activity {
	/**
	 * Every key below lives in this one store, which the reset extra clears as a whole.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PASSWORD = "password";
	private static final String PREF_MYID = "id";
	private static final String PREF_COLOR = "color";
	private static final String PREF_NAME = "name";
	private static final String PREF_LOGIN = "login";
	private static final String PREF_FBID = "fbid";
	private static final String PREF_FBSTATE = "fbstate";
	String myID;
	String my_id;
	String myEmail;
	String myName;
	String myFbId;

	InputStream is = null;

	EditText passwordField;

	ProgressDialog dialog;

	Context mContext;
	boolean isOnline;
	Handler mHandler;
	CheckOnline checkOnline;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_window);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// fbstate is reset to "0" on every creation, before the optional clear below removes it
		// along with everything else.
		settings.edit().putString(PREF_FBSTATE, "0").commit();

		SharedPreferences userDetails = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// Registration sends reset "true"; clearing removes the stored username too, so the
		// auto-login branch below is skipped.
		if ("true".equals(getIntent().getStringExtra("reset"))) {
			SharedPreferences.Editor edit = userDetails.edit();
			edit.clear();
			edit.commit();
		}

		mContext = this;
		mHandler = new Handler();
		checkOnline = new CheckOnline();

		final EditText emailField = (EditText) findViewById(R.id.emailField);
		passwordField = (EditText) findViewById(R.id.passwordField);

		// getMyDetails writes this key after a successful profile fetch, so its presence triggers
		// an automatic login with the saved pair.
		if (userDetails.contains(PREF_USERNAME)) {
			dialog = ProgressDialog.show(WelcomeWindow.this, "",
					getString(R.string.please_wait), true, true);

			String username = userDetails.getString(PREF_USERNAME, null);
			String password = userDetails.getString(PREF_PASSWORD, null);

			emailField.setText(username);
			passwordField.setText(password);

			isOnline = checkOnline.getOnline(mContext);
			if (isOnline) {
				// An empty stored username skips validation entirely.
				if (username.length() > 0) {
					validateDetails(username, password);
					dialog.dismiss();
				}
			} else {
				// No internet connection
				dialog.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(),
						"No network connection!", Toast.LENGTH_SHORT);
				toast.show();
			}
		}

		Button loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog = ProgressDialog.show(WelcomeWindow.this, "",
						getString(R.string.please_wait), true, true);
				// The handler is bound to the main thread, so the 500 ms delay returns control to
				// the looper first and the progress dialog can be drawn before validation starts.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						String email = emailField.getText().toString();
						String password = passwordField.getText().toString();
						Log.e("BAM", "BAM");
						isOnline = checkOnline.getOnline(mContext);
						if (isOnline) {
							Log.e("mail", email);
							validateDetails(email, password);
						} else {
							// No internet connection
							dialog.dismiss();
							Toast toast = Toast.makeText(
									getApplicationContext(),
									"No network connection!",
									Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				}, 500);
			}
		});

		Button registrationButton = (Button) findViewById(R.id.register_btn);
		registrationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent registrationIntent = new Intent().setClass(
						WelcomeWindow.this, Registration.class);
				startActivity(registrationIntent);
			}
		});
	}

	/**
	 * Back does nothing, so this screen is left only by starting Main or Registration.
	 */
	@Override
	public void onBackPressed() {
		// Do Nothing...
	}

	public void validateDetails(String emailAdress, String password) {
		ArrayList<NameValuePair> NameValuePairs = new ArrayList<NameValuePair>();
		NameValuePairs.add(new BasicNameValuePair("emailAdress", emailAdress));
		NameValuePairs.add(new BasicNameValuePair("password", password));

		// An empty password is rejected without a request; any non-empty password is sent to the
		// server.
		if (password.length() > 0) {
			String result = new UploadRequestData()
					.getResponse(
							NameValuePairs,
							"https://www.app-backend.example/app/validateLogin.php");

			// A bad login comes back as the text ERROR; any other reply is expected to be a JSON
			// array.
			if (result.trim().equals("ERROR")) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Username/password mismatch!", Toast.LENGTH_SHORT);
				toast.show();
				dialog.dismiss();
			} else {
				JSONArray jArrayData;
				// A literal "null" reply skips parsing but still reaches the code below, so Main
				// opens with myID unchanged.
				if (!"null".equals(result)) {
					try {
						jArrayData = new JSONArray(result);
					} catch (Exception e) {
						Log.e("ERROR", "Error converting result_X "
								+ e.toString());
						Toast.makeText(getApplicationContext(), "Login failed!",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						return;
					}

					try {
						// getMyDetails runs once per element, so with several elements the last
						// element's details are left in the fields and preferences.
						for (int index = 0; index < jArrayData.length(); index++) {
							JSONObject jsonObject = jArrayData
									.getJSONObject(index);
							myID = jsonObject.getString("id");
							
							getMyDetails(myID);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// These values come from getMyDetails; if no element was processed they keep their
				// earlier values, which are null on a new activity.
				Intent mainIntent = new Intent().setClass(WelcomeWindow.this,
						Main.class);
				mainIntent.putExtra("myID", myID);
				mainIntent.putExtra("myName", myName);
				mainIntent.putExtra("myFbId", myFbId);
				mainIntent.putExtra("myEmail", myEmail);
				startActivity(mainIntent);

				SharedPreferences getPrefs = getSharedPreferences(PREFS_NAME,
						MODE_PRIVATE);
				// The password is stored here and the username in getMyDetails; together they
				// enable the auto-login branch in onCreate on the next launch.
				getPrefs.edit().putString(PREF_PASSWORD, password).commit();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

				Handler handler = new Handler();
				// Main is already started, but this activity and its dialog stay for five seconds
				// before both are closed.
				handler.postDelayed(new Runnable() {
					public void run() {
						dialog.dismiss();
						finish();
					}
				}, 5000);
			}
		} else {
			Toast toast = Toast.makeText(getApplicationContext(),
					"Password too short!", Toast.LENGTH_SHORT);
			toast.show();
			dialog.dismiss();
		}
	}

	/**
	 * Fetches the profile for one id, copies id, email, name, facebookID and color into fields and
	 * MyPrefsFile, and sets login to "0" for each element.
	 */
	public void getMyDetails(String myId) {
		ArrayList<NameValuePair> NameValuePairs = new ArrayList<NameValuePair>();
		NameValuePairs.add(new BasicNameValuePair("id", myId));

		String result = new UploadRequestData()
				.getResponse(NameValuePairs,
						"http://www.app-backend.example/app/getAllMyInfo.php");

		if (!"null".equals(result)) {
			JSONArray jArrayData;
			try {
				jArrayData = new JSONArray(result);
			} catch (Exception e) {
				Log.e("Error", "Error converting result " + e.toString());
				jArrayData = new JSONArray();
			}

			try {
				for (int index = 0; index < jArrayData.length(); index++) {
					JSONObject jsonObject = jArrayData.getJSONObject(index);
					myID = jsonObject.getString("id");
					myEmail = jsonObject.getString("email");
					myName = jsonObject.getString("name");
					myFbId = jsonObject.getString("facebookID");
					// The color stays the server's string and is stored as-is, unlike
					// Registration, which keeps it as an int.
					String myColor = jsonObject.getString("color");

					SharedPreferences getPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					// Every getString call comes before these writes, so an element missing a key
					// throws after some fields are updated but before any of its values reach the
					// preferences.
					getPrefs.edit().putString(PREF_MYID, myID).commit();
					getPrefs.edit().putString(PREF_USERNAME, myEmail)
							.commit();
					getPrefs.edit().putString(PREF_FBID, myFbId).commit();
					getPrefs.edit().putString(PREF_COLOR, myColor).commit();
					getPrefs.edit().putString(PREF_NAME, myName).commit();
					getPrefs.edit().putString(PREF_LOGIN, "0").commit();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
