/*
 * Edits the profile's email address and returns the updated profile to the caller. onCreate fills
 * the field from the profile extra, hides its label when an email is already set, and makes the
 * keyboard's Go or Done action click the footer. onSaveButtonClick checks the text against the
 * platform email pattern and then posts an XML request on a worker thread. When FunctionStatus is
 * "1", it writes the new email into the profile, sets RESULT_OK with it and finishes. onDestroy
 * dismisses a progress dialog that is still open.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.alteto.blueline.objects.profile;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

public class EmailProfileActivity extends Activity {

	ProgressDialog _oProgressDialog_mainActivity;
	/**
	 * Received from the intent and returned, changed only after a successful save.
	 */
	profile profiledata;
	/**
	 * Assigned in onSaveButtonClick and read by the worker thread; onCreate uses a local of the
	 * same name instead.
	 */
	EditText Email;
	
	String MobileNo,CountryCode;
	String OTP;
	/**
	 * Kept as a field so the toast runnable can read the message set on the worker thread.
	 */
	String err="";
	String AuthenticationKey;
	String Card_Number;
	
	private AwesomeValidation mAwesomeValidation;	
	 ServiceCall asyncTask= new ServiceCall();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_email);
		
		 // The intent must carry a profile under "profiledata" whose email is non-null, since
		 // getEmail() is dereferenced right away.
		 profiledata=(profile)getIntent().getSerializableExtra("profiledata");
		
		// Show the Up button in the action bar.
 		ActionBar actionBar = getActionBar();
 		actionBar.setDisplayHomeAsUpEnabled(true); 
 		actionBar.setTitle("Edit Email");
 		Utils.setIcon(actionBar,EmailProfileActivity.this);
 		
         
        EditText Email=(EditText) findViewById(R.id.Email);
 		Email.setText(profiledata.getEmail());
 		 // hide the label when an email is already present
        if(!profiledata.getEmail().equals("")){
        	
        	// Made invisible rather than gone, so the layout keeps the label's space.
        	TextView emailtextlabel=(TextView) findViewById(R.id.emailtextlabel); 
        	emailtextlabel
		      .setVisibility(View.INVISIBLE);}
		
		
		
	    // Final so the editor listener below can call performClick on the footer.
	    final RelativeLayout myButton=(RelativeLayout) findViewById(R.id.footer);
	    
	    Email.setOnEditorActionListener(new EditText.OnEditorActionListener() {
	    	    
	           public boolean onEditorAction(TextView v, int actionId, 
	                   KeyEvent event) {
	        	   System.out.println("actionId : " + actionId  + ",2,6");
	               if (
				                actionId == EditorInfo.IME_ACTION_GO
				           || actionId == EditorInfo.IME_ACTION_DONE) {
				            // Runs the footer's click handling, so pressing Go or Done acts like
				            // tapping it.
				            myButton.performClick();
				        }
	           // Returning false leaves the action unconsumed, so the editor's default handling
	           // for it still runs.
	           return false;
	           }   
	    });
		
	}
	public void onCancelButtonClick(View v)
    {
    	// Finishes without a result, so the caller sees RESULT_CANCELED.
    	finish();
    }
	
	/**
	 * Returns right after starting the request; setting the result and finishing are done by the
	 * worker thread.
	 */
	public void onSaveButtonClick(View v)
    {
		
		 Email=(EditText) findViewById(R.id.Email);
		 
		 // Nothing is sent unless the entered text is an email address; the field shows why.
		 mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
		 mAwesomeValidation.addValidation(EmailProfileActivity.this, R.id.Email, Patterns.EMAIL_ADDRESS.pattern(), R.string.validation_email);
		 if (!mAwesomeValidation.validate()) {
		 	return;
		 }
		 
		 try      {
         	
			 AuthenticationKey= Utils.getSharedPeference(EmailProfileActivity.this,"AuthenticationKey");
	     	 Card_Number = Utils.getSharedPeference(EmailProfileActivity.this,"HODO_ID");
	        	// Show progress dialog
	           	 _oProgressDialog_mainActivity = new ProgressDialog(EmailProfileActivity.this);
	           	 _oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
	           	 _oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	           	 _oProgressDialog_mainActivity.setCancelable(false);
	          		 // Not cancelable; it is dismissed on success, on exception, or by the check
	          		 // after the try block.
	          		 _oProgressDialog_mainActivity.show(); 
	          		 
	          		  // The blocking post runs off the UI thread; toasts and error reporting are
	          		  // posted back with runOnUiThread.
	          		  Thread thread = new Thread(new Runnable(){
	      	            @Override
	      	            public void run()
	      	            {
	      	            	try{
	      	            		
	      	            		String _Soap="<?xml version=\"1.0\"?>";
	      	    				// RequestID 1253 and the stored authentication key go into the
	      	    				// Request element; only the escaped email is sent as data.
	      	    				_Soap=_Soap+"<Request  RequestID=\"1253\" AuthenticationKey='"+AuthenticationKey+"'>";
	      	    				_Soap=_Soap+"<Params>";
	      	    				
	      	    				// the entered email is escaped for the XML attribute
	      	    				_Soap=_Soap+"<ProfileData Email = '"+TextUtils.htmlEncode(Email.getText().toString())+"'  />";
	      	    					        			   
	      	    				_Soap=_Soap+"</Params>";
	      	    				_Soap=_Soap+"</Request>";
	                     	      
	      	    	    	  // Called directly, so the post runs synchronously here and returns
	      	    	    	  // the response text.
	      	    	    	  String decodedtext= asyncTask.doInBackground(_Soap, "https://service.example/webservices/index.php/emr/execute/");
	    	     		      
	    	     		    Utils.xmlParse(decodedtext, "Response", "Message");
	    	     		    String FunctionStatus= Utils.xmlParse(decodedtext, "Response", "FunctionStatus");
	    	     		    Utils.xmlParse(decodedtext, "Response", "TransactionID");
	    	     		    
	    	     		    // check response
	    	     		    if(FunctionStatus.equals("1")){

	    	     		    	// Reached only when FunctionStatus is "1": the profile takes the
	    	     		    	// new email and goes back whole as the result.
	    	     		    	Intent data = new Intent();
	    	     		    	profiledata.setEmail(Email.getText().toString());
	    	    		   		data.putExtra("profiledata", profiledata);
	    	    	      // Activity finished ok, return the data
	    	    	        setResult(RESULT_OK, data);	     		    	
	    	     		    	
	      	                	    //to close progress dialoge
	            	                	  _oProgressDialog_mainActivity.dismiss();
	                        	                	    
	    	      	                	  finish();
	    	     		    }
	    	     		    else{err="Transaction failed ";  if(!err.equals("")){
	    	     		    	// err is set just before this check, so the toast shows the
	    	     		    	// failure text.
	    	     		    	runOnUiThread(new Runnable() {
	    	     		    		public void run() {
	    	     		    			Toast.makeText(EmailProfileActivity.this, err, Toast.LENGTH_SHORT).show();
	    	     		    		}
	    	     		    	});
	    	     		    }}  
	      	            				 
	      	            	}catch (final Exception e) {
	      	            		 // Any exception from building, sending or parsing ends here;
	      	            		 // Utils.Exception reports it on the UI thread.
	      	            		 _oProgressDialog_mainActivity.dismiss();
	      	            		runOnUiThread(new Runnable() { 
	      	            	        public void run() { 
	      	            	        	Context con= getApplicationContext();
	                      	        	Utils.Exception(con);
	      	            	        } 
	      	            	    }); 
	      	            		
	      	            		
	      	            		}
	      	            	 // Covers the failure branch, which leaves the dialog open.
	      	            	 if (_oProgressDialog_mainActivity.isShowing()){_oProgressDialog_mainActivity.dismiss();}
	      	   		           	       		          		
	      	                }  
	      	            });
	      	            thread.start();
         	
         	}catch(Exception E)
         	{
         		// Catches failures while reading preferences or showing the dialog, before the
         		// thread starts.
         		Toast.makeText(EmailProfileActivity.this, "Transaction failed "+ E.getMessage() , Toast.LENGTH_SHORT).show();
         	}
    
    }
	
	@Override
	protected void onDestroy() {
		// a save still running when the screen goes (e.g. on rotation) leaves no dialog window behind
		if (_oProgressDialog_mainActivity != null)
			_oProgressDialog_mainActivity.dismiss();
		super.onDestroy();
	}
	
	   @Override
	    public boolean onOptionsItemSelected(MenuItem item)
	    {
	    	switch (item.getItemId())
	    	{
	    		case android.R.id.home:
	    		    // This is called when the Home (Up) button is pressed
	    		    // in the Action Bar.
	    		    Intent upIntent = new Intent(this, MainAppActivity.class);
	    		    // Both branches finish; outside the app's task, MainAppActivity is first
	    		    // started with a synthesized back stack.
	    		    if (NavUtils.shouldUpRecreateTask(this, upIntent))
	    		    {
	    		        // This activity is NOT part of this app's task, so create a new task
	    		        // when navigating up, with a synthesized back stack.
	    		        TaskStackBuilder.from(this)
	    		                // Add all of this activity's parents to the back stack
	    		                .addNextIntent(upIntent)
	    		                //Navigate up to the closest parent
	    		                .startActivities();
	    		        finish();
	    		    } else
	    		    {
	    		        // This activity is part of this app's task, so simply
	    		        // navigate up to the logical parent activity.
	    		        finish();
	    		    }
	    		    return true;
	    		default:
	    		    return super.onOptionsItemSelected(item);
	    	}
	    }


}
