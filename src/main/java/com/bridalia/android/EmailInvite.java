/*
 * Lets the signed-in user invite someone by email address. A tap checks the address against
 * EMAIL_ADDRESS_PATTERN, and a valid address goes to sendData. sendData builds form fields from
 * values saved in the MyPrefsFile preferences and hands them to UploadRequestData. It then acts on
 * the reply string with a toast and, for some replies, opens the incoming or outgoing requests
 * screen and finishes this one. Back always returns to Main.
 */
package com.bridalia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class EmailInvite extends Activity {

	protected static JSONArray jsonArray;
	public static final String PREFS_NAME = "MyPrefsFile";
	private static final String PREF_NAME = "name";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_MYID = "id";
	public String myEmail;
	public String myName;
	public String myID;
	public String myFbId;

	private ProgressDialog dialog;

	private TextView mText;

	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
					+ "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.email_invite);
		Button button = (Button) findViewById(R.id.invite_button);
		final EditText mEdit = (EditText) findViewById(R.id.emailField1);

		SharedPreferences userDetails = this.getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);

		mText = (TextView) findViewById(R.id.txt2);
		mText.setText(userDetails.getString(PREF_USERNAME, null));

		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String sendTo = mEdit.getText().toString();
				// The dialog opens before validation and is dismissed on both branches; the two
				// true arguments make it indeterminate and cancelable.
				dialog = ProgressDialog.show(EmailInvite.this, "",
						getString(R.string.please_wait), true, true);

				if (checkEmail(sendTo)) {
					SharedPreferences userDetails = getSharedPreferences(
							PREFS_NAME, MODE_PRIVATE);
					// The invitation text starts with the stored username.
					String sendMessage = (userDetails.getString(PREF_USERNAME,
							null) + " send you an invitation to join bridalia. "
							+ "Not on bridalia yet? Download Bridalia from the Google Play Store!");

					sendData(userDetails.getString(PREF_USERNAME, null),
							sendTo, "info@app-server.example",
							"Bridalia Invitation", sendMessage);
					dialog.dismiss();
				} else {
					invalidEmailMessage();
					dialog.dismiss();
				}
			}
		});
	}

	public void invalidEmailMessage() {
		Toast toast = Toast.makeText(EmailInvite.this, "Invalid Email Adress",
				Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void onBackPressed() {
	    // Back starts Main explicitly and finishes, instead of returning to whatever screen was
	    // below this one.
	    Intent mainIntent = new Intent().setClass(this,
				Main.class);
		startActivity(mainIntent);
		this.finish();

	}

	public void sendData(String name, String to, String from, String subject,
			String message) {
		// The fields sent are id, myName, name, to, from, subject and message, with id, myName and
		// from taken from the saved preferences.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		SharedPreferences userDetails = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);

		nameValuePairs.add(new BasicNameValuePair("id", userDetails.getString(
				PREF_MYID, null)));
		nameValuePairs.add(new BasicNameValuePair("myName", userDetails
				.getString(PREF_NAME, null)));
		nameValuePairs.add(new BasicNameValuePair("name", name));
		nameValuePairs.add(new BasicNameValuePair("to", to));
		nameValuePairs.add(new BasicNameValuePair("from", userDetails.getString(
				PREF_USERNAME, null)));
		nameValuePairs.add(new BasicNameValuePair("subject", subject));
		nameValuePairs.add(new BasicNameValuePair("message", message));
		Log.e("MYTEST", (userDetails.getString(PREF_USERNAME, null)));
		Log.e("HIS", to);

		// If the trimmed stored username equals the trimmed target, the invite is refused locally
		// with a toast, and the server is never contacted.
		if (!userDetails.getString(PREF_USERNAME, null).trim().equals(to.trim())) {
			Log.e("tic", "tic");
			String resultaat = new UploadRequestData().getResponse(nameValuePairs,
					"https://www.app-server.example/bridalia_app/emailInvitation2.php");

			Log.e("resultaat", resultaat);
			// An empty reply produces no toast and no navigation. Of the known replies, incoming
			// and outgoing open the matching list and finish; connected and self show only a
			// toast; free shows "Request sent" and opens the outgoing list. Any other reply shows
			// nothing.
			if (!resultaat.equals("")) {
				Log.i("HTTP Response", resultaat);
				if (resultaat.trim().equals("incoming")) {
					Toast toast = Toast.makeText(this,
							"Already in incoming requests", Toast.LENGTH_LONG);
					toast.show();
					Intent myIntent = new Intent(getApplicationContext(),
							IncomingRequests.class);
					startActivity(myIntent);
					this.finish();
				}
				if (resultaat.trim().equals("outgoing")) {
					Toast toast = Toast.makeText(this,
							"Already in outgoing requests", Toast.LENGTH_LONG);
					toast.show();
					Intent myIntent = new Intent(getApplicationContext(),
							OutgoingRequests.class);
					startActivity(myIntent);
					this.finish();
				}
				if (resultaat.trim().equals("connected")) {
					Toast toast = Toast.makeText(this, "Already connected!",
							Toast.LENGTH_LONG);
					toast.show();

				}
				if (resultaat.trim().equals("self")) {
					Toast toast = Toast.makeText(this,
							"Cannot invite yourself!", Toast.LENGTH_LONG);
					toast.show();
				}
				if (resultaat.trim().equals("free")) {
					Toast toast = Toast.makeText(this, "Request sent",
							Toast.LENGTH_LONG);
					toast.show();
					Intent myIntent = new Intent(getApplicationContext(),
							OutgoingRequests.class);
					startActivity(myIntent);
					this.finish();
				}
			}
		} else {
			Toast toast = Toast.makeText(this,
					"Self request not supported", Toast.LENGTH_LONG);
			toast.show();
		}

	}

	/**
	 * matches() requires the whole string to fit the pattern, so an address with leading or
	 * trailing spaces is rejected.
	 */
	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

}
