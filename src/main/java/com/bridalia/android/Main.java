/*
 * Shows the home screen of the invite app: a list of invite and request actions with live counts
 * of incoming and outgoing requests, a button that leads to the live wallpaper chooser, and an
 * info button. On start it reads the request counts from the backend, restores the Facebook
 * session, and registers the device for GCM push messages. Pushed messages arrive through a
 * broadcast receiver that refetches counts, refreshes the list, opens the wallpaper chooser or
 * opens a question screen. The Facebook login result, stored preferences and the shared progress
 * dialog field link the list clicks to the callback listeners.
 */
package com.bridalia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity implements AdapterView.OnItemClickListener {
	private ListView list;
	public String myFbId;
	LazyAdapter adapter;
	WallpaperManager wallpaperManager;
	private TextView mText;
	/**
	 * Preferences file for user details: username (shown as the title and sent as email), name,
	 * backend id, Facebook state and the update flag.
	 */
	private static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Separate preferences file that holds only the one-time flags my_first_time and
	 * my_first_fb_time.
	 */
	final String SETTINGS_NAME = "MyPrefsFileS";
	private static final String PREF_NAME = "name";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_FBSTATE = "fbstate";
	private static final String PREF_MYID = "id";
	private static final String PREF_UPDATE = "UPDATE";
	private static final String PREF_LOGIN = "login";

	/**
	 * Last successfully parsed backend arrays; a failed parse leaves the previous array in place
	 * while the count is reset to zero.
	 */
	private JSONArray jArrayDataOutgoing;
	private JSONArray jArrayDataIncoming;
	private int numberOfOutgoingRequests = 0, numberOfIncomingRequests = 0;
	/**
	 * Static, and written from the GCM background task just before the server registration call.
	 */
	public static String name;
	public static String email;
	private ProgressDialog dialog;
	boolean requestFriends = false;
	/**
	 * Facebook permissions requested when inviteViaFacebook has to authorize.
	 */
	String[] permissions = new String[] { "offline_access", "publish_stream",
			"user_photos", "publish_checkins", "photo_upload" };
	String[] main_items = new String[] { "Uitnodigen via Facebook",
			"Uitnodigen via Email", "Inkomende verzoeken",
			"Uitgaande verzoeken", "Cirkel verwijderen" };
	/**
	 * With five list items both arrays have length 4, and only index 0 is ever written here.
	 */
	int[] incomingNumberArray = new int[main_items.length - 1], outgoingNumberArray = new int[main_items.length - 1];
	int incomingNumber, outgoingNumber;
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	AlertDialogManager alert = new AlertDialogManager();
	public String myName, myID, myEmail;
	
	Context mContext;
	TextView lblMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;

		
		setContentView(R.layout.main);
		
		ScrollView sv = (ScrollView) findViewById(R.id.scrollViewMain1);
		sv.setVerticalScrollBarEnabled(false);
		sv.setHorizontalScrollBarEnabled(false);
		SharedPreferences userDetails = this.getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		
		SharedPreferences settings = this.getSharedPreferences(SETTINGS_NAME,
				MODE_PRIVATE);

		// Both counts are fetched before the adapter is built, because the adapter is constructed
		// from them.
		incomingNumber = receiveIncomingRequests();
		outgoingNumber = receiveOutgoingRequests();
		mText = (TextView) findViewById(R.id.txt);
		mText.setText(userDetails.getString(PREF_USERNAME, null));
		incomingNumberArray[0] = incomingNumber;
		outgoingNumberArray[0] = outgoingNumber;
		// The outgoing count is passed as a plain int, so later changes must be pushed through
		// adapter.outgoingAmount, as the receiver does.
		adapter = new LazyAdapter(this, main_items, incomingNumberArray,
				outgoingNumber);
		list = (ListView) findViewById(R.id.main_list);
		list.setOnItemClickListener(this);
		list.setAdapter(adapter);
		list.setVerticalScrollBarEnabled(false);
		list.setHorizontalScrollBarEnabled(false);

		// Create the Facebook Object using the app id.
		Utility.mFacebook = new Facebook(APP_ID);
		// Instantiate the asynrunner object for asynchronous api calls.
		Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
		// The Facebook object must exist before the stored session can be restored into it.
		SessionStore.restore(Utility.mFacebook, this);
		// The listener is added before any authorize call, so a later login reaches
		// FbAPIsAuthListener and the session is saved.
		SessionEvents.addAuthListener(new FbAPIsAuthListener());
		if (Utility.mFacebook.isSessionValid()) {
			requestUserData();
			SharedPreferences pref = this.getSharedPreferences(PREFS_NAME,
					MODE_PRIVATE);
			pref.edit().putString(PREF_FBSTATE, "1").commit();
		} else {
			// Defaults to true, so the Facebook invite runs only on the first launch without a
			// valid session; the flag is then stored as false.
			if (settings.getBoolean("my_first_time", true)) {
				// the app is being launched for first time,
				inviteViaFacebook();

				// record the fact that the app has been started at
				// least once
				settings.edit().putBoolean("my_first_time", false).commit();
			}
		}

		Button setBut = (Button) findViewById(R.id.set_btn);
		// Marks the update flag, then either goes home when the expected wallpaper service is
		// already active or opens the live wallpaper chooser; both paths finish this activity.
		setBut.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				requestFriends = false;
				getTheWallpaper();
				SharedPreferences pref = getSharedPreferences(PREFS_NAME,
						MODE_PRIVATE);
				pref.edit().putInt(PREF_UPDATE, 1).commit();
				Toast.makeText(getApplicationContext(),
						"Selecteer 'Bridalia' uit de lijst om te starten",
						Toast.LENGTH_LONG).show();

				// getWallpaperInfo returns null when a static wallpaper is set, so the
				// NullPointerException path also leads to the chooser.
				if (wallpaperManager != null) {
					wallpaperManager.getWallpaperInfo();
					try {
						String name = wallpaperManager.getWallpaperInfo()
								.getServiceName();
						// When this exact service is already the active live wallpaper, the
						// chooser is skipped and the home screen is shown.
						if (name.equals("com.facebook.android.BonkWallpaper")) {
							Log.e("Already", "ALREADY SELECTED");
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						} else {
							startActivity(new Intent(
									"android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"));
							finish();
						}
					} catch (NullPointerException e) {
						startActivity(new Intent(
								"android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"));
						finish();
					}
				}
			}
		});

		Button infoButton = (Button) findViewById(R.id.info_button);

		// initiate an event handler for this button
		infoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent myIntent = new Intent(getApplicationContext(),
						InfoWindow.class);
				startActivity(myIntent);

			}
		});

		// ================================================================
		// GCM
		// ================================================================

		// check if Internet connection is present or not
		if (!isOnline()) {
			// If Internet connection is not present
			alert.showAlertDialog(Main.this, "Internet Connection Error",
					"Please connect to working Internet connection", false);
		} else {
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(this);
			// Make sure the manifest was properly set.
			GCMRegistrar.checkManifest(this);
			// The receiver is registered only when online at start, which is why onDestroy guards
			// its unregister call.
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
					CommonUtilities.DISPLAY_MESSAGE_ACTION));
			final String regId = GCMRegistrar.getRegistrationId(this);

			Log.e("regID: ", String.valueOf(regId));
			// With no stored registration id the device registers with GCM; otherwise it only
			// checks whether the backend already knows this device.
			if (regId.equals("")) {
				// Automatically registers application on startup.
				try {
					GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				} catch (Exception e) {

				}
			} else {
				// Device is already registered on GCM, check server.
				if (GCMRegistrar.isRegisteredOnServer(this)) {
					// Skips registration.
					Log.e("REG", "ALREADY REGISTERED");
				} else {
					// Try to register again, but not in the UI thread.
					// It's also necessary to cancel the thread onDestroy(),
					// hence the use of AsyncTask instead of a raw thread.
					final Context context = this;
					// Reads name and username from the details preferences off the UI thread and
					// sends them with the registration id to the backend.
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							SharedPreferences userDetails = getSharedPreferences(
									PREFS_NAME, MODE_PRIVATE);
							name = userDetails.getString(PREF_NAME, null);
							email = userDetails.getString(PREF_USERNAME, null);
							ServerUtilities.register(context, name, email, regId);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Cleared on completion so onDestroy does not cancel a task that has
							// already finished.
							mRegisterTask = null;
						}
					};
					mRegisterTask.execute(null, null, null);
				}
			}
		}
	}

	/**
	 * Redraws the list after the count fields have been updated.
	 */
	private void updateAdapter() {
		adapter.notifyDataSetChanged();
	}

	AsyncTask<Void, Void, Void> mRegisterTask;

	@Override
	protected void onDestroy() {
		// Cancel AsyncTask
		if (mRegisterTask != null) {
			// Cancelling with true interrupts a registration that is still running.
			mRegisterTask.cancel(true);
		}
		// Unregister receiver:
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// which the catch below absorbs along with GCM cleanup errors.
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);

		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
			
		}
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back sends the user to the home screen instead of finishing, so this activity stays in
		// the back stack.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Broadcast receiver to handle pushed messages.
	 */

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
			Log.e("message received in main", newMessage);
			// Each keyword check is an independent if, so one message can trigger several actions,
			// for example "Outgoing accepted" refreshes the count and may open the chooser.
			if (newMessage.trim().contains("Incoming")) {
				incomingNumber = receiveIncomingRequests();
				incomingNumberArray[0] = incomingNumber;
				updateAdapter();
			}
			if (newMessage.trim().contains("Outgoing")) {
				outgoingNumber = receiveOutgoingRequests();
				outgoingNumberArray[0] = outgoingNumber;
				// Needed because the adapter got the outgoing count as an int copy at
				// construction.
				adapter.outgoingAmount = outgoingNumber;
				updateAdapter();
				// An accepted outgoing request opens the chooser and finishes this activity unless
				// the expected live wallpaper is already active.
				if (newMessage.trim().contains("accepted")) {
					// Show live wallpaper chooser if ours is not selected

					getTheWallpaper();
					if (wallpaperManager != null) {
						wallpaperManager.getWallpaperInfo();
						try {
							String name = wallpaperManager.getWallpaperInfo()
									.getServiceName();
							if (!name
									.equals("com.facebook.android.BonkWallpaper")) {
								startActivity(new Intent(
										"android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"));
								finish();
							}
						} catch (NullPointerException e) {
							startActivity(new Intent(
									"android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"));
							finish();
						}
					}

				}

			}
			if (newMessage.trim().contains("error")) {
				Log.e("NO ACCOUNT", "ERROR");
			}
			
			// Question messages contain "Q:" and must not contain "Location"; the whole message
			// text is handed over in the QUEST extra.
			if (newMessage.trim().contains("Q:")&&(!newMessage.contains("Location"))) {	
				Intent myIntent = new Intent(getApplicationContext(),
						QuestionActivity.class);
							myIntent.putExtra("QUEST", newMessage);
							startActivity(myIntent);
				
			}

		}
	};


	/**
	 * Every wallpaper check calls this first so wallpaperManager is not null.
	 */
	public void getTheWallpaper() {
		wallpaperManager = WallpaperManager.getInstance(this);
	}

	// Internet check
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Online means an active network exists and reports itself both available and connected.
		if (netInfo != null && cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}

		return false;
	}

	// ---------------------------------------------------------------
	// Handle Listview clicks
	// ---------------------------------------------------------------
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
        // The position is the index in main_items: 0 Facebook invite, 1 email invite, 2 incoming,
        // 3 outgoing, 4 the last item; every case first checks the connection and otherwise shows
        // a short toast.
        switch (position) {
		case 0:
			if (isOnline()) {
				requestFriends = true;
				Log.e("FB", "1");
				inviteViaFacebook();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"No network connection", Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		case 1:
			if (isOnline()) {
				requestFriends = false;
				
				Intent myIntent = new Intent(getApplicationContext(),
						EmailInvite.class);
				startActivity(myIntent);

			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"No network connection", Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		case 2:
			if (isOnline()) {
				requestFriends = false;
				// The dialog covers the start of the next activity and is dismissed after a fixed
				// 1000 ms, whether or not that activity has finished loading.
				dialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true, true);
				Intent myIntent = new Intent(getApplicationContext(),
						IncomingRequests.class);
				startActivity(myIntent);
				 Handler handler = new Handler(); 
			      handler.postDelayed(new Runnable() { 
			           public void run() { 
			        	   dialog.dismiss();

			           } 
			      }, 1000); 

			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"No network connection", Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		case 3:
			if (isOnline()) {
				requestFriends = false;
				// Show dialog while loading
				dialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true, true);
				
				Intent myIntent = new Intent(getApplicationContext(),
						OutgoingRequests.class);
				startActivity(myIntent);
				 Handler handler = new Handler(); 
			      handler.postDelayed(new Runnable() { 
			           public void run() { 
			        	   dialog.dismiss();

			           } 
			      }, 1000); 

			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"No network connection", Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		// This case only opens the live wallpaper chooser and finishes this activity.
		case 4:
			if (isOnline()) {
				getTheWallpaper();
				if (wallpaperManager != null) {
					wallpaperManager.getWallpaperInfo();
					try {
						startActivity(new Intent(
								"android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"));
						finish();
					} catch (NullPointerException e) {
						startActivity(new Intent(
								"android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"));
						finish();
					}
				}
			    
				}else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"No network connection", Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		}
	}

	// ---------------------------------------------------------------
	// Facebook
	// ---------------------------------------------------------------

	private void inviteViaFacebook() {
		// With a valid session the friend list is fetched at once; otherwise login runs first and
		// LoginDialogListener fetches the list afterwards.
		if (Utility.mFacebook.isSessionValid()) {
			Log.e("FB", "valid");
			fetchFriendList();
		} else {
			Log.e("FB", "not valid");
			// Login results go to LoginDialogListener; the activity code passed is -1.
			Utility.mFacebook.authorize(this, permissions, -1,
					new LoginDialogListener());

		}
	}

	/*
	 * The friendsRequest call is possible if the user is logged in and if they
	 * allowed the application access to their Friends information.
	 */
	private void fetchFriendList() {
		if (!Utility.mFacebook.isSessionValid()) {
			Util.showAlert(this, "Warning", "You must first log in.");
		} else {
			// This dialog is stored in the shared field and dismissed by FriendsRequestListener
			// when the request completes or fails.
			dialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true, true);
			Bundle params = new Bundle();
			params.putString("fields", "name");
			// Asks for only the name field of each friend; the raw JSON response is passed on
			// unparsed.
			Utility.mAsyncRunner.request("me/friends", params,
					new FriendsRequestListener());
		}
	}

	public void requestUserData() {
		Bundle params = new Bundle();
		params.putString("fields", "name, picture");
	}

	public class FriendsRequestListener extends BaseRequestListener {
		public void onComplete(final String response, final Object state) {
			// Dismisses whichever dialog the shared field currently holds, then hands the whole
			// response string to the friend list screen in API_RESPONSE.
			dialog.dismiss();
			Intent myIntent = new Intent(getApplicationContext(),
					FriendsList.class);
			myIntent.putExtra("API_RESPONSE", response);
			startActivity(myIntent);
		}

		public void onFacebookError(FacebookError error) {
			dialog.dismiss();
			Toast.makeText(getApplicationContext(),
					"Facebook Error: " + error.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the Facebook id from login together with the stored username to the backend; the
	 * response is not read.
	 */
	private void emailWithFbValidation() {
		SharedPreferences userDetails = this.getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// myFbId keeps its earlier value, possibly null, when the "me" lookup in
		// LoginDialogListener failed.
		params.add(new BasicNameValuePair("facebookID", myFbId));
		params.add(new BasicNameValuePair("email", userDetails.getString(
				PREF_USERNAME, null)));
		Log.e("facebook", String.valueOf(myFbId));
		Log.e("email", userDetails.getString(PREF_USERNAME, null));
		new UploadRequestData().getResponse(params,
				"http://backend.example/service/checkFbEmail.php");

	}

	/**
	 * Posts the stored backend id and returns how many outgoing requests the backend lists, zero
	 * by default.
	 */
	private int receiveOutgoingRequests() {
		SharedPreferences userDetails = this.getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		ArrayList<NameValuePair> NameValuePairs = new ArrayList<NameValuePair>();
		NameValuePairs.add(new BasicNameValuePair("myID", userDetails.getString(
				PREF_MYID, null)));
		String result = new UploadRequestData().getResponse(NameValuePairs,
				"http://backend.example/service/outgoingRequests.php");
		Log.e("RESULT2", result);
		// Reset before parsing, so a response of "null" or unparsable text yields 0; for example a
		// two-element array yields 2.
		numberOfOutgoingRequests = 0;
		if (!"null".equals(result)) {
			try {

				jArrayDataOutgoing = new JSONArray(result);
				numberOfOutgoingRequests = jArrayDataOutgoing.length();

			} catch (Exception e1) {
				Log.e("Error", "Error converting result2 " + e1.toString());

			}

		}
		return numberOfOutgoingRequests;
	}

	/**
	 * Same flow as receiveOutgoingRequests, but for incoming requests and with its own array and
	 * counter.
	 */
	private int receiveIncomingRequests() {
		SharedPreferences userDetails = this.getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		ArrayList<NameValuePair> NameValuePairs = new ArrayList<NameValuePair>();
		NameValuePairs.add(new BasicNameValuePair("myID", userDetails.getString(
				PREF_MYID, null)));
		String result = new UploadRequestData().getResponse(NameValuePairs,
				"http://backend.example/service/incomingRequests.php");
		Log.e("RESULT22", result);
		numberOfIncomingRequests = 0;
		if (!"null".equals(result)) {
			Log.e("not", "null");
			try {
				jArrayDataIncoming = new JSONArray(result);
				numberOfIncomingRequests = jArrayDataIncoming.length();
			} catch (Exception e2) {
				Log.e("Error", "Error converting result2 " + e2.toString());

			}

		}
		return numberOfIncomingRequests;
	}

	/**
	 * Closes the shared dialog and opens the incoming request screen; the response itself is
	 * ignored.
	 */
	public class IncomingRequestsListener extends BaseRequestListener {

		public void onComplete(final String response, final Object state) {
			dialog.dismiss();
			Intent myIntent = new Intent(getApplicationContext(),
					IncomingRequests.class);
			startActivity(myIntent);
		}

		public void onFacebookError(FacebookError error) {
			dialog.dismiss();
			Toast.makeText(getApplicationContext(),
					"Facebook Error: " + error.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Counterpart of IncomingRequestsListener for the outgoing request screen.
	 */
	public class OutgoingRequestsListener extends BaseRequestListener {

		public void onComplete(final String response, final Object state) {
			dialog.dismiss();
			Intent myIntent = new Intent(getApplicationContext(),
					OutgoingRequests.class);
			startActivity(myIntent);
		}

		public void onFacebookError(FacebookError error) {
			dialog.dismiss();
			Toast.makeText(getApplicationContext(),
					"Facebook Error: " + error.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reports the outcome of an app request dialog with a short toast.
	 */
	public class AppRequestsListener extends BaseDialogListener {

		public void onComplete(Bundle values) {
			Toast toast = Toast.makeText(getApplicationContext(),
					"App request sent", Toast.LENGTH_SHORT);
			toast.show();

		}

		public void onFacebookError(FacebookError error) {
			Toast.makeText(getApplicationContext(),
					"Facebook Error: " + error.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}

		public void onCancel() {
			Toast toast = Toast.makeText(getApplicationContext(),
					"App request cancelled", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	// --------------------------------------------------------------
	// Callback Listeners
	// --------------------------------------------------------------

	/*
	 * The Callback for notifying the application when authorization succeeds or
	 * fails.
	 */
	public class FbAPIsAuthListener implements SessionEvents.AuthListener {

		/**
		 * Marks Facebook as logged in with fbstate "1" and saves the session so
		 * SessionStore.restore finds it next launch.
		 */
		public void onAuthSucceed() {
			SharedPreferences pref = getSharedPreferences(PREFS_NAME,
					MODE_PRIVATE);
			pref.edit().putString(PREF_FBSTATE, "1").commit();
			SessionStore.save(Utility.mFacebook, Main.this);
			Log.e("FB LOGGED1", "LOGGED IN");

			requestUserData();
		}

		public void onAuthFail(String error) {
		}
	}

	/*
	 * The Callback for the result of the Facebook login dialog.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		/**
		 * Runs on a successful login, in this order: notify session listeners, look up the user's
		 * id, send it to the backend once, then fetch friends.
		 */
		public void onComplete(Bundle values) {
			Log.e("test", "bang");
			// Fires FbAPIsAuthListener, which stores the session before the id lookup below.
			SessionEvents.onLoginSuccess();
			JSONObject jObject = new JSONObject();
			String id;
			try {
				// On failure jObject stays empty, so the getString below throws JSONException and
				// myFbId keeps its previous value.
				jObject = new JSONObject(Utility.mFacebook.request("me"));
			} catch (Exception e) {

				e.printStackTrace();
			}
			try {
				id = jObject.getString("id");
				myFbId = id;
				Log.e("fbid", id);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			SharedPreferences settings = getSharedPreferences(SETTINGS_NAME,
					MODE_PRIVATE);
			// Defaults to true, so the id and email check runs only on the first successful
			// Facebook login.
			if (settings.getBoolean("my_first_fb_time", true)) {
				// the app is being launched for first time,
				emailWithFbValidation();

				// record the fact that the app has been started at
				// least once
				settings.edit().putBoolean("my_first_fb_time", false).commit();
			}
			// Continues with the friend list, which is what the user asked for by choosing the
			// Facebook invite.
			fetchFriendList();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	/**
	 * Holds the one text view of a list row.
	 */
	class ViewHolder {
		TextView main_list_item;
		

	}
}
