/*
 * Asks the user for the one-time code sent after sign-in, checks it with a web service through an
 * XML request, and on success opens the user-selection screen with the logins the service
 * returned. The code reaches verifyOTP in two ways: the footer button (or the keyboard's Go/Send
 * action) passes the typed text, and a "VERIFY_OTP" broadcast passes a code read from shared
 * preferences. verifyOTP and resendOTP each show a spinner, run the request on a new thread, and
 * post toasts back to the UI thread. A countdown label runs for 60 seconds, after which a handler
 * shows the resend area; resendOTP hides it again. The receiver and the handler set up in onCreate
 * are released in onDestroy.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.signinuser;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SignInVerifyActivity extends Activity  {

	/**
	 * Its doInBackground is called directly on the worker threads with the request XML and the
	 * endpoint, and its return value is parsed as the response XML.
	 */
	ServiceCall asyncTask = new ServiceCall();
	EditText re_otp_;
	/**
	 * The first four come from the starting intent and are only displayed or forwarded to the next
	 * screen; the p_ fields are overwritten on each verify or resend call and read later by the
	 * worker thread.
	 */
	String AuthenticationKey, OTP, MobileNo, CountryCode, p_re_otp_text, p_AuthenticationKey;
	RelativeLayout myButton;
	TextView textView11;
	String c_otp;
	TextView mTextField;
	/**
	 * Reassigned by every verifyOTP and resendOTP call, so after several calls the field refers
	 * only to the most recent dialog.
	 */
	ProgressDialog _oProgressDialog_mainActivity;
	Handler h;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_verify);
		mTextField = (TextView) findViewById(R.id.mTextField);
		// Runs 60000 ms with a tick every 1000 ms; integer division gives whole seconds, e.g.
		// 59400 ms shows 59. The label hides at the end, the same moment the handler first shows
		// the resend area.
		new CountDownTimer(60000, 1000) {
		    public void onTick(long millisUntilFinished) {
		    	mTextField.setText("Seconds remaining: " + millisUntilFinished / 1000);
		    }
		    public void onFinish() {
		    	mTextField.setVisibility(View.GONE);
		    }
		 }.start();

		//to run network request on main ui thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy); 
		
        //analytics
		Tracker t = ((MyHoDoApp)getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		t.setScreenName(SignInVerifyActivity.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// Registered here and unregistered in onDestroy; every "VERIFY_OTP" broadcast received
		// while this screen exists triggers a verification.
		registerReceiver(broadcastReceiver, new IntentFilter("VERIFY_OTP"));
		
		re_otp_ = (EditText) findViewById(R.id.re_otp);
		// Get the message from the intent
		textView11 = (TextView) findViewById(R.id.textView11);
		// getExtras() is dereferenced directly, so the starting intent must carry extras; a
		// missing key just yields null.
		AuthenticationKey = getIntent().getExtras().getString("AuthenticationKey");
		OTP = getIntent().getExtras().getString("OTP");
		MobileNo=getIntent().getExtras().getString("MobileNo");
		CountryCode=getIntent().getExtras().getString("CountryCode");
		// With country code "91" and number "9876543210" the text ends in " +91 9876543210".
		textView11.setText(getString(R.string.verify_text_view_msg ) + " +"+ CountryCode +" "+MobileNo);
		
		//actionbar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.page_signin));
		Utils.setIcon(actionBar, this);
		
		//button click listerner
               myButton = (RelativeLayout) findViewById(R.id.footer1);
               myButton.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   // Trimmed so spaces around the typed code never reach the request.
        	   re_otp_ = (EditText) findViewById(R.id.re_otp);
        	   p_re_otp_text = re_otp_.getText().toString().trim();
        	   //set AutoVerify = 0 to set toast message for non auto verification
			   Utils.setSharedPreferences(SignInVerifyActivity.this, "AutoVerify", "0");
			   verifyOTP(p_re_otp_text);
           }

       });
               //soft keyboard "go" or "send" triggers the verify button
               
               re_otp_.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                       public boolean onEditorAction(TextView v, int actionId,KeyEvent event) 
                       {
                               System.out.println("actionId : "+actionId+",2,6");
                               
                               //2, the action IME_ACTION_GO , 6 IME_ACTION_SEND        
                               if ( (actionId==2)   ||  (actionId==6) ) 
                               {
                                       // Routes the keyboard action through the same click
                                       // listener, so both paths share one verification step.
                                       myButton.performClick();
                               }

                               // Returning false leaves the action unconsumed, so the system's
                               // default handling of it still runs.
                               return false;

                       }

                   });
              TextView resend_button = (TextView)findViewById(R.id.resend_button);
		resend_button.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				resendOTP();
			}
		});
		
		//timer - display resend code area after 60 seconds
		h = new Handler();
    	// Reposts itself every 60 s until onDestroy removes it. After a resend hides the area, it
    	// reappears within a minute.
    	h.postDelayed(new Runnable()
        {
    	    private long time = 0;
    	    @Override
    	    public void run()
    	    {
    	        time += 1000;
    	        // Looked up on each run, and the area is shown even if it is already visible.
    	        LinearLayout resend_area = (LinearLayout)findViewById(R.id.resend_area);
    	        resend_area.setVisibility(View.VISIBLE);
    	        h.postDelayed(this, 60000);  
    	    }
    	}, 60000);

		
	}
	
	@Override
	protected void onDestroy() {
	super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		// A null token removes every pending callback and message, which ends the self-reposting
		// resend runnable.
		h.removeCallbacksAndMessages(null);
	}
	
	// escapes a value for use inside an XML attribute
	private static String escapeXml(String text) {
		// Null is returned as is; when concatenated into the request it becomes the text "null".
		if (text == null) {
			return null;
		}
		// "&" must be replaced first, or the entities added by the later replacements would be
		// escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
	
	/**
	 * Always returns an empty string; the outcome is delivered only through navigation or a toast
	 * from the worker thread.
	 */
	public String verifyOTP(final String otpText){
		String result = "";
		try{
			
			// Fetch user information
		p_AuthenticationKey= Utils.getSharedPeference(SignInVerifyActivity.this, "TempAuthenticationKey" );
		p_re_otp_text = otpText;
		
		//progress bar
		_oProgressDialog_mainActivity = new ProgressDialog(SignInVerifyActivity.this);
		_oProgressDialog_mainActivity.setMessage(getString(R.string.verify_msg));
		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the spinner stays up until the worker or the catch block dismisses
		// it.
		_oProgressDialog_mainActivity.setCancelable(false);
		_oProgressDialog_mainActivity.show();
		
		Thread thread = new Thread(new Runnable(){
		    // this request's own spinner: a second verification (the SMS's) replaces the field
		    final ProgressDialog spinner = _oProgressDialog_mainActivity;

		    //reads the available logins from the response xml
		    public ArrayList<signinuser> getData(String data, String tagName, String attributeName) {
		    	// Parses the whole response and takes every element with the given tag name at any
		    	// depth, copying five attributes into a signinuser; a missing attribute comes back
		    	// from getAttribute as an empty string. On a parse error the list built so far,
		    	// possibly empty, is returned.
		    	ArrayList<signinuser> value = new ArrayList<signinuser>();
		    	try {
		    		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		    		// Entity references are kept as nodes instead of being replaced with their
		    		// text.
		    		dbFactory.setExpandEntityReferences(false);
		    		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		    		InputSource is = new InputSource();
		    		is.setCharacterStream(new StringReader(data));
		    		Document doc = dBuilder.parse(is);
		    		NodeList nodes = doc.getElementsByTagName(tagName);
		    		int count = nodes.getLength();
		    		for (int i = 0; i < count; i++) {
		    			Node node = nodes.item(i);
		    			// getElementsByTagName returns only elements, so this cast holds for every
		    			// node in the list.
		    			Element e = (Element) node;
		    			signinuser user = new signinuser();
		    			user.setHodo_id(e.getAttribute("HODO_ID"));
		    			user.setName(e.getAttribute("HL_Name"));
		    			user.setProfile_Img(e.getAttribute("Img"));
		    			user.setHUT_UserType(e.getAttribute("HUT_UserType"));
		    			user.setHUT_DisplayName(e.getAttribute("HUT_DisplayName"));
		    			value.add(user);
		    		}
		    		return value;
		    	} catch (Exception ex) {
		    		ex.printStackTrace();
		    	}
		    	return value;
		    }

		    @Override
		    public void run() {
		    	
		    try {
					// Builds a Request with RequestID 10002 and the key, wrapping one SignInVerify
					// element; only the OTP value goes through escapeXml.
					String Soap = "<?xml version=\"1.0\"?>";
					Soap = Soap + "<Request RequestID=\"10002\" AuthenticationKey=\"" + p_AuthenticationKey + "\" >";
					Soap = Soap + "<Params>";
					Soap = Soap + "<SignInVerify OTP='" + escapeXml(p_re_otp_text) + "' />";
					Soap = Soap + "</Params>";
					Soap = Soap + "</Request>";
					// A blocking call, made on this worker thread rather than the UI thread.
					String decodedtext = asyncTask.doInBackground(Soap, "https://service.example/webservices/index.php/emr/execute/"); 
					Utils.xmlParse(decodedtext, "Response", "Message");  
					
					String FunctionStatus = Utils.xmlParse(decodedtext, "Response", "FunctionStatus");
					
					// Only the exact status "1" counts as success; any other value takes the
					// failure branch.
					if(FunctionStatus.equals("1"))
					{
						ArrayList<signinuser> HODO_IDs = getData(decodedtext, "AvailableLogin", "HODO_ID");
					    Intent i = new Intent(SignInVerifyActivity.this, SignInSelectUserActivity.class);
					    i.putExtra("AuthenticationKey", AuthenticationKey);
					    // Stored through putExtra's Serializable overload, so the list's
					    // signinuser items must be serializable when the intent is delivered.
					    i.putExtra("HODO_IDs",HODO_IDs);
					    i.putExtra("OTP", OTP);
					    i.putExtra("MobileNo", MobileNo);
					    i.putExtra("CountryCode", CountryCode);
					    startActivity(i);
					    // Finishing removes the code-entry screen, so Back from the selection
					    // screen does not return here.
					    finish();
					}else{
						//AutoVerify =1 means it is an autoverify, so do not show toast message locally.
						String autov= Utils.getSharedPeference(SignInVerifyActivity.this, "AutoVerify" );
						// An unset preference is treated as "0", so the failure toast is shown.
						if(autov == null){
							autov="0";
						}
						if(!autov.equals("1")){
							// Toasts are posted to the UI thread because this code runs on the
							// worker.
							runOnUiThread(new Runnable() {
							 @Override
							 public void run() {
								 Toast.makeText(SignInVerifyActivity.this, "Verification failed", Toast.LENGTH_SHORT).show();
							 }
							});
						}
			        }
				 }
          catch (Exception e) {
        	  System.out.println("resend exception "+e);
				// Dismissed here so the isShowing check after the catch skips a second dismiss;
				// Utils.Exception then runs on the UI thread with the application context.
				spinner.dismiss();
                 runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                                 Context con = getApplicationContext();
                                 Utils.Exception(con);
                         }
                 });
			}
		    
				
		    	//hide progress bar here
				if(spinner.isShowing()){
					spinner.dismiss();
				}
		    }
		});
		thread.start();
		
		}
catch(Exception e) {
	// Catches only failures while reading preferences, creating the dialog or starting the thread,
	// not errors inside the worker.
	System.out.println("resend big exception "+e);
        if(_oProgressDialog_mainActivity.isShowing()){
                _oProgressDialog_mainActivity.dismiss();
        }
		final String str = e.getMessage();
		  runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                         Toast.makeText(SignInVerifyActivity.this, "Verification failed " + str, Toast.LENGTH_SHORT).show();
                 }
		  });
 }    
		
		return result;
	}


    /**
     * Reads the key, code and mobile number stored under the "Temp" preference keys and sends a
     * Request with RequestID 10011 and one SmsData element; status "1" shows "Verification code
     * sent", anything else "Resending failed".
     */
    public void resendOTP(){
                    try{

                            // Fetch user information
                        p_AuthenticationKey= Utils.getSharedPeference(SignInVerifyActivity.this, "TempAuthenticationKey" );

                        //progress bar
                        _oProgressDialog_mainActivity = new ProgressDialog(SignInVerifyActivity.this);
                        _oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
                        _oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        _oProgressDialog_mainActivity.setCancelable(false);
                        _oProgressDialog_mainActivity.show();

                        Thread thread = new Thread(new Runnable(){
                            @Override
                            public void run() {

                            try {
                             // The worker reads the key again itself instead of using
                             // p_AuthenticationKey set above.
                             String TempAuthenticationKey= Utils.getSharedPeference(SignInVerifyActivity.this, "TempAuthenticationKey" );
                             String TempOTP= Utils.getSharedPeference(SignInVerifyActivity.this, "TempOTP" );
                             String TempMobileNo= Utils.getSharedPeference(SignInVerifyActivity.this, "TempMobileNo" );
                            
                                    String Soap = "<?xml version=\"1.0\"?>";
                                    Soap = Soap + "<Request RequestID=\"10011\" AuthenticationKey=\"" + TempAuthenticationKey + "\" >";
                                    Soap = Soap + "<Params>";
                                    Soap = Soap + "<SmsData OTP='" + TempOTP + "' MobileNo='" + TempMobileNo + "' />";
                                    Soap = Soap + "</Params>";
                                    Soap = Soap + "</Request>";
                                    String decodedtext = asyncTask.doInBackground(Soap, "https://service.example/webservices/index.php/emr/execute/"); 
                                    Utils.xmlParse(decodedtext, "Response", "Message");  

                                    String FunctionStatus = Utils.xmlParse(decodedtext, "Response", "FunctionStatus");

                                    if(FunctionStatus.equals("1"))
                                    {
                                            runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                            Toast.makeText(SignInVerifyActivity.this, "Verification code sent", Toast.LENGTH_SHORT).show();
                                                    }
                                           });
                                   }else{
                                            runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                            Toast.makeText(SignInVerifyActivity.this, "Resending failed", Toast.LENGTH_SHORT).show();
                                                    }
                                           });
                                    }
                                 }
                                 catch (Exception e) {
                        			  System.out.println("resend 1 exception "+e);

                                     // Dismissed before the error handler so the isShowing check
                                     // below skips a second dismiss.
                                     _oProgressDialog_mainActivity.dismiss();
                                     runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                     Context con = getApplicationContext();
                                                     Utils.Exception(con);
                                             }
                                     });
                              }
                                       // hide resend area
                                       runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                     LinearLayout resend_area = (LinearLayout)findViewById(R.id.resend_area);
                                                     resend_area.setVisibility(View.GONE);
                                             }
                                       });

                                        //hide progress bar here
                                        if(_oProgressDialog_mainActivity.isShowing()){
                                                        _oProgressDialog_mainActivity.dismiss();
                                        }
                            }
                        });
                        thread.start();
                }
                             catch(Exception e) {
                    			  System.out.println("resend2 big exception "+e);

                                     final String str = e.getMessage();
                                       runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                     Toast.makeText(SignInVerifyActivity.this, "resending failed " + str, Toast.LENGTH_SHORT).show();
                                             }
                                       });
                                       // Reached when setup fails, e.g. while reading preferences
                                       // or building the dialog; the dialog is dismissed only if
                                       // shown.
                                       if(_oProgressDialog_mainActivity.isShowing()){
                                               _oProgressDialog_mainActivity.dismiss();
                                       }
                              }

                         return;
    }
	
	/**
	 * The broadcast sender must store the received code under "TempOTPRecieved" first. Unlike the
	 * button this path leaves "AutoVerify" unchanged, so the last stored value decides whether a
	 * failure toasts.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
		//Automatic verification of OTP
	        verifyOTP(Utils.getSharedPeference(SignInVerifyActivity.this, "TempOTPRecieved"));
	        }
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The home item navigates up to MainAppActivity; if this activity runs in another app's
	    // task, a new task with that parent is started first. Both branches finish this screen and
	    // return true to consume the event.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; go home
	            Intent upIntent = new Intent(this, MainAppActivity.class);
	            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
	                // This activity is NOT part of this app's task, so create a new task
	                // when navigating up, with a synthesized back stack.
	                TaskStackBuilder.from(this)
	                        // Add all of this activity's parents to the back stack
	                        .addNextIntent(upIntent)
	                        // Navigate up to the closest parent
	                        .startActivities();
	                finish();
	            } else {
	                // This activity is part of this app's task, so simply finish it.
	            	finish();
	            }
	            return true;
	    }
	    // Any other item goes to the default handling.
	    return super.onOptionsItemSelected(item);
	}
	

    @Override 
    protected void onStart() {
    	super.onStart();
    	// Pairs with reportActivityStop in onStop so analytics sees when this screen is visible.
    	GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override 
    protected void onStop() {
    	super.onStop();
    	GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
	
}
