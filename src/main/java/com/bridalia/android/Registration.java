/*
 * Collects a name, email, password and picked color, checks them on the device, and posts them as
 * form pairs to the registration endpoint. The register button re-checks connectivity, then calls
 * completeRegistration only when name and password have at least two characters and myColor is no
 * longer the starting opaque white. completeRegistration checks the email pattern, sends the
 * request, and on a "Done" reply shows a dialog whose OK opens WelcomeWindow with reset set to
 * true. myColor is shared state, written by the picker's Ok button or by colorChanged.
 */
package com.bridalia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridalia.android.ColorPicker.ColorPickerDialog;
import com.bridalia.android.ColorPicker.ColorPickerDialog2;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Registration extends Activity implements ColorPickerDialog2.OnColorChangedListener {
	Button mButton;
	Paint mPaint;

	/**
	 * Opaque white is the "nothing picked" marker, so a user who deliberately picks 0xffffffff is
	 * treated as having picked nothing.
	 */
	int myColor = 0xffffffff;
	boolean isOnline = false;
	CheckOnline checkOnline = new CheckOnline();
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registration);

		String phonename = android.os.Build.MODEL;
		Log.e("phone", phonename);
		mPaint = new Paint();
		Button colorBut = (Button) findViewById(R.id.color_button);
		mButton = colorBut;
		mButton.setBackgroundColor(Color.LTGRAY);
		colorBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				launchColorPicker();
			}
		});

		final EditText nameField = (EditText) findViewById(R.id.name);
		final EditText emailField = (EditText) findViewById(R.id.emailField);
		final EditText passwordField = (EditText) findViewById(R.id.passwordField);

		Button registerBut = (Button) findViewById(R.id.reg_btn);
		registerBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Connectivity is checked again on every tap, so the offline toast reflects the
				// state at click time.
				isOnline = checkOnline.getOnline(getApplicationContext());
				if (isOnline) {

					String name = nameField.getText().toString();
					String email = emailField.getText().toString();
					String password = passwordField.getText().toString();

					// All three checks run before the decision, so several failure toasts can
					// appear from one tap.
					boolean regValid = true;

					if (name.length() < 2) {
						Toast toast = Toast
								.makeText(getApplicationContext(),
										"First name too short",
										Toast.LENGTH_SHORT);
						toast.show();
						regValid = false;
					}

					if (password.length() < 2) {
						Toast toast = Toast
								.makeText(getApplicationContext(),
										"Password too short",
										Toast.LENGTH_SHORT);
						toast.show();
						regValid = false;
					}

					// Integer.toHexString(0xffffffff) is "ffffffff", so this amounts to comparing
					// myColor with its starting value.
					if (("#" + Integer.toHexString(myColor)).equals("#ffffffff")) {
						Toast toast = Toast.makeText(getApplicationContext(),
								"No color selected", Toast.LENGTH_SHORT);
						toast.show();
						regValid = false;
					}

					if (regValid) {

						Log.e("try registering", "attempt");
						// The email is not checked here; completeRegistration rejects it before
						// any request is sent.
						completeRegistration(name, email, password, myColor);
					}
				} else {
					// No internet connection
					Toast toast = Toast.makeText(getApplicationContext(),
							"No network connection!", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
	}

	public void completeRegistration(String name, String email,
			String password, int color) {
		// toHexString drops leading zeros, so 0xff336699 becomes "#ff336699" but a fully
		// transparent 0x00336699 becomes "#336699".
		String sendColor = "#" + Integer.toHexString(color);

		ArrayList<NameValuePair> final_data = new ArrayList<NameValuePair>();
		final_data.add(new BasicNameValuePair("name", name));
		final_data.add(new BasicNameValuePair("email", email));
		final_data.add(new BasicNameValuePair("password", password));
		final_data.add(new BasicNameValuePair("color", sendColor));

		String phonename = android.os.Build.MODEL;
		final_data.add(new BasicNameValuePair("phone", phonename));

		if (checkEmail(email)) {
			String result = new UploadRequestData()
					.getResponse(final_data,
							"https://www.app-backend.example/app/registration.php");
			Log.e("Reg result", result);

			// Only a reply whose trimmed text is exactly Done counts as success; any other reply
			// text is shown to the user unchanged.
			if (result.trim().equals("Done")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						"To start using bridalia, first verify your email address by clicking the autorization link in the send mail.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Intent welcomeIntent = new Intent()
												.setClass(Registration.this,
														WelcomeWindow.class);
										// WelcomeWindow clears its whole MyPrefsFile store when
										// reset is "true", so no earlier saved login is replayed.
										welcomeIntent.putExtra("reset",
												"true");
										startActivity(welcomeIntent);
									}
								}).setCancelable(false);
				builder.show();
			} else {
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "Incorrect email adress", Toast.LENGTH_LONG)
					.show();
		}
	}

	public void launchColorPicker() {

		// The last confirmed color is kept under "dialog" in the default preferences, which are
		// separate from MyPrefsFile and survive its reset; -1 is 0xffffffff, so the first open
		// starts at opaque white.
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		final ColorPickerDialog d = new ColorPickerDialog(this,
				prefs.getInt("dialog", -1));

		d.setAlphaSliderVisible(true);
		d.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("dialog", d.getColor());
				editor.commit();

				String color = String.valueOf(d.getColor());
				Log.e("coleur", color);

				// Only Ok updates myColor and the button; Cancel leaves both unchanged.
				myColor = d.getColor();
				mButton.setBackgroundColor(d.getColor());
			}
		});

		d.setButton2("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		d.show();
	}

	@Override
	public void colorChanged(int color) {
		mButton.setBackgroundColor(color);
		myColor = color;
	}

	private boolean checkEmail(String email) {
		// matches() must consume the whole string, so trailing spaces make the email fail.
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

}
