/*
 * Screen for adding an emergency relative: it fills a relation spinner from the lookup list passed
 * in the launching intent and a fixed Active/Inactive status spinner. It validates the name and
 * contact fields, then posts an XML request on a worker thread. The spinner listeners keep
 * sel_rel_fk, sel_rel_text and sel_status current, and onSaveButtonClick reads them together with
 * the typed text when building the request. On a success status the new entry is appended to the
 * relative list received in the intent and returned to the caller as the activity result;
 * otherwise a toast or the shared exception handler reports the failure. A non-cancelable progress
 * dialog blocks the screen while the worker runs.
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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.Lookup;
import com.alteto.blueline.objects.RelativeDetails;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.objects.profile;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;
import com.meyerlaurent.cactv.AutoCompleteContactTextView;

import java.util.ArrayList;
import java.util.List;

public class EmergencyRelativeActivity extends Activity {
	profile profiledata;
	ProgressDialog _oProgressDialog_mainActivity;
	/**
	 * Its doInBackground is called directly from the worker thread in onSaveButtonClick, so the
	 * network call runs synchronously on that thread rather than as a scheduled task.
	 */
	ServiceCall asyncTask = new ServiceCall();
	String sName;
	String sContactNo;
	String sPolicyNo;
	String AuthenticationKey;
	String Card_Number;
	String sStatus;
	Spinner status_spinner;
	/**
	 * Replaced in onCreate by the list from the intent extra, which may be null; the save path
	 * creates a new list before appending if so.
	 */
	ArrayList<RelativeDetails> RelativeDetailsList = new ArrayList<RelativeDetails>();
	ArrayList<XmlLookup> RelativeLookupArray = new ArrayList<XmlLookup>();
	private AwesomeValidation mAwesomeValidation;
	/**
	 * Starts at 10, the id of the first status entry "Active", so a save sends 10 even if the
	 * status listener has not yet run.
	 */
	int sel_status  =10;
	Spinner relative_fk;
	/**
	 * Set from the relation spinner's selected Lookup; the id is sent as Relative_FK and the text
	 * is stored as the relation label of the returned entry.
	 */
	int sel_rel_fk;
	String sel_rel_text ="";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_relatives);
		 // Records a screen view under this class's full name with the application's shared
		 // tracker.
		 Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
			t.setScreenName(EmergencyRelativeActivity.class.getName());
			t.send(new HitBuilders.AppViewBuilder().build());
		// The caller supplies both lists as serializable extras; RelativeLookupArray is iterated
		// below without a null check, so it must be present, while RelativeDetailsList may be
		// absent.
		RelativeDetailsList = (ArrayList<RelativeDetails>) getIntent().getSerializableExtra("RelativeDetailsList");
		RelativeLookupArray = (ArrayList<XmlLookup>) getIntent().getSerializableExtra("RelativeLookupArray");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Add Relative");
		Utils.setIcon(actionBar,EmergencyRelativeActivity.this);
		List<Lookup> rellist = new ArrayList<Lookup>();
		// Copies each lookup as a Lookup(text, id) in the same order, so spinner position i shows
		// RelativeLookupArray entry i.
		for(int i = 0; i< RelativeLookupArray.size();i++){
			XmlLookup value = RelativeLookupArray.get(i);
			rellist.add(new Lookup(value.getText(), value.getId()));
		}	//end for loop
        
        // Creating adapter for spinner
        relative_fk= (Spinner)findViewById(R.id.relative_fk);
        ArrayAdapter<Lookup> dataAdapter = new ArrayAdapter<Lookup>(this,android.R.layout.simple_spinner_item, rellist);
 
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 
        // attaching data adapter to spinner
        
        relative_fk.setAdapter(dataAdapter);
        relative_fk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
        	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        	    Lookup s = (Lookup) parentView.getItemAtPosition(position); 
        	    // The lookup id must be a numeric string: an id of "3" gives sel_rel_fk 3, while a
        	    // non-numeric id throws NumberFormatException in this callback.
        	    sel_rel_fk = Integer.parseInt(s.id);
        	    sel_rel_text = s.text;
        	}

        	@Override
        	public void onNothingSelected(AdapterView<?> parentView) {
        	}

        });
		  
		  //status_array
        
        List<Lookup> statuslist = new ArrayList<Lookup>();
        // Fixed status choices: Active maps to 10 and Inactive to 1, and the chosen id is sent as
        // Relative_Status.
        statuslist.add(new Lookup("Active","10"));
        statuslist.add(new Lookup("Inactive","1"));
        
        // Creating adapter for spinner
        status_spinner= (Spinner)findViewById(R.id.status_spinner);
        ArrayAdapter<Lookup> status_spinner_dataAdapter = new ArrayAdapter<Lookup>(this,android.R.layout.simple_spinner_item, statuslist);
 
        // Drop down layout style - list view with radio button
        status_spinner_dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 
        // attaching data adapter to spinner
        
        status_spinner.setAdapter(status_spinner_dataAdapter);
        status_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
        	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        	    Lookup s = (Lookup) parentView.getItemAtPosition(position); 
        	    sel_status = Integer.parseInt(s.id);
        	}

        	@Override
        	public void onNothingSelected(AdapterView<?> parentView) {
        	}

        });
        final AutoCompleteContactTextView ContactNo = (AutoCompleteContactTextView)findViewById(R.id.ContactNo);
		final RelativeLayout myButton =  (RelativeLayout)findViewById(R.id.footer);
		    
		// Pressing Go or Done on the contact keyboard clicks the footer view, so submitting from
		// the keyboard behaves like tapping it; returning false leaves the editor's default action
		// handling in place.
		ContactNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {

		   @Override
		   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			   
			   
			   System.out.println("actionId : "+actionId +",2,6");
		       if(actionId==EditorInfo.IME_ACTION_GO || actionId==EditorInfo.IME_ACTION_DONE){
		         // submit the form from the keyboard
		    	   myButton.performClick();
		       }
		       return false;
		   }
		});
		
	}

	public void onCancelButtonClick(View v) {
		finish();
	}

	/**
	 * Validates the form and, only when it passes, starts the save request; nothing is sent when
	 * validation fails.
	 */
	public void onSaveButtonClick(View v) {
	
		// A fresh validator is built on every click: Name must match the pattern in
		// valid_alpha_only and ContactNo must be one or more digits, so "98765" passes while an
		// empty field, "+91 98765" or "987-65" fail.
		mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
		mAwesomeValidation.addValidation(this, R.id.Name, ""+getString(R.string.valid_alpha_only), R.string.validation_name);
		mAwesomeValidation.addValidation(this, R.id.ContactNo,"[0-9]+" , R.string.validation_contact_number);
		
		if(mAwesomeValidation != null){
          	mAwesomeValidation.clear();
          }
          // validate() is true only when both rules pass; with the BASIC style a failing field
          // shows its matching error message.
          Boolean validation_status = mAwesomeValidation.validate();
          if(validation_status){
		
		
		EditText Name = (EditText) findViewById(R.id.Name);
		AutoCompleteContactTextView ContactNo = (AutoCompleteContactTextView) findViewById(R.id.ContactNo);
		sName = Name.getText().toString();
		sContactNo = ContactNo.getText().toString();
		
		
		try {
			// Credentials are read from shared preferences on the UI thread before the worker
			// starts, and the worker reads them back through these fields.
			AuthenticationKey = Utils.getSharedPeference(EmergencyRelativeActivity.this,"AuthenticationKey");
			 Card_Number  = Utils.getSharedPeference(EmergencyRelativeActivity.this, "HODO_ID");
			 _oProgressDialog_mainActivity = new ProgressDialog(EmergencyRelativeActivity.this);
			 _oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
			 _oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 // Not cancelable, so the screen stays blocked until the worker dismisses the dialog
			 // on success, on a failure status or on an exception.
			 _oProgressDialog_mainActivity.setCancelable(false);
			 _oProgressDialog_mainActivity.show();
		     Thread t = new Thread(new Runnable() {
		  		   public void run() 
		  		   {   

		  			  String Soap = "";
		  			StringBuilder sb = new StringBuilder();
		  			sb.append("<?xml version=\"1.0\"?>");
		  			Soap = sb.toString();
		  			// Request 1261 carries the authentication key as an attribute and wraps a
		  			// single RelativesDetails element in Params.
		  			Soap += "<Request RequestID=\"1261\" AuthenticationKey=\""+AuthenticationKey+"\" >";
		  			Soap += "<Params>";
		  			
		  			
		  			// Name and contact are HTML-encoded so a quote or ampersand cannot end the
		  			// single-quoted attribute early; an apostrophe, for example, becomes &#39;.
		  			// Relative_ID_PK is sent as 0, and the id the service reports back as
		  			// TransactionID is kept for the new entry.
		  			Soap += "<RelativesDetails Relative_ID_PK='0' Card_Number='"+Card_Number+"' Relative_Name='"+TextUtils.htmlEncode(sName)+"' Relative_Contact='"+TextUtils.htmlEncode(sContactNo)+"' Relative_FK='"+sel_rel_fk+"' Relative_Status='"+sel_status+"' />";
		  			Soap += "</Params>";
		  			Soap += "</Request>";

		  			try {
		  				// Blocks this worker thread until the service returns the response text;
		  				// any exception here or in parsing goes to the catch below.
		  				String decodedtext = asyncTask.doInBackground(Soap,"https://service.example/webservices/index.php/emr/execute/");

		  				/**
		  				 * Check valid response data
		  				 */
		  				Utils.xmlParse(decodedtext, "Response", "Message");
		  				String FunctionStatus = Utils.xmlParse(decodedtext, "Response", "FunctionStatus");
		  				String TransactionID = Utils.xmlParse(decodedtext, "Response", "TransactionID");
		  				
		  				// Only a FunctionStatus of exactly "1" counts as success; any other value
		  				// shows the failure toast.
		  				if (FunctionStatus.equals("1")){
		  					
		  					
		  					
		  					// Builds the new entry locally from the submitted values instead of
		  					// fetching it again, so the returned list reflects the save at once.
		  					RelativeDetails detail = new RelativeDetails();
		  					detail.setPERD_Relatives_Name(sName);
		  					detail.setPERD_Relatives_Contact_No(sContactNo);
		  					detail.setPERD_ID_PK(TransactionID);
		  					detail.setPERD_GenRelatives_FK(String.valueOf(sel_rel_fk));
		  					detail.setPERD_Relation(String.valueOf(sel_rel_text));
		  					detail.setPERD_Number_Status(String.valueOf(sel_status));
		  					if(RelativeDetailsList == null){
		  						RelativeDetailsList = new ArrayList<RelativeDetails>();
		  					}
		  					RelativeDetailsList.add(detail);
		  					

		  					Intent data = new Intent();
		  					// Returned under the same key it arrived with, so the caller can read
		  					// the updated list back from the result intent.
		  					data.putExtra("RelativeDetailsList", RelativeDetailsList);
		  					setResult(RESULT_OK, data);
		  					_oProgressDialog_mainActivity.dismiss();
		  					Utils.deleteHomeFeedTable(10,EmergencyRelativeActivity.this);
		  					finish();
		  				}
		  				else
		  				{
		  					_oProgressDialog_mainActivity.dismiss();
		  					// toasts must be shown from the UI thread
		  					runOnUiThread(new Runnable() {
		  						public void run() {
		  							Toast.makeText(EmergencyRelativeActivity.this,
		  									"Transaction failed "+"" , Toast.LENGTH_SHORT)
		  									.show();
		  						}
		  					});

		  					// Returns early, skipping the final dialog check below since the
		  					// dialog was already dismissed.
		  					return;
		  				}
		  			}
		  			catch (Exception e1) 
		  			{
		  				_oProgressDialog_mainActivity.dismiss();
		  				runOnUiThread(new Runnable() {
		  					public void run() {

		  						Context con = getApplicationContext();
		  						Utils.Exception(con);
		  					}
		  				});
		  			}

		  			// Final guard that closes the dialog if it is still showing when the worker
		  			// ends.
		  			if (_oProgressDialog_mainActivity.isShowing())
		  				_oProgressDialog_mainActivity.dismiss();

		  		   }
		  		   });
		  		  t.start(); 
					
				}
				catch (Exception e) {
					// Catches only failures while setting up (reading preferences, showing the
					// dialog, starting the thread); errors inside the worker are handled there.
					Toast.makeText(EmergencyRelativeActivity.this,
							"Transaction failed "+e.getMessage() , Toast.LENGTH_SHORT)
							.show();

					
				}
		  }	//end of if
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		switch (item.getItemId()) {
		case android.R.id.home: // Respond to the action bar's Up/Home button

			Intent upIntent = new Intent(this, MainAppActivity.class);
			// When Up should recreate the task, a new back stack headed by MainAppActivity is
			// started before finishing; otherwise finishing simply returns to the activity below.
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				TaskStackBuilder.from(this)
						.addNextIntent(upIntent).startActivities();
				finish();
			} else {
				finish();
			}
			returnVal = true;
			break;
		default:
			// Other menu items fall through to the default handling and return its result.
			returnVal = super.onOptionsItemSelected(item);
		}
		return returnVal;

	}
	@Override
	protected void onStart() {
	  super.onStart();
	  // Start and stop are both reported so Google Analytics can track this screen's visible time.
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	@Override
	protected void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
