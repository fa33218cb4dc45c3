/*
 * Shows the medication list for the state ID passed in the launching intent and lets the user open
 * an entry screen to change it. callGetMedications sends an XML request, turns the reply into
 * Prescription objects and frequency and dose-unit lookups, and rewrites a local SQLite table with
 * the same rows. The activity, its list adapter and both entry-screen launches all share
 * PrescriptionList and the two lookup lists. onCreate runs the first load before the adapter
 * exists, so that list first appears when setAdapter is called. Pull-to-refresh repeats the load
 * with refresh set to 1.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dexetra.pulltorefresh.CustomProgressBar;
import com.dexetra.pulltorefresh.PullToRefreshListView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.Lookup;
import com.alteto.blueline.objects.Prescription;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PrescriptionActivity extends Activity{

	
	String AuthenticationKey,Date,Card_Number,Screen;
	private int year;
	private int month;
	private int day;
	private Calendar cal;

	int since_days;
	String scomment,sdiagnosedby,sName,sPolicyNo,sseverity,sStatus,sContactNo,Severity;
	String _oAuthenticationKey, _oHodoID, _oSoap, _oDecodedtext, _oPostURL;
	
	ProgressDialog _oProgressDialog_mainActivity;
 	ServiceCall asyncTask=new ServiceCall();	
 	String sel_reaction_text,sel_allergy_text;
 	int sel_reaction_fk, sel_status_fk,sel_allergy_fk;

 	EditText DateIdentified;
 	Spinner allergy_name_spinner, problem_status, since_days_spinner;
 	AutoCompleteTextView reaction_name, textView;
 	List<Lookup> allerygyist;
 	 
 	ArrayList<Prescription> PrescriptionList = new ArrayList<Prescription>();
 	ArrayList<XmlLookup> ProblemStatusArray = new ArrayList<XmlLookup>();
 	ArrayList<XmlLookup> AllergyNameArray = new ArrayList<XmlLookup>();
	Adapter adapter;	
	

	/**
	 * These ten lists are filled from the reply, one list per MedicationDetails field. The loop in
	 * callGetMedications reads row i at the same index i in every list.
	 */
	ArrayList<String> PNRM_ID_PK = new ArrayList<String>();
	ArrayList<String> PNRM_DrugID_FK = new ArrayList<String>();
	ArrayList<String> PNRM_MedicationID_FK = new ArrayList<String>();
	ArrayList<String> PNRM_DrugName = new ArrayList<String>();
	ArrayList<String> PNRM_FreqName = new ArrayList<String>();
	ArrayList<String> PNRM_DoseUnitName = new ArrayList<String>();
	ArrayList<String> PNRM_Quantity = new ArrayList<String>();
	ArrayList<String> Physician_Name = new ArrayList<String>();
	ArrayList<String> PNRM_DoseUnit = new ArrayList<String>();
	ArrayList<String> PNRM_Frequency = new ArrayList<String>();

	/**
	 * The state ID comes from the intent, with 0 as the default. It goes into the request's
	 * MedicationDetails element and is passed on to the entry screen.
	 */
	int StateID = 0;
	/**
	 * This empty list is replaced in onCreate by the intent extra of the same name, and refilled
	 * by each successful load.
	 */
	ArrayList<XmlLookup> MedicationUnitArray = new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> FrequencyArray = new ArrayList<XmlLookup>();
	
 		
	@Override
  	protected void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		setContentView(R.layout.activity_prescription_view);
  		
  		Tracker mTracker = ((MyHoDoApp)this.getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		mTracker.setScreenName(PrescriptionActivity.class.getName());
		mTracker.send(new HitBuilders.AppViewBuilder().build());
  		
  		// The lookup arrays passed in here only fill the gap until callGetMedications clears and
  		// rebuilds them from the reply.
  		StateID = getIntent().getIntExtra("StateID", 0);
  		Screen = getIntent().getStringExtra("ProblemName");
  		MedicationUnitArray = (ArrayList<XmlLookup>) getIntent().getSerializableExtra("MedicationUnitArray");
  		FrequencyArray = (ArrayList<XmlLookup>) getIntent().getSerializableExtra("FrequencyArray");
  		// Without a ProblemName extra, the action bar title falls back to "Prescription".
  		if(Screen == null)
  			Screen = "Prescription";
  		
 		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(Screen);
		Utils.setIcon(actionBar, PrescriptionActivity.this);
  		
		// The load finishes before the next line runs, so the list, the table and the lookups are
		// already filled when the views below are wired up.
		callGetMedications(0);

		
		ImageButton editbutton = (ImageButton)findViewById(R.id.editbutton);
		editbutton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
	                // Both this button and the floating action button start the same entry screen
	                // with the same extras. The current list and lookups go along, and DRUG_ENTRY
	                // tags the result for onActivityResult.
	                Intent i = new Intent(PrescriptionActivity.this,PrescriptionEntryActivity.class);
	                i.putExtra("PrescriptionList",PrescriptionList);
	                i.putExtra("MedicationUnitArray",MedicationUnitArray);
	                i.putExtra("FrequencyArray",FrequencyArray);
	                i.putExtra("index",-1);
	                i.putExtra("StateID",StateID);
	                i.putExtra("Screen",Screen);
	                
	                startActivityForResult(i,DRUG_ENTRY);
				}
		});
		
		ActionButton actionButton = (ActionButton) findViewById(R.id.fab_activity_action_button);
	    actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(PrescriptionActivity.this,PrescriptionEntryActivity.class);
                i.putExtra("PrescriptionList",PrescriptionList);
                i.putExtra("MedicationUnitArray",MedicationUnitArray);
                i.putExtra("FrequencyArray",FrequencyArray);
                i.putExtra("index",-1);
                i.putExtra("StateID",StateID);
                i.putExtra("Screen",Screen);
                
                startActivityForResult(i,DRUG_ENTRY);
			}
		});
		
		
		// getView inflates rows through layoutInflater, so it must be set before the adapter is
		// attached.
		layoutInflater = LayoutInflater.from(this);
		final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		adapter = new Adapter();
		listView.setEmptyView(findViewById(R.id.empty_list_item));
		
		listView.setAdapter(adapter);
		
		// The screen width in pixels is passed as the pull limit, which the onPullStarted log
		// shows.
		final int width = getResources().getDisplayMetrics().widthPixels;
		Log.d("Scroll", "width: "+width);
		listView.setPullToRefresh(width, new PullToRefreshListView.PullToRefresh() {
			
			@Override
			public void onRefresh() {
				Log.d("Scroll", "onRefresh");
				// A refresh passes 1, so callGetMedications also schedules the delayed stop of the
				// progress bar and of the refresh state.
				callGetMedications(1);

			}
			
			@Override
			public void onPullStarted() {
				Log.d("Scroll", "onPullStarted, limit: "+width);
			}
			
			@Override
			public void onPull(int progress) {
				Log.d("Scroll", "onPull: "+progress);
				CustomProgressBar pb = (CustomProgressBar) findViewById(R.id.pb);
				// The progress bar follows the pull distance reported by the list view. onCancel
				// sets it back to 0.
				pb.setProgress(progress);
			}
			
			@Override
			public void onCancel() {
				Log.d("Scroll", "onCancel: ");
				CustomProgressBar pb = (CustomProgressBar) findViewById(R.id.pb);
				pb.setProgress(0);
			}
		});
		
	
	}

	int index=0;
	/**
	 * This request code is the only one onActivityResult acts on. Results with any other code, or
	 * with a result other than RESULT_OK, leave the list unchanged.
	 */
	int DRUG_ENTRY = 25; 
	
	LayoutInflater layoutInflater; 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == DRUG_ENTRY) {

				// The list the entry screen returns replaces the field outright. The adapter reads
				// PrescriptionList on every call, so notifying it is enough to show the new rows.
				// The local table is not rewritten here.
				PrescriptionList = (ArrayList<Prescription>) data.getSerializableExtra("PrescriptionList");
				System.out.println("aded PrescriptionList : "+PrescriptionList.toString() + ","+PrescriptionList.size());
				if (PrescriptionList == null || adapter == null)
					return;
				
				adapter.notifyDataSetChanged();

			}

		}

	}
	
	String AppropDateBox = "1";
	SQLiteDatabase db;
	/**
	 * A refresh value of 1 means a pull-to-refresh called this method. Any other value only loads
	 * the data.
	 */
	public void callGetMedications(int refresh){

		// The authentication key and user ID are read from shared preferences on every call, so a
		// changed login takes effect on the next load.
		_oAuthenticationKey = Utils.getSharedPeference(this, "AuthenticationKey");
		_oHodoID = Utils.getSharedPeference(this, "HODO_ID");
		
		
		// The request is built by string concatenation. The key and StateID go into single-quoted
		// attributes, and the Lookup element asks for the frequency and dose-unit lists to come
		// back in the same reply.
		_oSoap = "<?xml version=\"1.0\"?>"; 
		_oSoap =_oSoap+ "<Request  RequestID=\"417\" AuthenticationKey='"
		+_oAuthenticationKey+"'>";
	 	_oSoap =_oSoap+ "<Params>";
	 	_oSoap =_oSoap+ "<MedicationDetails StateID ='"+StateID+"'  />";
	 	_oSoap =_oSoap+ "<Lookup Name = 'MobileDesk' />";
	 	_oSoap =_oSoap+ "</Params>";
	 	_oSoap =_oSoap+ "</Request>";
	 	

   		 if (_oSoap != ""){
   			 
   			try{
 				  _oPostURL = "https://emr-service.example/webservices/index.php/emr/execute/"; 
 					   				  
 				  // doInBackground is called directly rather than through execute, so the reply
 				  // text is in hand when the parsing below starts.
 				  _oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);
 						
 					   PNRM_ID_PK = Utils.getText(_oDecodedtext, "MedicationDetails", "PNRM_ID_PK");
 					   PNRM_DrugID_FK  = Utils.getText(_oDecodedtext, "MedicationDetails", "PNRM_DrugID_FK");
 					   PNRM_MedicationID_FK  = Utils.getText(_oDecodedtext, "MedicationDetails", "PNRM_MedicationID_FK");
 					   PNRM_DrugName  = Utils.getText(_oDecodedtext, "MedicationDetails", "PNRM_DrugName");
 					   PNRM_FreqName  = Utils.getText(_oDecodedtext, "MedicationDetails", "PNRM_FreqName");
 					   PNRM_DoseUnitName  = Utils.getText(_oDecodedtext, "MedicationDetails", "PNRM_DoseUnitName");
 					   PNRM_Quantity  = Utils.getText(_oDecodedtext, "MedicationDetails", "PNRM_Quantity");
 					   Physician_Name  = Utils.getText(_oDecodedtext, "MedicationDetails", "Physician_Name");
 					   PNRM_DoseUnit  = Utils.getText(_oDecodedtext, "MedicationDetails", "PNRM_DoseUnit");
 					   PNRM_Frequency  = Utils.getText(_oDecodedtext, "MedicationDetails", "PNRM_Frequency");
 					
 					
 					
 					ArrayList<String> _arrayFrequency_lookup = new ArrayList<String>();
 		 	   		ArrayList<String> _arrayFrequency_lookupID = new ArrayList<String>();
 		 	   		
 		 	   		ArrayList<String> _arrayMedicationUnit_lookup = new ArrayList<String>();
 		 	   		ArrayList<String> _arrayMedicationUnit_lookupID = new ArrayList<String>();
 		 	   		
 		 			// The texts and the IDs of each lookup arrive as two separate lists. They are
 		 			// paired by index further down.
 		 			_arrayFrequency_lookup = Utils.getLOOKUPDATA(_oDecodedtext, "Frequency", "Item", "Text");
 		 			_arrayFrequency_lookupID = Utils.getLOOKUPDATA(_oDecodedtext, "Frequency", "Item", "ID");
 		 			
 		 			_arrayMedicationUnit_lookup = Utils.getLOOKUPDATA(_oDecodedtext, "MedicationUnit", "Item", "Text");
 		 			_arrayMedicationUnit_lookupID = Utils.getLOOKUPDATA(_oDecodedtext, "MedicationUnit", "Item", "ID");
 		 			
 		 			
 		 			db = openOrCreateDatabase(getString(R.string.db_name), MODE_PRIVATE, null);
 		 			
 		 			
 		 			// The table is created only on the first run. Every column accepts null, and
 		 			// sync defaults to 1.
 		 			db.execSQL("CREATE TABLE IF NOT EXISTS prescription" +
 							"(PNRM_ID_PK bigint NULL," +
 							"PNRM_DrugID_FK bigint NULL,"+
 							"PNRM_MedicationID_FK bigint null,"+
 							"PNRM_DrugName varchar(100) null,"+
 							"PNRM_Frequency varchar(10) null,"+
 							"PNRM_FreqName varchar(100) null,"+
 							"PNRM_DoseUnit varchar(10) null,"+
 							"PNRM_DoseUnitName varchar(100) null,"+
 							"PNRM_Quantity varchar(20) null,"+
 							"Physician_Name varchar(60) null,"+
 							"sync smallint null default 1 "+
 							" )");
 		 			
 		 			
 		 			// Rows from the last load are deleted before the new ones are inserted, so the
 		 			// table holds only the latest reply. The in-memory list is cleared in the same
 		 			// way.
 		 			db.execSQL("delete from prescription");
 		 			
 		 			PrescriptionList.clear();
 		 			// PNRM_ID_PK sets the row count, so every other field list must be at least
 		 			// that long. A shorter list throws, and the catch below handles the exception.
 		 			// The rows inserted up to that point stay in the table.
 		 			for(int i=0;i<PNRM_ID_PK.size();i++){
 		 				
 		 				Prescription pDetail = new Prescription();
 		 				
 		 				pDetail.setPhysician_Name(Physician_Name.get(i));
 		 				pDetail.setPNRM_DoseUnitName(PNRM_DoseUnitName.get(i));
 		 				pDetail.setPNRM_DrugID_FK(PNRM_DrugID_FK.get(i));
 		 				pDetail.setPNRM_DrugName(PNRM_DrugName.get(i));
 		 				pDetail.setPNRM_FreqName(PNRM_FreqName.get(i));
 		 				pDetail.setPNRM_ID_PK(PNRM_ID_PK.get(i));
 		 				pDetail.setPNRM_MedicationID_FK(PNRM_MedicationID_FK.get(i));
 		 				pDetail.setPNRM_Quantity(PNRM_Quantity.get(i));
 		 				pDetail.setPNRM_DoseUnit(PNRM_DoseUnit.get(i));
 		 				pDetail.setPNRM_Frequency(PNRM_Frequency.get(i));
 		 				
 		 				 // Bound parameters carry the values, and sync is always written as 1. If
 		 				 // the reply has two medications, two rows with sync 1 are inserted.
 		 				 String strSQL = "insert into prescription (PNRM_ID_PK,PNRM_DrugID_FK,PNRM_MedicationID_FK,PNRM_DrugName,PNRM_Frequency," +
	 		 			    		 "PNRM_FreqName,PNRM_DoseUnit,PNRM_DoseUnitName,PNRM_Quantity,Physician_Name,sync) " +
	 		 			    		 "values(?,?,?,?,?,?,?,?,?,?,1) "; 
 		 			    	 
 		 			    	 db.execSQL(strSQL, new Object[]{PNRM_ID_PK.get(i), PNRM_DrugID_FK.get(i), PNRM_MedicationID_FK.get(i),
 		 			    			 PNRM_DrugName.get(i), PNRM_Frequency.get(i), PNRM_FreqName.get(i), PNRM_DoseUnit.get(i),
 		 			    			 PNRM_DoseUnitName.get(i), PNRM_Quantity.get(i), Physician_Name.get(i)});
 		 			    	 
 		 				PrescriptionList.add(pDetail);
 		 				
 		 			}
 		 			
 		 			
 		 			// Text and ID lookup lists are paired by index, with the text list deciding
 		 			// how many items are read. They replace the lists of the last load or intent.
 		 			FrequencyArray.clear();
 		 			MedicationUnitArray.clear();
 		 			for(int i=0;i<_arrayFrequency_lookup.size();i++){
 		 				
 		 				XmlLookup pDetail = new XmlLookup();
 		 				
 		 				pDetail.setId(_arrayFrequency_lookupID.get(i));
 		 				pDetail.setText(_arrayFrequency_lookup.get(i));
 		 				
 		 				FrequencyArray.add(pDetail);
 		 				
 		 			}
 		 			
 		 			// The dose-unit lookup is built the same way as the frequency lookup. Its text
 		 			// list sets the count, and the ID at the same index is paired with each text.
 		 			for(int i=0;i<_arrayMedicationUnit_lookup.size();i++){
 		 				
 		 				XmlLookup pDetail = new XmlLookup();
 		 				
 		 				pDetail.setId(_arrayMedicationUnit_lookupID.get(i));
 		 				pDetail.setText(_arrayMedicationUnit_lookup.get(i));
 		 				
 		 				MedicationUnitArray.add(pDetail);
 		 				
 		 			}
 		 			
 		 			db.close();
 		 			// On the first load from onCreate the adapter is still null, so no notify
 		 			// happens. The data is shown once setAdapter runs.
 		 			if (adapter != null)
 		 				adapter.notifyDataSetChanged();
 					   					
 	   		}catch(Exception e){
 	   				// Any failure in the request, the parsing or the database work ends up here.
 	   				// The list keeps whatever was filled before the failure.
 	   				Context con = getApplicationContext();
 	   				Utils.Exception(con);
 	   		}
   		 	
 	// The data has already been reloaded by this point. The spinner and the refresh state are
 	// cleared 5000 ms later, whether or not the load succeeded.
 	if (refresh==1) {
 		
 		Handler handler = new Handler();
 		handler.postDelayed(new Runnable() {
 			 public void run() { // waiting for loading
 				 CustomProgressBar pb = (CustomProgressBar) findViewById(R.id.pb);
 				 pb.stopLoading();
 			  PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
 			  listView.setRefreshDone();
 			  
 			 } 
 			}, 5000);
 	}
 	
		}
		
	}

		

	/**
	 * Ends the activity without returning a result.
	 */
	public void onCancelButtonClick(View v) {
		finish();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Stops the pull-to-refresh indicator at once, taking the same steps as the delayed runnable
	 * in callGetMedications.
	 */
	public void stopLoading(View view) {
		Log.d(MainAppActivity.class.getName(), "Stop Loading");
		CustomProgressBar pb = (CustomProgressBar) findViewById(R.id.pb);
		pb.stopLoading();
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView.setRefreshDone();
	}
	
	
	/**
	 * The row count is read from PrescriptionList each time, so replacing or refilling that field,
	 * followed by a notify, updates the list.
	 */
	class Adapter extends BaseAdapter{


		@Override
		public int getCount() {
			return PrescriptionList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are reached by position through PrescriptionList, not through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
		    	// A recycled row view is reused and only its text is overwritten, so each field is
		    	// set on every call.
		    	if (convertView == null)
		    		convertView = layoutInflater.inflate(R.layout.prescription_inflate, null, false);
		    	
		    	TextView drug_name = (TextView)convertView.findViewById(R.id.drug_name);
		    	TextView dosage = (TextView)convertView.findViewById(R.id.dosage);
		    	
		    	Prescription det = PrescriptionList.get(position);
		    	drug_name.setText(det.getPNRM_DrugName());
		    	// The dosage line joins quantity, unit name and frequency name with spaces. For
		    	// example, "2", "tablet" and "twice daily" give "2 tablet twice daily".
		    	dosage.setText(det.getPNRM_Quantity()+" "+det.getPNRM_DoseUnitName()+" "+det.getPNRM_FreqName());
		    	
		    	return convertView;
		}
		
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The screen start and stop are reported to Google Analytics along with the activity
		// lifecycle, in addition to the screen view sent in onCreate.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		
		boolean val = false;

		switch (item.getItemId()) {
		// Up always goes to MainAppActivity. When this activity runs in another task, a new back
		// stack is built first. This activity finishes in both cases.
		case android.R.id.home:
				Intent upIntent = new Intent(this, MainAppActivity.class);
				if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
					// This activity is NOT part of this app's task, so create a
					// new task
					// when navigating up, with a synthesized back stack.
					TaskStackBuilder.from(this)
							// Add all of this activity's parents to the back
							// stack
							.addNextIntent(upIntent)
							// Navigate up to the closest parent
							.startActivities();
					finish();
				} else {
					// This activity is part of this app's task, so simply
					// navigate up to the logical parent activity.
					finish();
				}

				val = true;
					break;
		default:
			// Other menu items are passed to the framework, and its return value is passed back
			// unchanged.
			val = super.onOptionsItemSelected(item);
		}
		

		return val;

      }

}
