/*
 * Shows the signed-in user's outgoing requests as a list and lets the user cancel one.
 * receiveOutgoingRequests posts the stored user id to the server and parses the reply as a JSON
 * array into jArrayData. getData then turns each entry into a ListObject plus a picture URL, and
 * updateList binds them to a LazyAdapter2. Tapping a row opens a yes/no dialog; confirming deletes
 * that entry on the server and reloads. The broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, triggers the same reload whenever a pushed message mentions
 * "Outgoing".
 */
package com.bridalia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.ImageView;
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

public class OutgoingRequests extends Activity {
	private String[] mStrings;
	private ArrayList<ListObject> listItems;
	private ProgressDialog dialog;
	ListView list;
	public ImageLoader imageLoader;
	/**
	 * Runs for each DISPLAY_MESSAGE_ACTION broadcast; only messages whose trimmed text contains
	 * "Outgoing" cause a reload, so other pushed messages are ignored here.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);

			if (newMessage.trim().contains("Outgoing"))
			{
				
				Log.e("BANG","BANG");
				receiveOutgoingRequests();
				
			}
		}
	};// end receiver
	
	public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_NAME = "name";
    private static final String PREF_MYID = "id";
    public String myID,myName,myEmail,myFbId;
	private TextView mText;
	LazyAdapter2 adapter;
	protected static JSONArray jsonArray;
	
	protected ListView OutgoingRequests_2;
	/**
	 * Last parsed server reply; it is null after a failed parse, and tapped row positions index
	 * into it when deleting.
	 */
	private JSONArray jArrayData;
	/**
	 * Row position from the last tap, read later by the dialog's Yes handler.
	 */
	private int deleteItemNumber;
	/**
	 * Counts consecutive "nohost" replies and is reset to 0 once a reply is handled.
	 */
	private int noHostTries = 0;
	
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.outgoing_list);
        
        SharedPreferences userDetails =
		this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        
        mText = (TextView) findViewById(R.id.txt4);
        
        mText.setText(userDetails.getString(PREF_USERNAME, null));

        // The first load runs before the receiver is registered, so only broadcasts after this
        // point trigger reloads.
        this.receiveOutgoingRequests();
        
	
	      // Register custom Broadcast receiver to show messages on activity
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
			CommonUtilities.DISPLAY_MESSAGE_ACTION));
			

	}
	
	/**
	 * Binds mStrings and listItems to a new LazyAdapter2 only when the reply held at least one
	 * entry; an empty or null array leaves the list's current adapter in place.
	 */
	private void updateList(){
		if(jArrayData != null)
		{
			Log.e("JSONARRAY","IS NOT NULL");
	    	
		if(jArrayData.length() > 0)
		{
		
		 list=(ListView)findViewById(R.id.outgoing_list);
	       
	       adapter=new LazyAdapter2(this, mStrings,listItems);
	       list.setAdapter(adapter);
	       list.setVerticalScrollBarEnabled(false);
	       list.setHorizontalScrollBarEnabled(false);   
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// deleteItem only shows the dialog and the Yes handler runs later, so the position
				// stored after the call is already set when it is read.
				deleteItem();
				deleteItemNumber = position;
				
			}
		});
		
		
		}
		else
		{
			Log.e("Empty","Empty");
		}
		}
		else
		{
			Log.e("JSONARRAY","IS NULL");
		}
	}
	
	/**
	 * Builds listItems from each entry's "name", "email" and "facebookID", then one picture URL
	 * per item in the same order, so list index i matches jArrayData index i. A missing key or bad
	 * entry stops building; the exception is only logged and updateList still runs.
	 */
	private void getData()
	{
		listItems = new ArrayList<ListObject>();
		 
	    JSONObject jo;
	  
	    try {
	   
	    for (int i =0; i< jArrayData.length(); i++)
	    {
	    jo = jArrayData.getJSONObject(i);	
		ListObject lo = new ListObject();
	    lo.Name = jo.getString("name");
	    lo.Info = jo.getString("email");
	    lo.FBID = jo.getString("facebookID");
	    listItems.add(lo);
		}
	    mStrings = new String[listItems.size()];
	    for ( int i=0; i < listItems.size();i++)
	    {
	    	// An empty facebookID falls back to a fixed picture URL so every row still has an
	    	// image address.
	    	if(listItems.get(i).FBID.equals(""))
	    	{
	    		mStrings[i] = "http://graph.facebook.com/100000000/picture";
	    	}
	    	else
	    	{
	    		mStrings[i] = "http://graph.facebook.com/"+listItems.get(i).FBID+"/picture";
	    	}
	    }
	    } 
	    
	    catch (Exception e) {
	    e.printStackTrace();
		}
	    
	    updateList();
		
	}
	
	 DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which){
	            // Yes looks up the tapped entry's "id" in jArrayData, asks the server to delete
	            // it, then reloads; No just closes the dialog.
	            case DialogInterface.BUTTON_POSITIVE:
	            	
	            	JSONObject jo = null;
					  try {
						jo = jArrayData.getJSONObject(deleteItemNumber);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}	
	            	try {
						deleteItemFromDatabase(jo.getString("id"));
					} catch (JSONException e) {
						
					}
	            	// The reload replaces jArrayData, listItems and mStrings; the list is then
	            	// cleared and gets a fresh adapter only when entries remain.
	            	receiveOutgoingRequests();
	            	clearAdapter();
	            	if(jArrayData != null)
	            	{
	            		if(jArrayData.length() > 0)
	            		{
	            			refillAdapter();
	            		}
	            	}
	                break;

	            case DialogInterface.BUTTON_NEGATIVE:
	                //No button clicked
	                break;
	            }
	        }
	    };

	    public void deleteItem() {
	           AlertDialog.Builder builder = new AlertDialog.Builder(this);
	           builder.setMessage("Wilt u het verzoek annuleren?").setPositiveButton("Ja", dialogClickListener)
	               .setNegativeButton("Nee", dialogClickListener).show();
	    
	    
	    
	    }
	    
	    @Override
	    public void onBackPressed() {
	    	// Starts Main right away but keeps this screen up behind a cancelable progress dialog
	    	// for one second before dismissing it and finishing.
	    	dialog = ProgressDialog.show(OutgoingRequests.this, "", getString(R.string.please_wait), true, true);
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
	    
	    private void clearAdapter(){
	    	list.setAdapter(null);
	    }
	    
	    private void refillAdapter()
	    {
	    	 list=(ListView)findViewById(R.id.outgoing_list);
		       
		       adapter=new LazyAdapter2(this, mStrings,listItems);
		       list.setAdapter(adapter);
	    
	    }
	    
	    /**
	     * Sends myID through UploadRequestData and waits for the reply on the calling thread, then
	     * treats the reply text as a JSON array.
	     */
	    private void receiveOutgoingRequests()
	    {
	    	SharedPreferences userDetails =
			this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    	
	    	String answer;
	    	ArrayList<NameValuePair> NameValuePairs = new ArrayList<NameValuePair>();
	    	NameValuePairs.add(new BasicNameValuePair("myID",userDetails.getString(PREF_MYID, null)));
	    	Log.e("myid",userDetails.getString(PREF_MYID, null));
	    	answer = new UploadRequestData().getResponse(NameValuePairs, "http://www.example-server.example/bridalia_app/outgoingRequests.php");
    	    Log.i("outgoing call", answer);
    	    
    	    // A reply containing "nohost" is retried by recursion; with the pre-increment, the
    	    // first and second "nohost" replies retry and the third falls through, so at most
    	    // three requests are made, and the counter is reset for the next reload.
    	    if (answer.contains("nohost") && ++noHostTries < 3) {
    	        this.receiveOutgoingRequests();        
    	    }
    	    else
    	    {
    	    	noHostTries = 0;
    	    	
    	    JSONArray jArray = null;
	        try {
	                    // Any reply that is not a JSON array ends up here, including a final
	                    // "nohost" text: a toast says there are no outgoing requests and the list
	                    // is emptied if an adapter was ever created.
	                    jArray = new JSONArray(answer);
	            } catch (Exception e) {
	                    Log.e("Error", "Error converting result2 "+e.toString());
	                    jArrayData = null;
	                    Toast toast2 = Toast.makeText(getApplicationContext(), "Geen uitgaande verzoeken.", Toast.LENGTH_SHORT);
	                    toast2.show();
	                    if(adapter != null)
	                    {
	                    	clearAdapter();
	                    }
	            }
    	    	// jArray is still null after a failed parse, so this keeps jArrayData null in that
    	    	// case.
    	    	jArrayData = jArray;
    	    
    	    if(jArrayData != null)
    	    {
    	    getData();
    	    }
    	    else
    	    {
    	    	
    	    	// With no parsed data, the stored arrays are dropped and the existing adapter is
    	    	// told to redraw.
    	    	if(adapter != null)
                {
    	    		Log.e("CLEAR ADAPTER","CLEAR ADAPTER");
    	    		mStrings = null;
    	    		listItems = null;
    	    		adapter.notifyDataSetChanged();
                }
    	    	
    	    }
    	    	
			
    	    }
	    
	    }
	    
	    
	    
	    /**
	     * Posts my_id, myName and his_id (the entry's server id) to the delete endpoint; the reply
	     * is ignored, so only the following reload shows whether the removal took effect.
	     */
	    public void deleteItemFromDatabase(String id)
	    {
	    	SharedPreferences userDetails =
			this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    	ArrayList<NameValuePair> NameValuePairs = new ArrayList<NameValuePair>();
	    	NameValuePairs.add(new BasicNameValuePair("my_id",userDetails.getString(PREF_MYID, null)));
	    	NameValuePairs.add(new BasicNameValuePair("myName",userDetails.getString(PREF_NAME, null)));
	    	NameValuePairs.add(new BasicNameValuePair("his_id",id));
	    	
	    	
	    	new UploadRequestData().getResponse(NameValuePairs, "http://www.example-server.example/bridalia_app/deleteFromDatabase.php");
	    	
	    	
	    }
	    
	   
	    
	    class ViewHolder{
	    	TextView name;
			TextView info;
			ImageView profile_pic;
		}
	    @Override
	    protected void onDestroy() {

	           // If either cleanup call throws, the exception is only logged and super.onDestroy
	           // still runs.
	           try {
	               unregisterReceiver(mHandleMessageReceiver);
	              

	               GCMRegistrar.onDestroy(this);

	           } catch (Exception e) {
	               Log.e("UnRegister Receiver Error", "> " + e.getMessage());
	           }

	           super.onDestroy();

	    }
	    
	    
}
