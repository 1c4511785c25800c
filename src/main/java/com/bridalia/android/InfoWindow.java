/*
 * Offers two actions: picking a gallery image whose URI is stored in preferences, and toggling a
 * Facebook connection. isConnected mirrors the stored PREF_FBSTATE ("0" or absent means
 * disconnected) and decides whether the button logs in or out. Login success and logout completion
 * each write the preference, flip the flag and relabel the button. onActivityResult routes results
 * by request code, sending the authorization result to Utility.mFacebook and storing the picked
 * photo.
 */
package com.bridalia.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class InfoWindow extends Activity {	
	
	/**
	 * SELECT_PHOTO (1) and AUTHORIZE_ACTIVITY_RESULT_CODE (0) must stay distinct, because
	 * onActivityResult switches on the request code.
	 */
	private final int SELECT_PHOTO = 1;
    private static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_BITMAP= "bitmapstring";
	private static final String PREF_FBSTATE= "fbstate";
	Button fbButton;
	boolean isConnected = true;
	private static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	
	//used for facebook
	String[] permissions = new String[] {"offline_access", "publish_stream", "user_photos"};
		
	 @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         requestWindowFeature(Window.FEATURE_NO_TITLE);  
         setContentView(R.layout.info_layout);         
       
         ScrollView sv = (ScrollView) findViewById(R.id.svInfo);
 		 sv.setVerticalScrollBarEnabled(false);
 		 sv.setHorizontalScrollBarEnabled(false);
         
         fbButton = (Button) findViewById(R.id.fb_btn);
         Button getWallpaper = (Button) findViewById(R.id.getWallpaper);
         
         SharedPreferences userDetails = getSharedPreferences(
 				PREFS_NAME, MODE_PRIVATE);        
         // getString returns null when the key is absent, so fbState is dereferenced only after
         // the contains check. Any stored value other than "0" counts as connected.
         String fbState = userDetails.getString(PREF_FBSTATE, null);
                   
        if (userDetails.contains(PREF_FBSTATE)) {     
        	  
        	if(fbState.equals("0")){
	        	isConnected = false;
	     		fbButton.setText("Connect");
        	}else{
        		isConnected = true;
        		fbButton.setText("Disconnect");
        	}
     	}else{
     		 isConnected = false;
    		 fbButton.setText("Connect");
     	}
       
        getWallpaper.setOnClickListener(new View.OnClickListener() {      	
  			
      		@Override
      		public void onClick(View v) {
      			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
          		photoPickerIntent.setType("image/*");
          		// The picked image comes back in onActivityResult under SELECT_PHOTO.
          		startActivityForResult(photoPickerIntent, SELECT_PHOTO);	
      			
      		}
          });	
        
        fbButton.setOnClickListener(new View.OnClickListener() {      	
        	
        	 
     		@Override
     		public void onClick(View v) {
        	
	    		if(isConnected){		    			
	    			facebookLogout();
	    		}else{		    			
	    			facebookLoginWindow();				    			
	    		}	    		
     		}
         });	
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
          
        switch(requestCode) { 
        case AUTHORIZE_ACTIVITY_RESULT_CODE:
        	// The authorization activity reports back under request code 0, and its result is
        	// handed to Utility.mFacebook unchanged.
        	Utility.mFacebook.authorizeCallback(requestCode, resultCode, imageReturnedIntent);
        	break;
        case SELECT_PHOTO:
        	// Only the URI string is stored, not the image data. A cancelled pick keeps the
        	// previous value, and any exception while reading the URI is printed and ignored.
        	if(resultCode == RESULT_OK){  
        		try {
        			Uri imageUri = imageReturnedIntent.getData();
        			SharedPreferences userDetails = getSharedPreferences(
        				PREFS_NAME, MODE_PRIVATE);                   
        			userDetails.edit().putString(PREF_BITMAP, imageUri.toString()).commit();
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        }
    }
    
	@SuppressWarnings("deprecation")
	private void facebookLoginWindow(){		
		Utility.mFacebook.authorize(this,
		      permissions, AUTHORIZE_ACTIVITY_RESULT_CODE, new LoginDialogListener());
	}
	
	 /**
	  * Success persists "1", sets isConnected and relabels the button. Errors and cancel all go to
	  * SessionEvents.onLoginError and leave the stored state unchanged.
	  */
	 private final class LoginDialogListener implements Facebook.DialogListener {
	        public void onComplete(Bundle values) {    	        	
	            SessionEvents.onLoginSuccess();
	            SharedPreferences userDetails = getSharedPreferences(
	 				PREFS_NAME, MODE_PRIVATE);                   
	 			  userDetails.edit().putString(PREF_FBSTATE, "1").commit();
	 			  
	 			  isConnected = true;
	 			  fbButton.setText("Disconnect");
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
	 * This applies the same state update as LoginDialogListener.onComplete, and onAuthFail does
	 * nothing.
	 */
	public class FbAPIsAuthListener implements SessionEvents.AuthListener {

	        public void onAuthSucceed() {
	        	Log.e("FB LOGGED", "LOGGED IN");		  
	        	SharedPreferences userDetails = getSharedPreferences(
	 				PREFS_NAME, MODE_PRIVATE);                   
	 			  userDetails.edit().putString(PREF_FBSTATE, "1").commit();
	 			  isConnected = true;
	 			fbButton.setText("Disconnect");
	        }
	        public void onAuthFail(String error) {
	        	
	        }
	   }

	private void facebookLogout(){		
		// Only onComplete acts; the failure callbacks are empty, so a failed logout leaves
		// isConnected true and the button reading Disconnect.
		Utility.mAsyncRunner.logout(this, new AsyncFacebookRunner.RequestListener() {
			  @Override
			  public void onMalformedURLException(
			      MalformedURLException e, Object state) {
			  }
			  @Override
			  public void onIOException(IOException e, Object state) {
			  }
			  @Override
			  public void onFileNotFoundException(
			      FileNotFoundException e, Object state) {
			  }
			  @Override
			  public void onFacebookError(FacebookError e, Object state) {
			  }
			  @Override
			  public void onComplete(String response, Object state) {
				   Log.e("Logout Facebook", "Logout");
				   SessionStore.clear(InfoWindow.this);
				   // The flag is written on the callback thread, and only the button text change
				   // is posted to the UI thread.
				   isConnected = false;					    
			       //--- use UI thread, because this callback runs on a background thread
				   runOnUiThread( new Runnable(){       
						public void run() {
							fbButton.setText("Connect");		    
						}
				   });
				   
				   // Writing "0" makes the next onCreate show Connect.
				   SharedPreferences userDetails = getSharedPreferences(
						PREFS_NAME, MODE_PRIVATE);                   
					  userDetails.edit()
					  	.putString(PREF_FBSTATE, "0").commit();
			  }
			});																	
	}	
}
