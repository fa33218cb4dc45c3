/*
 * Lets the user add a drug allergy and returns the caller's allergy list with the new entry
 * appended. onCreate reads the existing list and the allergen and reaction suggestion lists from
 * the intent. It then wires two autocomplete fields that record a picked suggestion's id (typing
 * clears it), a severity spinner, and a date field that opens a date picker. onSaveButtonClick
 * validates the text fields and sends an XML request on a worker thread. When the response's
 * FunctionStatus is "1", it stores the returned TransactionID on the entry, sets RESULT_OK with
 * the list and finishes. Analytics screen and activity start/stop reports bracket the screen's
 * life.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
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
 * Registered as the click listener of the date text field only, so onClick needs no check of which
 * view was clicked.
 */
public class DrugAllerrgyActivity extends Activity implements
		View.OnClickListener {
	
	/**
	 * Single entry filled in by onSaveButtonClick and appended to DrugAllergyList only when the
	 * server reports success.
	 */
	DrugAllergy detail= new DrugAllergy();
	
	String sContactNo;
	
	String sName;
	String sPolicyNo;
	
	
	 ProgressDialog _oProgressDialog_mainActivity;
	
	 ServiceCall asyncTask= new ServiceCall();
	
	 /**
	  * Replaced in onCreate by the list from the intent; the same list, with the saved entry
	  * added, is handed back in the result.
	  */
	 ArrayList<DrugAllergy> DrugAllergyList=new ArrayList<DrugAllergy>();
	 String  sdiagnosedby,scomment,sStatus;
	
	 // Declaring DrugAllergy Activity Button Elements
	    
	    Spinner allergy_name_spinner;
	    AutoCompleteTextView reaction_name;
	    Spinner since_days_spinner;
	    Spinner severity_spinner;
	    
	    // XML variable
	    ArrayList<XmlLookup> ReactionNameArray=new ArrayList<XmlLookup>();
	    ArrayList<XmlLookup> AllergyNameArray=new ArrayList<XmlLookup>();
	    String AuthenticationKey;
    	String Card_Number;
    	/**
    	 * Date holds the picked date as year-month-day for the request and Date_DD holds it as day
    	 * / month / year for the entry; both are written only by datePickerListener.
    	 */
    	String  Date,sseverity;
    	String Severity;
    	/**
    	 * Sent unchanged as the AppropDateBox attribute of every request.
    	 */
    	String AppropDateBox="1";
    	String Date_DD="";
    	
    int since_days;
    	
    	/**
    	 * Initial date for the picker, taken from the current date in onCreate.
    	 */
    	private int year;
		private int month;
		private int day;
		private Calendar cal;
		    
		
		EditText since_days_text;
		AutoCompleteTextView textView;
		List<Lookup> allerygyist;
		
		/**
		 * Each *_fk field holds the id of a picked suggestion, or 0 when the field's text was
		 * typed or edited after the pick; the matching *_text field is filled with the typed text
		 * at save time only when the id is 0.
		 */
		int sel_allergy_fk;
		String  sel_allergy_text="";
		
		int sel_reaction_fk;
		String  sel_reaction_text="";
		
		/**
		 * Severity id 1 to 4 from the spinner; 0 only if the spinner reports no selection.
		 */
		int sel_severity_fk;		
		
	     private AwesomeValidation mAwesomeValidation;	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_allergy);
        
   	    // Reports a screen view named after this class's fully qualified name to the application's
   	    // analytics tracker.
   	    Tracker t = ((MyHoDoApp) DrugAllerrgyActivity.this.getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
         t.setScreenName(DrugAllerrgyActivity.this.getClass().getName());
         t.send(new HitBuilders.AppViewBuilder().build());   
	
         // The starting intent must carry DrugAllergyList, ReactionNameArray and AllergyNameArray
         // as serialized ArrayLists; the casts assume those element types, and the two name lists
         // are iterated below.
         DrugAllergyList=(ArrayList<DrugAllergy>)getIntent().getSerializableExtra("DrugAllergyList");
   	   
         ReactionNameArray=(ArrayList<XmlLookup>)getIntent().getSerializableExtra("ReactionNameArray");
         
        AllergyNameArray=(ArrayList<XmlLookup>)getIntent().getSerializableExtra("AllergyNameArray");
        
        // Spinner Drop down elements
 	          // since Spinner Element
      	ArrayList<XmlLookup> sinceDays = Utils.getTimeAgoInSpinner();
      	  List<Lookup> sinceDayslist = new ArrayList<Lookup>();
      	  for (int i=0 ; i< sinceDays.size(); i++){
  	  			XmlLookup value = sinceDays.get(i);
  	  			sinceDayslist.add(new Lookup(value.getText(), value.getId()));
  	  	    }

        
        since_days_text = (EditText) findViewById(R.id.since_days_text);
        
        // Captures today's date once; the picker opens on it.
        cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
        
        // Tapping the date field opens the picker through onClick.
        since_days_text.setOnClickListener(this);
        
        // Show the Up button in the action bar.
    	ActionBar actionBar = getActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	actionBar.setTitle("Drug Allergy");
    	 // actionbar logo
        Utils.setIcon(actionBar,DrugAllerrgyActivity.this); 
        
        
        
        // allergy name suggestions
		 allerygyist = new ArrayList<Lookup>();
		 // Each XmlLookup is copied into a Lookup of its text and id, so the adapter can show the
		 // text and hand back the id on a pick.
		 for (int i=0 ; i< AllergyNameArray.size(); i++){
 			XmlLookup value = AllergyNameArray.get(i);
 			allerygyist.add(new Lookup(value.getText(), value.getId()));
 	  }

            
        ArrayAdapter<Lookup> adapter = new ArrayAdapter<Lookup>(this,android.R.layout.simple_dropdown_item_1line, allerygyist);
					                   
        textView = (AutoCompleteTextView)
                findViewById(R.id.allergy_name);
        
        textView.setThreshold(1); //will start working from first character
        textView.setAdapter(adapter);
       
        // Picking a suggestion stores its numeric id and text; Integer.parseInt throws if the id
        // is not a number.
        textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               
            	
                Lookup s = (Lookup) parent.getItemAtPosition(position);
                sel_allergy_fk= Integer.parseInt(s.id);
                sel_allergy_text=s.text;

            }
        });
        
        // Any edit of the text resets the selected id to 0, so after typing, the save sends the
        // text as a new allergen instead of the id of an earlier pick.
        textView.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
            	sel_allergy_fk=0;

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        
     // reaction name suggestions
		List<Lookup> reactionlist = new ArrayList<Lookup>();
		 for (int i=0 ; i< ReactionNameArray.size(); i++){
			XmlLookup value = ReactionNameArray.get(i);
			reactionlist.add(new Lookup(value.getText(), value.getId()));
	  }

         
           ArrayAdapter<Lookup> adapter1 = new ArrayAdapter<Lookup>(this,android.R.layout.simple_dropdown_item_1line, reactionlist);
				                   
            reaction_name = (AutoCompleteTextView)
                    findViewById(R.id.reaction_name);
            
            reaction_name.setThreshold(1); //will start working from first character
            reaction_name.setAdapter(adapter1);
           
            // Same id-tracking scheme as the allergen field: a pick sets sel_reaction_fk, and any
            // later edit clears it.
            reaction_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	
                    Lookup s = (Lookup) parent.getItemAtPosition(position);
                    sel_reaction_fk= Integer.parseInt(s.id);
                    sel_reaction_text=s.text;

                }
            });
            
            reaction_name.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                	
                	sel_reaction_fk=0;

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            });                     
            
            
             // Spinner Drop down elements
        	List<Lookup> statuslist = new ArrayList<Lookup>();
        	// Severity ids are fixed here as 1 to 4 and sent as the Severity attribute; the
        	// trailing spaces are only part of the displayed labels.
        	statuslist.add(new Lookup("Mild ", "1"));
        	statuslist.add(new Lookup("Moderate ", "2"));
        	statuslist.add(new Lookup("Severe  ", "3"));
        	statuslist.add(new Lookup("N/A ", "4"));
        	
        	severity_spinner = (Spinner) findViewById(R.id.severity_spinner);
     	  		
        	ArrayAdapter<Lookup> dataAdapter1 = new ArrayAdapter<Lookup>(this,android.R.layout.simple_spinner_item, statuslist);
     	  		dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
     	  		severity_spinner.setAdapter(dataAdapter1);
     	  		// A spinner reports its initial selection after layout, so sel_severity_fk is
     	  		// normally 1 ("Mild") even if the user never opens it.
     	  		severity_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
     	  		{
     	  			  public void onItemSelected(AdapterView<?> parentView,android.view.View selectedItemView, int position, long id) 
     	  			  {
     	  				Lookup s = (Lookup) parentView.getItemAtPosition(position);
     	  				sel_severity_fk=Integer.parseInt(s.id);
     	  			  }
     	  			  public void onNothingSelected(AdapterView<?> parentView)
     	  			  {
     	  				sel_severity_fk=0;
     	  			  }
     	  			
     	  		});
        
    }
    
    
    /**
     * Cancel and close Activity 
     * parmas(view)
     * Return void
     */
    public void onCancelButtonClick(View v)
    {
    	// Finishes without setting a result, so the caller sees RESULT_CANCELED.
    	finish();
    }
    
    /**
     * Validates, copies the form into detail and, if an allergen and a reaction are present,
     * starts the request on a worker thread. It returns at once, and the outcome is handled by
     * that thread.
     */
    public void onSaveButtonClick(View v)
    {
    	  // for awesome validation
 		mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
 	    // Both autocomplete fields must match the pattern held in the valid_alpha_only string;
 	    // with the BASIC style, a failing field shows its own message.
 	    mAwesomeValidation.addValidation(this, R.id.allergy_name, getString(R.string.valid_alpha_only), R.string.validation_allergy_name); 
 	    mAwesomeValidation.addValidation(this, R.id.reaction_name, getString(R.string.valid_alpha_only), R.string.validation_reaction_name);
	 	 	    
	 	    
 		// Clear previously shown validation errors
 	    if(mAwesomeValidation!=null){mAwesomeValidation.clear();}   
      			   		
		// validate() marks every failing field, and nothing below runs unless both pass.
		Boolean validation_status= mAwesomeValidation.validate();
		
 		if (validation_status){
        
        //Getting all field values
    	
    	EditText diagnosedby=(EditText) findViewById(R.id.diagnosedby);
    	EditText comment=(EditText) findViewById(R.id.comment);
        
    	 sdiagnosedby=diagnosedby.getText().toString();
    	 scomment=comment.getText().toString();
        
        // entry returned to the calling activity
        
        detail.setAllergenName(textView.getText().toString());
        detail.setARL_Reaction(reaction_name.getText().toString());
        detail.setPAD_Comment(scomment);
        detail.setPAD_Severity(String.valueOf(sel_severity_fk));
        detail.setDateIdentified(Date_DD);
        
        	
        	// Example: picking the suggestion with id "7" leaves fk at 7 and sends Allergen='7'
        	// with an empty NewAllergen. Typing "Dust" without picking leaves fk at 0 and sends
        	// Allergen='0' with NewAllergen='Dust', which is also stored as the entry's name.
        	if(sel_allergy_fk>0){sel_allergy_text="";}
        	else{sel_allergy_text=textView.getText().toString(); detail.setAllergenName(sel_allergy_text);}
        	
        	if(sel_reaction_fk>0){sel_reaction_text="";}
        	else{sel_reaction_text=reaction_name.getText().toString(); detail.setARL_Reaction(sel_reaction_text);}
        	
        // A second check after validation, catching a field that is empty while no suggestion id
        // is set.
        if(sel_allergy_text.equals("") && sel_allergy_fk==0){Toast.makeText(DrugAllerrgyActivity.this, getString(R.string.validation_allergy_name), Toast.LENGTH_SHORT).show();}
        else if (sel_reaction_text.equals("") && sel_reaction_fk==0){Toast.makeText(DrugAllerrgyActivity.this, getString(R.string.validation_reaction_name), Toast.LENGTH_SHORT).show();}
        else
        {
        	since_days *= -1;
        try
    	{
    		 // Both values come from shared preferences; the key goes into the Request element and
    		 // the card number into DrugData.
    		 AuthenticationKey= Utils.getSharedPeference(DrugAllerrgyActivity.this,"AuthenticationKey");
    		 Card_Number = Utils.getSharedPeference(DrugAllerrgyActivity.this,"HODO_ID");
      		// Show progress dialog
        	 _oProgressDialog_mainActivity = new ProgressDialog(DrugAllerrgyActivity.this);
        	 _oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
        	 _oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	 // Not cancelable, so the user cannot leave the form mid-request; it is dismissed on
        	 // success, on exception, or by the check after the try block.
        	 _oProgressDialog_mainActivity.setCancelable(false);
       		 _oProgressDialog_mainActivity.show(); 
       		 
    		
    		  // The network call blocks, so it runs on a plain thread; UI work such as toasts is
    		  // posted back with runOnUiThread.
    		  Thread thread = new Thread(new Runnable(){
    	            @Override
    	            public void run()
    	            {
    	            	try{
    	            		
    	            		   String _Soap="<?xml version=\"1.0\"?>";
       	        			   // The request is built by string concatenation: ids, card number
       	        			   // and date are inserted as they are, and only the free-text values
       	        			   // are escaped.
       	        			   _Soap=_Soap+"<Request  RequestID=\"128\" AuthenticationKey='"+AuthenticationKey+"'>";
       	        			   _Soap=_Soap+"<Params>";
       	        			   // user-entered values are escaped for the XML attributes
       	        			   _Soap=_Soap+"<DrugData Allergen = '"+sel_allergy_fk+"' Card_number = '"+Card_Number+"' NewAllergen = '"+TextUtils.htmlEncode(sel_allergy_text)+"' Diagnosed_by = '"+TextUtils.htmlEncode(sdiagnosedby)+"' Date = '"+Date+"' AppropDateBox = '"+AppropDateBox+"' Reaction = '"+sel_reaction_fk+"' Add_reaction = '"+TextUtils.htmlEncode(sel_reaction_text)+"' Comment = '"+TextUtils.htmlEncode(scomment)+"' Severity = '"+sel_severity_fk+"' />";
       	        			  					   
       	        			   _Soap=_Soap+"</Params>";
       	        			   _Soap=_Soap+"</Request>";
       	        			   
       	        			   
       	         	    	  // doInBackground is called directly, so the post runs synchronously
       	         	    	  // on this worker thread and returns the response text.
       	         	    	  String decodedtext= asyncTask.doInBackground(_Soap, "https://service.example/webservices/index.php/emr/execute/");
       		     		      
       		     		    Utils.xmlParse(decodedtext, "Response", "Message");
       		     		    // Only FunctionStatus decides the outcome: "1" is success, and any
       		     		    // other value shows the failure toast.
       		     		    String FunctionStatus= Utils.xmlParse(decodedtext, "Response", "FunctionStatus");
       		     		    String TransactionID= Utils.xmlParse(decodedtext, "Response", "TransactionID");
       		     		    
       		     		    // check response
       		     		    if(FunctionStatus.equals("1")){
       		     		    	
       		     		       	 // The server's TransactionID becomes the entry's primary key, so
       		     		       	 // the caller can identify it later.
       		     		       	 detail.setPAD_ID_PK(TransactionID);
       	    	    		   	DrugAllergyList.add(detail);
       	    	    		   	Intent data = new Intent();
       	    	    	        // The caller receives the whole list, not just the new entry.
       	    	    	        data.putExtra("DrugAllergyList", DrugAllergyList);
       	    	    	      // Activity finished ok, return the data
       	    	    	        setResult(RESULT_OK, data);
       		     		    	
       		     		    	
       	                	    //to close progress dialoge
       	                	    _oProgressDialog_mainActivity.dismiss();
       	                	   
       	                	    //delete from home feed table 11 
       	                	    Utils.deleteHomeFeedTable(11, DrugAllerrgyActivity.this);
       		     		    
       	                	    // Finishing only on success leaves the form open for another
       	                	    // attempt after a failure.
       	                	    finish();}
       		     		    else{
       		     		    	runOnUiThread(new Runnable() {
       		     		    		public void run() {
       		     		    			Toast.makeText(DrugAllerrgyActivity.this, "Transaction failed ", Toast.LENGTH_SHORT).show();
       		     		    		}
       		     		    	});
       		     		    }
    	            				 
    	            	}catch (final Exception e) {
    	            		// An exception from building, sending or parsing lands here;
    	            		// Utils.Exception then reports it on the UI thread.
    	            		_oProgressDialog_mainActivity.dismiss();
    	            		runOnUiThread(new Runnable() { 
    	            	        public void run() { 
    	            	        	
    	            	        	Context con= getApplicationContext();
    	            	        	Utils.Exception(con);
    	                    	    
    	            	        } 
    	            	    }); 
    	            		
    	            		
    	            		}
    	            	 // Runs after either branch, so the failure path, which does not dismiss
    	            	 // the dialog, still closes it.
    	            	 if (_oProgressDialog_mainActivity.isShowing()){_oProgressDialog_mainActivity.dismiss();}
    	   		 
    	            	
    	                }  
    	            });
    	            thread.start();		
    		 
    	    	}catch(Exception E)
    	    	{
    	    		// Catches failures while reading preferences or showing the dialog on the UI
    	    		// thread, before any request is sent.
    	    		Toast.makeText(DrugAllerrgyActivity.this, "Transaction failed "+ E.getMessage()  , Toast.LENGTH_SHORT).show();
    	    	}		 
    		 
    		 }
        }	
    }
    
    /**
     * Date Picker Dialog code on click
     * parmas(view)
     * Return void
     */
    
    @Override
	public void onClick(View v) {
		
		// Managed dialog id 0: Activity creates it through onCreateDialog on first use and reuses
		// the same picker afterwards.
		showDialog(0);
	}
    /**
     * Creates the Date Picker dialog
     * parmas(id)
     * Return Dialog
     */
	
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// Starts from the date captured in onCreate.
		return new DatePickerDialog(this,datePickerListener,year, month, day);
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			// The picker's month is 0-based, hence +1. For day 5, month index 2 and year Y, the
			// field shows "5 / 3 / Y", Date_DD stores the same text, and Date becomes "Y-3-5" for
			// the request.
			since_days_text.setText(new StringBuilder().append(selectedDay).append(" / ").append(selectedMonth + 1).append(" / ").append(selectedYear));
			Date_DD=new StringBuilder().append(selectedDay).append(" / ").append(selectedMonth + 1).append(" / ").append(selectedYear).toString();
			Date=new StringBuilder().append(selectedYear).append("-").append(selectedMonth + 1).append("-").append(selectedDay).toString();
		}
	};

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Only the Up button is handled here; other items get the default handling.
    	switch (item.getItemId())
    	{
    		case android.R.id.home:
    		    // This is called when the Home (Up) button is pressed
    		    // in the Action Bar.
    		    Intent upIntent = new Intent(this, MainAppActivity.class);
    		    // Both branches finish; when this screen is outside the app's task,
    		    // MainAppActivity is first started with a synthesized back stack.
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
    @Override
	protected void onStart() {
	    super.onStart();
	    // Start and stop reports are paired in onStart and onStop so analytics sees the time this
	    // activity is visible.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
    		
    

}
