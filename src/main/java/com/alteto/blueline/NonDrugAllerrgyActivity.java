/*
 * Records a new non-drug allergy for the signed-in card holder. The launching intent supplies the
 * current allergy list and the allergen and reaction lookup lists, which become autocomplete
 * suggestions. Listeners write the user's picks into fields (allergen and reaction ids, severity,
 * cause and date), and onSaveButtonClick reads them to build an XML request that is posted on a
 * worker thread. On success the new entry gets the returned transaction id, is appended to the
 * list, and the list goes back to the caller as the activity result. onCreate must run first,
 * because it fills the lists and views that the save path uses.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.DrugAllergy;
import com.alteto.blueline.objects.Lookup;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnClickListener only for the date field: onCreate registers this activity on
 * since_days_text, and onClick opens the date picker.
 */
public class NonDrugAllerrgyActivity extends Activity implements View.OnClickListener  {
	 String AuthenticationKey,Card_Number;
	 String sName;
	 String sContactNo;
	 String sPolicyNo;
	 String sseverity;
	 String sdiagnosedby;
	 String scomment;
	 String sStatus;
	 private AwesomeValidation mAwesomeValidation;
	 Spinner since_days_spinner;
	 EditText since_days_text;
	 private Calendar cal;
	 private int day;
	 private int month;
	 private int year;
	 
	 
	
	 /**
	  * Shown by onSaveButtonClick before the worker thread starts, and dismissed by that thread on
	  * every outcome.
	  */
	 ProgressDialog _oProgressDialog_mainActivity;
	 /**
	  * One entry filled on each save attempt; only a successful response appends it to
	  * NonDrugAllergyList.
	  */
	 DrugAllergy detail = new DrugAllergy();
	 /**
	  * Its doInBackground is called directly and synchronously from the worker thread started in
	  * onSaveButtonClick.
	  */
	 ServiceCall asyncTask = new ServiceCall();
	 /**
	  * These initial lists are replaced in onCreate by the intent extras of the same names.
	  */
	 ArrayList<DrugAllergy> NonDrugAllergyList = new ArrayList<DrugAllergy>();
	 ArrayList<XmlLookup> ReactionNameArray = new ArrayList<XmlLookup>();
	 ArrayList<XmlLookup> AllergyNameArray = new ArrayList<XmlLookup>();
		
		 /**
		  * Zero means no suggestion is picked. A suggestion click stores its id, and any typing in
		  * the field resets it to zero.
		  */
		 int sel_allergy_fk;
		 int sel_reaction_fk;
		 String sel_allergy_text;
		 String sel_reaction_text;
		 int since_days;
		 int sel_severity_fk;
		 /**
		  * Stays 0 until a radio button is checked; Inhaled sets 1, Ingested 2 and Touch 3.
		  */
		 int CausedBy =0;
		 /**
		  * Sent unchanged in every request, since no code here assigns it again.
		  */
		 String AppropDateBox = "1";
		 /**
		  * Date is the year-month-day form sent to the server, while DateDD is the day / month /
		  * year form stored on the returned entry; both are set only by onDateSet.
		  */
		 String Date;
		 String DateDD = "";
		
		 Spinner severity_spinner,allergy_name_spinner;
		 AutoCompleteTextView reaction_name;
		 List<Lookup> allerygyist;
		 AutoCompleteTextView textView;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nondrug_allergy);
		
		// Get tracker.
		Tracker t = ((MyHoDoApp) getApplication()).getTracker(
		    MyHoDoApp.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName(NonDrugAllerrgyActivity.class.getName());

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// The caller must supply all three extras: the loops below call size() on both lookup
		// lists, and the save path appends to NonDrugAllergyList.
		NonDrugAllergyList= (ArrayList<DrugAllergy>) getIntent().getSerializableExtra("NonDrugAllergyList");
		ReactionNameArray = (ArrayList<XmlLookup>) getIntent().getSerializableExtra("ReactionNameArray");
		AllergyNameArray = (ArrayList<XmlLookup>) getIntent().getSerializableExtra("AllergyNameArray");
		
		
		ArrayList<XmlLookup> sinceDays= Utils.getTimeAgoInSpinner();
        List<Lookup> sinceDayslist = new ArrayList<Lookup>();
       
        for (int i = 0; i < sinceDays.size(); i++)
        {
        	XmlLookup value = sinceDays.get(i);  
        	sinceDayslist.add(new Lookup(value.getText(),value.getId()));
        }
		
        since_days_text = (EditText) findViewById(R.id.since_days_text);
	    // Today's date is the initial value of the date picker dialog.
	    cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		this.since_days_text.setOnClickListener(this);
		
		ActionBar actionBar=getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Non Drug Allergy");
      
		Utils.setIcon(actionBar,this);
		
		
				allerygyist = new ArrayList<Lookup>();
		 // Each XmlLookup becomes a Lookup(text, id), so the adapter offers the text and the click
		 // handler can read back the numeric id.
		 for (int i = 0; i < AllergyNameArray.size(); i++) {
        	XmlLookup value = AllergyNameArray.get(i);  
        	allerygyist.add(new Lookup(value.getText(), value.getId()));
        }
		 
		 ArrayAdapter<Lookup> adapter = new ArrayAdapter<Lookup> 
		 
		 (this,android.R.layout.simple_dropdown_item_1line, allerygyist);
		 
		 textView = (AutoCompleteTextView) findViewById(R.id.allergy_name);
		 // A threshold of 1 shows suggestions as soon as one character is typed.
		 textView.setThreshold(1);
		 textView.setAdapter(adapter);
		 textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            // The widget writes the picked text into the field before calling this
		            // listener, so the TextWatcher reset below runs first and the id stored here
		            // survives until the next edit.
		            Lookup s =  (Lookup) parent.getItemAtPosition(position);
		            Toast.makeText(view.getContext(), "Selected: " +s.id , Toast.LENGTH_LONG).show();
		            // The lookup id must be numeric; anything else throws NumberFormatException
		            // here.
		            sel_allergy_fk = Integer.parseInt(s.id);
		            sel_allergy_text = s.text;
		        }
		    });
		 textView.addTextChangedListener(new TextWatcher(){

		        @Override
		        public void onTextChanged(CharSequence s, int start, int before, int count) {
		        	// typing invalidates a previously picked suggestion
		        	sel_allergy_fk=0;

		        }

		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count,
		                int after) {

		        }

		        @Override
		        public void afterTextChanged(Editable s) {
		        	

		        }
		    });
			 
			 
// Reaction name starts Here
			 List<Lookup> reactionlist = new ArrayList<Lookup>();
			 
			 // Built the same way as the allergen list, so reaction picks carry their lookup id as
			 // well.
			 for (int i = 0; i < ReactionNameArray.size(); i++) {
		        	XmlLookup value = ReactionNameArray.get(i);  
		        	reactionlist.add(new Lookup(value.getText(),value.getId()));
		        }
			 
			 ArrayAdapter<Lookup> adapter1 = new ArrayAdapter<Lookup> 
			 
			 (this,android.R.layout.simple_dropdown_item_1line, reactionlist);
			 
			 reaction_name = (AutoCompleteTextView) findViewById(R.id.reaction_name);
			 reaction_name.setThreshold(1);
			 reaction_name.setAdapter(adapter1);
			 reaction_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        @Override
			        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			            Lookup s =  (Lookup) parent.getItemAtPosition(position);
			            Toast.makeText(view.getContext(), "Selected: " +s.id , Toast.LENGTH_LONG).show();
			            sel_reaction_fk = Integer.parseInt(s.id);
			            sel_reaction_text = s.text;
			        }
			    });
			 
			 reaction_name.addTextChangedListener(new TextWatcher(){

			        @Override
			        public void onTextChanged(CharSequence s, int start, int before, int count) {
			        	// typing invalidates a previously picked suggestion
			        	sel_reaction_fk=0;

			        }

			        @Override
			        public void beforeTextChanged(CharSequence s, int start, int count,
			                int after) {

			        }

			        @Override
			        public void afterTextChanged(Editable s) {
			        	

			        }
			    });
			 
			 
			 List<Lookup> statuslist = new ArrayList<Lookup>();
		      
		       // Severity ids run 1 to 4. A Spinner reports its initial selection, so Mild (1) is
		       // recorded unless the user picks another item.
		       statuslist.add(new Lookup("Mild ","1"));
		       statuslist.add(new Lookup("Moderate ","2"));
		       statuslist.add(new Lookup("Severe  ","3"));
		       statuslist.add(new Lookup("N/A ","4"));
				
				
				severity_spinner = (Spinner) findViewById(R.id.severity_spinner);
		      	ArrayAdapter<Lookup> dataAdapter = new ArrayAdapter<Lookup>(this,android.R.layout.simple_spinner_item,statuslist);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				severity_spinner.setAdapter(dataAdapter);
		      	severity_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				  @Override
				  public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
				  {
					  Lookup s=(Lookup) parentView.getItemAtPosition(position); 
					  // The id is parsed from the picked Lookup, so the value sent is 1 to 4,
					  // never the label text.
					  sel_severity_fk = Integer.parseInt(s.id);
				  }

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					sel_severity_fk = 0;
					
				}
		      	});
		      	
		

	}

	public void onCancelButtonClick(View v) {
	    finish();
	}
	
	public void onSaveButtonClick(View v) {
		// Both patterns accept only letters and whitespace, and they also accept an empty field
		// because of the trailing *.
		mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
		mAwesomeValidation.addValidation(this, R.id.allergy_name, "^[a-zA-Z\\s]*$", R.string.validation_allergy_name);
		mAwesomeValidation.addValidation(this, R.id.reaction_name, "^[a-zA-Z\\s]*$", R.string.validation_reaction_name);
		
		if(mAwesomeValidation != null) {
			mAwesomeValidation.clear();
		}
		
		Boolean validation_status = mAwesomeValidation.validate();
		if (validation_status) {
		
			// The comment is read as typed and is escaped only when it is placed into the request.
			EditText comment =(EditText) findViewById(R.id.comment);
			
			 scomment =comment.getText().toString();
			 
			 // Set before the branches from the fields, so for a picked suggestion the returned entry
			 // keeps the suggestion's text while the request sends an empty NewAllergen.
			 detail.setAllergenName(textView.getText().toString());
			 detail.setARL_Reaction(reaction_name.getText().toString());
			 detail.setPAD_Comment(scomment);
			 // The entry stores severity as a string, for example "3" for Severe.
			 detail.setPAD_Severity(String.valueOf(sel_severity_fk));
			 detail.setDateIdentified(DateDD);
			
			 
			 // a picked suggestion is sent by id; free text is sent as a new entry
			 if (sel_allergy_fk>0)
				 sel_allergy_text ="";
			 else{
				 sel_allergy_text =textView.getText().toString();
				 detail.setAllergenName(sel_allergy_text);
			 }
			 
			 if (sel_reaction_fk>0)
				 sel_reaction_text ="";
			 else{
				  sel_reaction_text =reaction_name.getText().toString();
				 detail.setARL_Reaction(sel_reaction_text);
			 }
			 

			// The name is missing only when nothing was picked and the field is empty. For
			// example, a blank allergen field gives sel_allergy_fk 0 and sel_allergy_text "", so
			// the allergen message is shown and no request is sent.
			if (sel_allergy_text.equals("") && sel_allergy_fk ==0)
				Toast.makeText(this,getString(R.string.validation_allergy_name), Toast.LENGTH_SHORT).show();
			else if (sel_reaction_text.equals("") && sel_reaction_fk ==0)
				Toast.makeText(this,getString(R.string.validation_reaction_name), Toast.LENGTH_SHORT).show();
			else {
				
				since_days=since_days*(-1);
						
				try{
					
				// The authentication key and card number come from shared preferences stored
				// elsewhere in the app.
				AuthenticationKey = Utils.getSharedPeference(this, "AuthenticationKey");
			    Card_Number   = Utils.getSharedPeference(this, "HODO_ID");
			    
					 _oProgressDialog_mainActivity=new ProgressDialog(this);
					  
		    		  _oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
		    		  _oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    		  // Not cancelable, so the user cannot leave the dialog while the request is
		    		  // in flight.
		    		  _oProgressDialog_mainActivity.setCancelable(false);
		    		  _oProgressDialog_mainActivity.show();  
		             
		             // The network call runs off the main thread, because Android rejects network
		             // access on the UI thread.
		             Thread thread = new Thread(new Runnable(){
		                 @Override
		                 public void run() {
		                     try {

		                    	 String _Soap = "<?xml version=\"1.0\"?>";
		                    	 _Soap = _Soap + "<Request  RequestID=\"127\" AuthenticationKey='"+AuthenticationKey+"'>";
		                    	 _Soap = _Soap + "<Params>";
		                    	 // Ids are sent as numbers and free text as escaped attributes. A
		                    	 // picked allergen sends its id with an empty NewAllergen, while
		                    	 // typed text sends Allergen '0' with the typed name.
		                    	 _Soap = _Soap + "<NonDrugData Allergen = '"+sel_allergy_fk+"' Card_number = '"+Card_Number+"' NewAllergen = '"+escapeXml(sel_allergy_text)+"' Caused_by = '"+CausedBy+"' Date = '"+Date+"' AppropDateBox = '"+AppropDateBox+"' Reaction = '"+sel_reaction_fk+"' Add_reaction = '"+escapeXml(sel_reaction_text)+"' Comment = '"+escapeXml(scomment)+"' Severity = '"+sel_severity_fk+"' />";
		                    	 _Soap = _Soap + "</Params>";
		                    	 _Soap = _Soap + "</Request>";
		                    	 String decodedtext = asyncTask.doInBackground(_Soap,"https://services.example/webservices/index.php/emr/execute/");
		                         Utils.xmlParse( decodedtext,"Response","Message");
		    	           	 	// FunctionStatus decides the outcome, and TransactionID becomes
		    	           	 	// the id of the new entry.
		    	           	 	String FunctionStatus = Utils.xmlParse( decodedtext,"Response","FunctionStatus" );
		    	           	    String TransactionID = Utils.xmlParse( decodedtext,"Response","TransactionID" );
		    	           	 	
		    		           	 if(FunctionStatus.equals("1"))
		    		        	{
		    		           		// The entry gets the server's transaction id before it is
		    		           		// appended, so the caller receives it with its key.
		    		           		detail.setPAD_ID_PK(TransactionID);
		    		           		NonDrugAllergyList.add(detail);
		    		             	Intent data=new Intent();
		    		             	data.putExtra("NonDrugAllergyList", NonDrugAllergyList);
		    		             	// The result is set before finish() so the caller's
		    		             	// onActivityResult receives the updated list.
		    		             	setResult(RESULT_OK, data);
		    		           		_oProgressDialog_mainActivity.dismiss();
		    		           		Utils.deleteHomeFeedTable(11, NonDrugAllerrgyActivity.this);
		    		        		finish();
		    		        	 }
		    		           	 else {
		    		           		// Toasts must be shown on the UI thread, so the failure
		    		           		// message is posted there; the user stays on the form and can
		    		           		// retry.
		    		           		runOnUiThread(new Runnable( ) {
		    		           			public void run( ) {
		    		           				Toast.makeText(NonDrugAllerrgyActivity.this, "Transaction failed ", Toast.LENGTH_SHORT).show();
		    		           			}
		    		           		});
		    		           	 }
		                     }catch(Exception e){
			                    // Any exception in building, sending or parsing ends here: the
			                    // dialog is closed and the app's generic error handler runs on the
			                    // UI thread.
			                    _oProgressDialog_mainActivity.dismiss();
					        	runOnUiThread(new Runnable( ) {
							        public void run( ) {
							        	 Context con=getApplicationContext();
										 Utils.Exception(con);
							            }
						        });
			                  }
		                     // This also closes the dialog after a failed status, the one path
		                     // above that does not dismiss it.
		                     if(_oProgressDialog_mainActivity.isShowing())_oProgressDialog_mainActivity.dismiss();
		    		   	  }
		    		   	
	    			});

				  thread.start();      
				  }
				  
				catch(Exception e){
					Toast.makeText(this, "Transaction failed "+e.getMessage(), Toast.LENGTH_SHORT).show();
				
		      
		   }
			}
	 }
	}
	
	// Escapes user text placed inside single-quoted XML attributes of the request.
	private static String escapeXml(String value) {
		// A null passes through unchanged instead of throwing.
		if (value == null)
			return null;
		// & is replaced first so the ampersands of the entities added by the later replacements
		// are not escaped a second time. For example, < becomes &lt; and not &amp;lt;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
	
	
	@Override
	 public void onClick(View v) {
	   // Every click uses dialog id 0. The dialog is created once and then reused, so later
	   // openings show the last picked date instead of today's.
	   showDialog(0); 	    
	 }

	     @SuppressWarnings("deprecation")
		@Override
	  protected Dialog onCreateDialog(int id) {
	   // The picker opens on the date captured in onCreate; month is the 0-based Calendar value.
	   return new DatePickerDialog(this, datePickerListener, year, month,day);
	 }
	 

	     private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

	      @Override
	      public void onDateSet(DatePicker view, int selectedYear,
	     int selectedMonth, int selectedDay) {
	 
	     // DatePicker months are 0-based, so the +1 turns index 2 into 3 in both stored strings.
	     since_days_text.setText(new StringBuilder().append(selectedDay).append(" / ")
	       .append(selectedMonth+1).append(" / ").append(selectedYear).toString());
	     DateDD = new StringBuilder().append(selectedDay).append(" / ").append(selectedMonth+1).append(" / ").append(selectedYear).toString();
	     Date = new StringBuilder().append(selectedYear).append("-").append(selectedMonth+1).append("-").append(selectedDay).toString();
	     }
	 
	     };
		
	   /**
	    * Only a checked button changes CausedBy, and a view id not listed below leaves it
	    * unchanged.
	    */
	   public void onRadioButtonClicked(View view) {
		    // Is the button now checked?
		    boolean checked = ((RadioButton) view).isChecked();
		    
		    // Check which radio button was clicked
		    switch(view.getId()) {
		        case R.id.radio_Inhaled:
		            if (checked)
		            	CausedBy = 1;
		            	
		            break;
		        case R.id.radio_Ingested:
		            if (checked)
		            	CausedBy = 2;
		           
		            break;
		        case R.id.radio_Touch:
		            if (checked)
		            	CausedBy = 3;
		     
		            break;
		    }
	   }
	   
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    switch (item.getItemId()) {
		    case android.R.id.home:
		    	// MainAppActivity is the parent that up-navigation returns to.
		    	Intent upIntent = new Intent(this, MainAppActivity.class);
		        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
		            // This activity is NOT part of this app's task, so create a new
		            // task
		            // when navigating up, with a synthesized back stack.
		            TaskStackBuilder.from(this)
		                    // Add all of this activity's parents to the back stack
		                    .addNextIntent(upIntent)
		                    // Navigate up to the closest parent
		                    .startActivities();

		            finish();
		        } else {
		            // This activity is part of this app's task, so simply
		            // navigate up to the logical parent activity.
		            finish();
		        }
		    	
		        // Returning true marks the home press as handled, so the superclass does not
		        // process it.
		        return true;
		    default:
		        return super.onOptionsItemSelected(item);
		    }
		}
		
		
		
		  @Override
		    protected void onStart() {
		        super.onStart();
		        // Start and stop are reported in pairs so analytics can track the time spent on
		        // this screen.
		        GoogleAnalytics.getInstance(this).reportActivityStart(this);
		    }

		    @Override
		    protected void onStop() {
		        super.onStop();
		        GoogleAnalytics.getInstance(this).reportActivityStop(this);
		    }
}
