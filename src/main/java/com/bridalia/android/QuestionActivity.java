/*
 * Lets the user answer one question and sends the answer to the server. onCreate reads the
 * question from the starting intent, strips "Q:" and shows it. The button reads the text field and
 * calls sendData, which posts the stored user id, the question and the answer. On a trimmed "DONE"
 * reply it returns to Main; any other reply leaves the screen open with no message.
 */
package com.bridalia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class QuestionActivity extends Activity {
	
	private ProgressDialog dialog;
	public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_NAME = "name";
    private static final String PREF_MYID = "id";
    public String myID,myName,myEmail,myFbId;
	private TextView mText;
	protected static JSONArray jsonArray;
	String question;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.questionanswerlayout);
        
        Button button = (Button)findViewById(R.id.answer_button);
        final EditText mEdit   = (EditText)findViewById(R.id.emailField1);
        
        // The starting intent must carry a "QUEST" string; every "Q:" in it is removed, so "Q:
        // Favourite colour?" becomes " Favourite colour?" with its leading space kept.
        final Bundle extras = getIntent().getExtras();
        question = extras.getString("QUEST");
        question = question.replace("Q:","");
        Log.e("thequestion",question);
        final TextView questionbox = (TextView) findViewById(R.id.textView1);
        questionbox.setText(question);
        
        SharedPreferences userDetails =
		this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        
        mText = (TextView) findViewById(R.id.txt2);
        
        mText.setText(userDetails.getString(PREF_USERNAME, null));
        
       
         
        button.setOnClickListener(new View.OnClickListener() {
        //code that will be carried out on click goes here
        public void onClick(View v) {
        	String answer = mEdit.getText().toString();  
        	Log.e("submit","submit");
        	
        	// The progress dialog is shown and dismissed within the same click, around a sendData
        	// call that waits for the server reply.
        	dialog = ProgressDialog.show(QuestionActivity.this, "", getString(R.string.please_wait), true, true);
        	
        	sendData(question,answer);
        	
        	
        	dialog.dismiss();
        	
        } });
	}
	
	
	 
	 /**
	  * Back always starts a new Main and closes this screen.
	  */
	 @Override
	    public void onBackPressed() {
	 
	        Intent mainIntent = new Intent().setClass(this, Main.class);
	        startActivity(mainIntent);
	        finish();
	    }
    
	    /**
	     * Sends the answer and waits for the reply on the calling thread; the question text posted
	     * is the stripped one shown on screen.
	     */
	    public void sendData(String question, String answer)
	    {
	    	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	    	SharedPreferences userDetails =
			this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    	
	    	 params.add(new BasicNameValuePair("id",userDetails.getString(PREF_MYID, null)));
			 params.add(new BasicNameValuePair("question",question));
			 params.add(new BasicNameValuePair("answer",answer));
			 
			    Log.e("question_id",userDetails.getString(PREF_MYID, null));
			 	Log.e("question_question",question);		    
				Log.e("question_answer",answer);
			    
				String result = new UploadRequestData().getResponse(params, "http://www.example-server.example/dashboard/answerquestion.php");
				Log.e("webrequestresult",result);
				
				// An empty reply is ignored; a reply counts as success only when it equals "DONE"
				// after trimming, so "DONE\n" returns to Main but "OK" leaves the user here.
				if(!result.equals(""))
				{
					Log.i("HTTP Response", result);
						
					if(result.trim().equals("DONE"))
					{
						Toast.makeText(QuestionActivity.this, "Answer saved", Toast.LENGTH_LONG).show();
						Intent myIntent = new Intent(getApplicationContext(), Main.class);
						startActivity(myIntent);
						finish();
					}
				}
					
	    }
	    
	    
}
