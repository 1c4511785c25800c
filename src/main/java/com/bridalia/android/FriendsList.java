/*
 * Shows a searchable list of friends taken from the JSON in the launching intent's API_RESPONSE
 * extra, and lets the user send an app request to one of them. onCreate parses the data array once
 * into jsArray. Each search or keystroke rebuilds listItems and mStrings from it through
 * createAndUpdateList and getData, then updateList installs a new LazyAdapter2. Tapping a row asks
 * the server through validRequest whether the pair is free, opens the Facebook apprequests dialog,
 * and on completion records the returned request id with updateDatabase. Server replies drive
 * toasts and may switch to the incoming or outgoing requests screen.
 */
package com.bridalia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that lists the user's Facebook friends, filters them by name and
 * sends app requests.
 */
@SuppressLint("DefaultLocale")
public class FriendsList extends Activity {

	ListView list;
	private String[] mStrings;
	private ArrayList<ListObject> listItems;
	LazyAdapter2 adapter;
	protected ListView friendsList;
	/**
	 * Static, so the last parsed array is shared by every instance of this activity.
	 */
	protected static JSONArray jsonArray;
	protected static JSONArray currentJsonArray;
	protected String graph_or_fql;
	public static final String PREFS_NAME = "MyPrefsFile";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_MYID = "id";
	public String myEmail;
	public String myName;
	public String myID;
	public String myFbId;
	private String friendId;
	private String name;
	private Handler mHandler;
	EditText searchName;
	int textlength = 0;
	String searchQuote = "";

	JSONArray jsArray;

	private TextView mText;

	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.friends_list);
		Log.e("Create", "Create friends list");
		searchName = (EditText) findViewById(R.id.searchField);
		SharedPreferences userDetails = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);

		mText = (TextView) findViewById(R.id.txt5);
		mText.setText(userDetails.getString(PREF_USERNAME, null));

		// Must be created before the parse below, because showToast posts through this handler.
		mHandler = new Handler();

		// Get the passed list of friends
		String API_RESULT = getIntent().getExtras().getString("API_RESPONSE");
		// The extra must be a JSON object whose data member is an array of objects with name and
		// id. If parsing fails, a toast is shown and onCreate returns before the list and the
		// search listeners are set up.
		try {
			JSONObject apiResponse = new JSONObject(API_RESULT);
			jsonArray = apiResponse.getJSONArray("data");
		} catch (JSONException e) {
			showToast("Error: " + e.getMessage());
			return;
		}

		// keep a reference to the original array
		jsArray = jsonArray;

		// create and update the friend list
		createAndUpdateList("");

		// update the view
		updateList();

		Button searchButton = (Button) findViewById(R.id.searchButton);

		searchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Log.e("Search for", getSearchName());
				// The list already follows each edit through the TextWatcher; the button also
				// hides the soft keyboard.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchName.getWindowToken(), 0);
				// create and update the friend list
				createAndUpdateList(getSearchName());

				// update the view
				adapter.notifyDataSetChanged();
				updateList();
			}
		});

		// Every text change rebuilds the filtered list and then replaces the adapter.
		searchName.addTextChangedListener(new TextWatcher() {
			// called when the text in the search box changes
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// create and update the friend list
				createAndUpdateList(getSearchName());

				// update the view
				adapter.notifyDataSetChanged();
				updateList();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

	}

	private void updateList() {
		list = null;
		list = (ListView) findViewById(R.id.friends_list);

		// A new adapter is built on each call from the current mStrings and listItems. Both are
		// filled in the same order, so picture address i belongs to row i.
		adapter = new LazyAdapter2(FriendsList.this, mStrings, listItems);

		list.setAdapter(adapter);
		list.setVerticalScrollBarEnabled(false);
		list.setHorizontalScrollBarEnabled(false);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes the filtered listItems that back the adapter, so it maps to the
				// row the user saw. The id and name are kept in fields because AppRequestsListener
				// reads them after the dialog closes.
				friendId = listItems.get(position).FBID;
				name = listItems.get(position).Name;
				// The server check finishes before the dialog opens, and only a "free" reply lets
				// the dialog open.
				if (validRequest(friendId, name)) {
					Bundle params = new Bundle();
					params.putString("message",
							getString(R.string.request_message)); // request_message
					// defined
					// in
					// Strings.xml
					params.putString("to", String.valueOf(friendId));

					Utility.mFacebook.dialog(FriendsList.this, "apprequests",
							params, new AppRequestsListener());
				}
			}
		});
	}

	private void createAndUpdateList(String searchQuote) {
		// Only an empty source array takes the else branch. A search that matches nothing just
		// yields an empty list, with no toast.
		if (jsArray.length() > 0) {
			getData(getSearchName());
		} else {
			Log.e("Empty", "Empty");
			listItems = new ArrayList<ListObject>();
			Toast toast = Toast.makeText(FriendsList.this, "No search results",
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	private String getSearchName() {
		return searchName.getText().toString();
	}

	@SuppressLint("DefaultLocale")
	private void getData(String searchQuery) {
		listItems = new ArrayList<ListObject>();

		ListObject lo;

		try {
			for (int i = 0; i < jsArray.length(); i++) {
				JSONObject jo = jsArray.getJSONObject(i);

				lo = new ListObject();

				lo.Name = jo.getString("name");
				lo.Info = "";
				lo.FBID = jo.getString("id");

				Log.e("SQ", searchQuery);

				String searchQuery_lc = searchQuery.toLowerCase();
				String name_lc = jo.getString("name").toLowerCase();

				if (name_lc.contains(searchQuery_lc)) {
					listItems.add(lo);
				}
			}

			// Builds one profile picture address per kept item from its id, in the same order as
			// listItems.
			mStrings = new String[listItems.size()];
			for (int i = 0; i < listItems.size(); i++) {
				mStrings[i] = "http://graph.facebook.com/"
						+ listItems.get(i).FBID + "/picture";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// The progress dialog stays up while Main starts. About 1000 ms later it is dismissed and
		// this activity finishes.
		dialog = ProgressDialog.show(FriendsList.this, "", getString(R.string.please_wait), true, true);
		Intent mainIntent = new Intent().setClass(this, Main.class);
		startActivity(mainIntent);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				finish();
			}
		}, 1000);
	}

	class ViewHolder {
		TextView name;
		ImageView profile_pic;
		TextView info;
	}

	public class AppRequestsListener extends BaseDialogListener {

		@Override
		public void onComplete(Bundle values) {
			// Only a completed dialog that returns a request id is recorded on the server.
			final String returnId = values.getString("request");
			if (returnId != null) {
				Log.e("ReturnID", returnId);
				updateDatabase(name, friendId, myID, returnId);
			}

		}

		@Override
		public void onFacebookError(FacebookError e) {
			Toast.makeText(FriendsList.this.getApplicationContext(),
					"Facebook Error: " + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel() {
			Toast toast = Toast.makeText(FriendsList.this
					.getApplicationContext(), "App request cancelled",
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Sends facebookID, the stored id and the friend's name, and returns true only on a "free"
	 * reply. An empty, unknown, incoming, outgoing or connected reply returns false. Incoming and
	 * outgoing also open the matching requests screen and finish this one.
	 */
	public boolean validRequest(String m_friendID, String his_name) {
		boolean canUpdate = false;
		SharedPreferences userDetails = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("facebookID", String
				.valueOf(m_friendID)));
		nameValuePairs
				.add(new BasicNameValuePair("id", userDetails.getString(
						PREF_MYID, null)));
		nameValuePairs.add(new BasicNameValuePair("name", his_name));

		String resultaat = new UploadRequestData().getResponse(nameValuePairs,
				"http://www.app-server.example/bridalia_app/validRequest.php");

		if (!resultaat.equals("")) {
			Log.i("HTTP Response TEST", resultaat);
			if (resultaat.trim().equals("incoming")) {
				Toast toast = Toast.makeText(FriendsList.this,
						"Already in incoming requests", Toast.LENGTH_LONG);
				toast.show();
				Intent myIntent = new Intent(getApplicationContext(),
						IncomingRequests.class);
				startActivity(myIntent);
				this.finish();
				canUpdate = false;
			}
			if (resultaat.trim().equals("outgoing")) {
				Toast toast = Toast.makeText(FriendsList.this,
						"Already in outgoing requests", Toast.LENGTH_LONG);
				toast.show();
				Intent myIntent = new Intent(getApplicationContext(),
						OutgoingRequests.class);
				startActivity(myIntent);
				this.finish();
				canUpdate = false;
			}
			if (resultaat.trim().equals("connected")) {
				Toast toast = Toast.makeText(FriendsList.this,
						"Already connected!", Toast.LENGTH_LONG);
				toast.show();
				canUpdate = false;
			}
			if (resultaat.trim().equals("free")) {
				canUpdate = true;
			}
		} else {
			canUpdate = false;
		}
		return canUpdate;
	}

	/**
	 * Records a sent request by passing facebookID, the stored id, a fixed my_name value and
	 * connectionID to UploadRequestData. The name argument is only logged.
	 */
	public void updateDatabase(String name, String friendID, String from,
			String connectionID) {
		SharedPreferences userDetails = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("facebookID", friendID));
		nameValuePairs
				.add(new BasicNameValuePair("id", userDetails.getString(
						PREF_MYID, null)));
		nameValuePairs.add(new BasicNameValuePair("my_name", "test"));
		nameValuePairs.add(new BasicNameValuePair("connectionID", connectionID));

		Log.e("NAME", name);

		Log.e("ID", connectionID);

		String resultaat = new UploadRequestData()
				.getResponse(nameValuePairs,
						"http://www.app-server.example/bridalia_app/facebookInvite2.php");

		// Replies are handled as in validRequest, except that free shows "Request send" and opens
		// the outgoing requests list.
		if (!resultaat.equals("")) {
			Log.i("HTTP Response", resultaat);
			if (resultaat.trim().equals("incoming")) {
				Toast toast = Toast.makeText(FriendsList.this,
						"Already in incoming requests", Toast.LENGTH_LONG);
				toast.show();
				Intent myIntent = new Intent(getApplicationContext(),
						IncomingRequests.class);
				startActivity(myIntent);
				this.finish();
			}
			if (resultaat.trim().equals("outgoing")) {
				Toast toast = Toast.makeText(FriendsList.this,
						"Already in outgoing requests", Toast.LENGTH_LONG);
				toast.show();
				Intent myIntent = new Intent(getApplicationContext(),
						OutgoingRequests.class);
				startActivity(myIntent);
				this.finish();
			}
			if (resultaat.trim().equals("connected")) {
				Toast toast = Toast.makeText(FriendsList.this,
						"Already connected!", Toast.LENGTH_LONG);
				toast.show();
			}
			if (resultaat.trim().equals("free")) {
				Toast toast = Toast.makeText(FriendsList.this, "Request send",
						Toast.LENGTH_LONG);
				toast.show();
				Intent myIntent = new Intent(getApplicationContext(),
						OutgoingRequests.class);
				startActivity(myIntent);
				this.finish();
			}
		}
	}

	public void showToast(final String msg) {
		// Posting through mHandler, which onCreate created on the main thread, shows the toast on
		// that thread whichever thread calls this method.
		this.mHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(FriendsList.this, msg,
						Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
}
