/*
 * Fetches the current user's pending incoming requests from a server, lists them, and lets the
 * user accept or decline each one. receiveIncomingRequests posts the stored user id and parses the
 * reply into jArrayData. getData then turns that into ListObject rows plus picture URLs, which
 * updateList binds to the ListView through LazyAdapter2. Tapping a row opens a dialog whose
 * listener sends the choice with updateTheDatabase, then refetches and rebinds. A receiver
 * registered in onCreate and unregistered in onDestroy refetches on pushed messages, and
 * jArrayData, listItems, mStrings, accept and deleteItemNumber are the state these steps share.
 */
package com.bridalia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomingRequests extends Activity {  
	
	private TextView mText;	
	private String[] mStrings;
	protected static JSONArray jsonArray;
	protected ListView IncomingRequests_2;
	 
	ListView list;
	LazyAdapter2 adapter;
	private int deleteItemNumber;
	private JSONArray jArrayData;
	private ProgressDialog dialog;
	
	public String myID;
	public String myName;
	public String myFbId;
	public String myEmail;

	private ArrayList<ListObject> listItems;		
	public static final String PREFS_NAME = "MyPrefsFile";
	private static final String PREF_NAME = "name";
	private static final String PREF_MYID = "id";	
	private static final String PREF_USERNAME = "username";
	private static final String PREF_UPDATE = "update";	
	private String accept;
	private int noHostTries = 0;
	WallpaperManager wallpaperManager;

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Only pushed messages whose trimmed text contains "Incoming" cause a refetch; every
	        // other message is ignored.
	        String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE); 
	        
	       if(newMessage.trim().contains("Incoming")){	    	   
	    	   receiveIncomingRequests();
	       }
	    }
	};
	 	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
        //-- Has to be requested before setting the content view
        requestWindowFeature(Window.FEATURE_NO_TITLE);       
        
        setContentView(R.layout.incoming_list);        
                      
        // The same preferences file holds the username, user id, name and update flag used across
        // this screen; a missing username shows null text.
        SharedPreferences userDetails = getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);       
       
        mText = (TextView) findViewById(R.id.txt3);
        mText.setText(userDetails.getString(PREF_USERNAME, null));
        
        // The first fetch runs synchronously here; the receiver registered next keeps the list
        // current on later pushes.
        receiveIncomingRequests();
        registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
	}
	    
    private void updateList() {    	
    	// A failed fetch (null) and an empty array both leave the current adapter as it is; the
    	// empty case only logs.
    	if(jArrayData!=null){
		    if(jArrayData.length()>0){  
		    	list = (ListView) findViewById(R.id.incoming_list);	
		        // mStrings and listItems are parallel: picture URL i belongs to row i, and getData
		        // builds both from the same entries.
		        adapter = new LazyAdapter2(this, mStrings, listItems);
		        list.setAdapter(adapter);			         
		        list.setVerticalScrollBarEnabled(false);
				list.setHorizontalScrollBarEnabled(false);
		        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {	    	    			    	    	
		        	@Override
		        	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		        		// show() returns without waiting for the user, so deleteItemNumber is set
		        		// before either dialog button can be pressed; the listener uses it as the
		        		// index into jArrayData.
		        		deleteItem();	            
		        		deleteItemNumber = position;
		        	}
		        });
		    }else{
		    	Log.e("Empty", "Empty");
		    }
    	}  
    }
    
    protected void onDestroy() {
   	 
        try {
            // Both cleanup calls share one try, so if unregistering throws, GCMRegistrar.onDestroy
            // is skipped too; the exception is only logged.
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        super.onDestroy();
    }
       
  	//--- Get data and set the adapter ---
    private void getData() {        
        try {
        	// Each entry must carry "name", "email" and "facebookID"; getString throws on a
        	// missing key, the catch below only prints it, and updateList still runs with whatever
        	// was built.
        	listItems = new ArrayList<ListObject>();
        	for (int i = 0; i < jArrayData.length(); i++) {
        		JSONObject jo = jArrayData.getJSONObject(i);
        		
        		ListObject lo = new ListObject();
        		lo.Name = jo.getString("name");
        		lo.Info = jo.getString("email");
        		lo.FBID = jo.getString("facebookID");
        		listItems.add(lo);
        	}        	
  		   //get facebook picture urls
  		    mStrings = new String[listItems.size()];        
  	        for (int i=0;i<listItems.size();i++){
  	        	// An empty facebookID falls back to a fixed id, so every row still gets a picture
  	        	// URL.
  	        	if(listItems.get(i).FBID.equals("")){
  	        		mStrings[i] = "http://graph.facebook.com/"+"100000000"+"/picture";
  	        	}else{
	  	        	mStrings[i] = "http://graph.facebook.com/"+listItems.get(i).FBID+"/picture";		        	
  	        	}
  	        }
        } catch (Exception e) {
            e.printStackTrace();
        }        
        updateList();        
    }
    
    /**
     * Nothing is removed here: it only opens the accept/decline dialog, and both buttons go to
     * dialogClickListener.
     */
    public void deleteItem() {    	   
    	 new AlertDialog.Builder(this)
    	 	.setMessage("Wilt u het verzoek accepteren?")
    	 	.setPositiveButton("Accepteren", dialogClickListener)
         	.setNegativeButton("Weigeren", dialogClickListener).show();
    }
	
	/**
	 * One listener serves both buttons, told apart by which. accept is set to "1" or "0" before
	 * updateTheDatabase runs, because that method reads the field rather than taking it as a
	 * parameter.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	        	accept = "1";	        	
	        	JSONObject jsonObject = null;
	        	try {
	        		// The row position picks the JSON entry, and its "id" is sent to the server as
	        		// his_id.
	        		jsonObject = jArrayData.getJSONObject(deleteItemNumber);
	        	} catch (JSONException e1) {
	        		e1.printStackTrace();
	        	}
	        	try {
	        		updateTheDatabase(jsonObject.getString("id"));
	        	} catch (JSONException e) {}

	        	// The list is refetched before rebinding so the handled request drops out. The
	        	// adapter is cleared, then refilled only when data remains, so an empty reply
	        	// leaves the list with no adapter.
	        	receiveIncomingRequests();
	        	clearAdapter();
	        	if(jArrayData!=null){
	        		if(jArrayData.length()>0){
		        		refillAdapter();
	        		}
	        	}
	        	
	        	 //-- Make a confirmation Floating text
		        Toast toast = Toast.makeText(getApplicationContext(), "Request accepted!", Toast.LENGTH_SHORT);
				toast.show();					      

				getTheWallpaper();
		        if(wallpaperManager!=null){
		        	
		        	// getWallpaperInfo returns null when a static wallpaper is set, so the
		        	// getServiceName call below throws and control goes to the catch branch.
		        	wallpaperManager.getWallpaperInfo();
		        	try
		        	{
		        		String serviceName = wallpaperManager.getWallpaperInfo().getServiceName();

		        		// If this live wallpaper is already active, PREF_UPDATE is set to 1, the
		        		// home screen is brought up and this activity finishes. Any other live
		        		// wallpaper falls through, and the screen stays open.
		        		if(serviceName.equals("com.facebook.android.BonkWallpaper")){
		        			Log.e("Already", "ALREADY SELECTED");
		        			SharedPreferences update = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		        			update.edit().putInt(PREF_UPDATE, 1).commit();				        	
		        			
		        			Intent i = new Intent(Intent.ACTION_MAIN);
				            i.addCategory(Intent.CATEGORY_HOME);
				            // The home intent is started from an activity about to finish, with a
				            // new-task flag.
				            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            startActivity(i);
		        			finish();
		        		}
		        	}
		        	catch(NullPointerException e)
		        	{
		        		// No live wallpaper is set
		        		Log.e("ER", "NORMAL WP");
		        		startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
		        				finish();
		        	}
		        }else{
		        	Log.e("IS NULL", "NULL");
		        }
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	        	//No button clicked
	        	accept = "0";
	        	 //-- Make a confirmation Floating text
	        	Toast declineToast = Toast.makeText(getApplicationContext(), "Request declined!", Toast.LENGTH_SHORT);
	        	declineToast.show();
	        	JSONObject declinedObject = null;
	        	try {
	        		// The decline path mirrors accept, except that the toast shows first and there
	        		// is no wallpaper step.
	        		declinedObject = jArrayData.getJSONObject(deleteItemNumber);
	        	} catch (JSONException e1) {
	        		e1.printStackTrace();
	        	}
	        	try {
	        		updateTheDatabase(declinedObject.getString("id"));
	        	} catch (JSONException e) {}

	        	receiveIncomingRequests();
        		clearAdapter();
        		if(jArrayData!=null){
        			if(jArrayData.length()>0)
        					refillAdapter();
        		}
        		
	        break;
	        }
	    }
	};
	
	public void getTheWallpaper(){
		 //-- Get the wallpaper
		wallpaperManager = WallpaperManager.getInstance(this);
	}
	
	/**
	 * This needs list to be set already, which happens only in updateList or refillAdapter;
	 * callers reach it only after a bind.
	 */
	private void clearAdapter() {
    	list.setAdapter(null);    	
    }
	
	/**
	 * A fresh adapter is built from the current mStrings and listItems instead of notifying the
	 * old one.
	 */
	private void refillAdapter() {
    	list = (ListView) findViewById(R.id.incoming_list);	
        adapter = new LazyAdapter2(this, mStrings, listItems);
        list.setAdapter(adapter);
    }
    /**
     * The request posts only "myID" from preferences, and the reply text is used both as a retry
     * signal and as the JSON payload.
     */
    private void receiveIncomingRequests() {
    	 SharedPreferences userDetails = getSharedPreferences(
 				PREFS_NAME, MODE_PRIVATE);  
    	 
    	 ArrayList<NameValuePair> NameValuePairs = new ArrayList<NameValuePair>();
         NameValuePairs.add(new BasicNameValuePair("myID",userDetails.getString(PREF_MYID, null)));
         
         String result = new UploadRequestData().getResponse(NameValuePairs,"http://api.requests-service.example/app/incomingRequests.php");
         
         // A reply containing "nohost" is retried by recursion. With three such replies in a row
         // the counter goes 1 and 2 (retry) then 3 (stop), so at most three requests are made. The
         // else branch resets the counter for the next call, and the "nohost" text then fails JSON
         // parsing and counts as no requests.
         if(result.contains("nohost") && ++noHostTries < 3){
        	 receiveIncomingRequests();
         }else{   
        	 noHostTries = 0;
        	 Log.e("not", "null");
        	 //-- Handle the server response
        	try{
        		Log.e("TRY", "TRY");
        		// Any reply that is not a JSON array lands in the catch: the data is nulled, a
        		// toast is shown, and the list is unbound if an adapter ever existed.
        		jArrayData = new JSONArray(result);				
			}catch(Exception e1){
				Log.e("Error", "Error converting result5 "+e1.toString());	
				jArrayData = null;
				Toast errToast = Toast.makeText(getApplicationContext(), "Geen inkomende verzoeken.", Toast.LENGTH_SHORT);
				errToast.show();
				if(adapter!=null){
					clearAdapter();
				}
			}
        	
        	if(jArrayData!=null){ 
        		getData();
        	}else{ 
        		 // Only when an adapter was created earlier are the row sources nulled and the
        		 // adapter notified.
        		 if(adapter!=null){
        			 Log.e("CLEAR ADAPTER", "CLEAR ADAPTER");
        			 mStrings = null;
        			 listItems = null;
        			 adapter.notifyDataSetChanged(); 	
        		 }
        	}
         }
    }
    /**
     * Back starts Main and shows a cancelable progress dialog. A Handler on the main thread
     * dismisses the dialog and finishes this screen one second later, instead of calling
     * super.onBackPressed.
     */
    public void onBackPressed() {        
   	 
    	dialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true, true);
     	
     	Intent mainIntent = new Intent().setClass(this, Main.class);
     	startActivity(mainIntent);
     	
     	Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
             public void run() {
            	 dialog.dismiss();
            	 finish();
             }
         }, 1000);
    }
    /**
     * The request sends my_id, his_id, accept and myName, and accept must already hold "1" or "0"
     * from the dialog listener. The server's reply is discarded, so a failed update is not
     * reported.
     */
    public void updateTheDatabase(String his_id){
    	 SharedPreferences userDetails = getSharedPreferences(
 				PREFS_NAME, MODE_PRIVATE);	    	   
       
    	 ArrayList<NameValuePair> NameValuePairs = new ArrayList<NameValuePair>();
         NameValuePairs.add(new BasicNameValuePair("my_id",userDetails.getString(PREF_MYID, null)));
         NameValuePairs.add(new BasicNameValuePair("his_id",his_id));  
         NameValuePairs.add(new BasicNameValuePair("accept",accept));
         NameValuePairs.add(new BasicNameValuePair("myName",userDetails.getString(PREF_NAME, null))); 
         
       //-- Upload data to server
        new UploadRequestData().getResponse(NameValuePairs,"http://api.requests-service.example/app/updateTheDatabase.php");

    }
}
