/*
 * Lets the user add a new health problem, or edit one passed in by list position, then saves it to
 * the remote service and mirrors the result locally. onCreate reads the problem list and lookup
 * arrays from the launching intent. For problem statuses it falls back to a cached SQLite lookup
 * table or to a service request, and it prefills the form when an index is given. Widget listeners
 * keep the chosen status id and the picked date in fields. onSaveButtonClick validates the form,
 * sends an XML request on a worker thread, then updates the local problems table, inserts a home
 * feed entry and opens CurrentPHRActivity. The index extra decides throughout whether requests,
 * list updates and SQL act as an insert or an update.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.Spinner;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.CC;
import com.alteto.blueline.objects.Lookup;
import com.alteto.blueline.objects.Problems;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MyPHRActivity extends Activity implements View.OnClickListener
{
	/**
	 * Record assembled by onSaveButtonClick from the form; after a successful save it replaces or
	 * joins ProblemsList and supplies the values written to SQLite and to the home feed entry.
	 */
	Problems detail = new Problems();
	ServiceCall asyncTask = new ServiceCall();
	ArrayList<Problems> ProblemsList = new ArrayList<Problems>();
	/**
	 * The problem being edited, taken from ProblemsList at index; for a new problem it stays a
	 * fresh Problems, whose id is still read when building the request and copied into detail.
	 */
	Problems problem = new Problems();
	ArrayList<XmlLookup> ProblemStatusArray = new ArrayList<XmlLookup>();

	ArrayList<XmlLookup> AllergyNameArray = new ArrayList<XmlLookup>();

	ArrayList<XmlLookup> FrequencyArray = new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> MedicationUnitArray = new ArrayList<XmlLookup>();
	
	 EditText DateIdentified;
	/**
	 * Onset date in year-month-day form without zero padding, set by the date picker or copied
	 * from the edited problem; sent as DateIdentified and stored as PPM_OnSetDate, and null until
	 * one of those sets it.
	 */
	String Date;
	private int day;
	private int month;
	private int year;
	private Calendar cal;
	
	 /**
	  * Home feed entry filled after a successful save, passed to Utils.insertCC and then handed to
	  * CurrentPHRActivity as the CC extra.
	  */
	 CC value=new CC();
	  
	 /**
	  * Position of the edited problem in ProblemsList, or -1 when adding; it picks request 412 or
	  * 413, list set or add, and SQL update or insert.
	  */
	 int index = 0;
	 
	 String sStatus;
	 
	 String sName;
	 
	 int since_days;
	 AutoCompleteTextView reaction_name;
	 List<Lookup> allerygyist ;
	 Spinner allergy_name_spinner;
	 Spinner since_days_spinner;
	 
	 AutoCompleteTextView textView;
	 int sel_allergy_fk ;
	 String sel_allergy_text;
	 String scomment;
	 
	 /**
	  * Status id sent to the service and stored; parsed from the chosen lookup id or from the
	  * edited problem, and 0 when the spinner reports nothing selected.
	  */
	 int sel_status_fk ;
	 String sel_status_text;
	 Spinner problem_status;
	 int sel_reaction_fk ;
	 String sContactNo;
	 
	 /**
	  * Spinner position whose id matches the edited problem's status; it stays 0, the first entry,
	  * when nothing matches.
	  */
	 int Selected_status = 0;
	 
	 String sPolicyNo;
	 
	String sseverity;String Severity;
	
	String sdiagnosedby;
	
	ProgressDialog  _oProgressDialog_mainActivity;
	String Card_Number;String AuthenticationKey;
	
	String AppropDateBox="1";
	SQLiteDatabase db;
	/**
	 * Sends a screen view hit to the app tracker before reading any intent data.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_phr);
		 Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
	        t.setScreenName(MyPHRActivity.class.getName());
	        t.send(new HitBuilders.AppViewBuilder().build());
	        
	       // Each extra may be absent, leaving the field null; only ProblemStatusArray gets a
	       // fallback below, and ProblemsList is null-checked before it is updated after a save.
	       ProblemsList=  (ArrayList<Problems>) getIntent().getSerializableExtra("ProblemsList"); //retrive data
	       ProblemStatusArray=  (ArrayList<XmlLookup>) getIntent().getSerializableExtra("ProblemStatusArray");  //retrive data
		   FrequencyArray=  (ArrayList<XmlLookup>) getIntent().getSerializableExtra("FrequencyArray");  //retrive data
	       MedicationUnitArray=  (ArrayList<XmlLookup>) getIntent().getSerializableExtra("MedicationUnitArray");
	       
	       if(ProblemStatusArray== null){
			try
			  {
				ProblemStatusArray= new ArrayList<XmlLookup>();
				// A missing table makes rawQuery throw; genLookupValues then appends into the
				// empty list created just above rather than replacing it.
				db=openOrCreateDatabase(getString(R.string.db_name), SQLiteDatabase.OPEN_READWRITE, null);
		  		String sql="select * from problem_status_lookup";
		  		
		  		Cursor c = db.rawQuery(sql, null);
		  		while(c.moveToNext())
		  		{
		  			XmlLookup value=new XmlLookup();
		  			
		  			value.setId(c.getString(c.getColumnIndex("ID_PK")));
		  			value.setText(c.getString(c.getColumnIndex("Text")));
		  			ProblemStatusArray.add(value);
		  		}
		  		db.close();
			} catch (Exception e) {
				// no cached lookup table yet, fetch the values from the service
				genLookupValues();
			}
		}
		   // -1 marks a new problem; any other value is a position in ProblemsList.
		   index=getIntent().getIntExtra("index",-1);
		  
		   textView = (AutoCompleteTextView) findViewById(R.id.DiagnosisName);
		    problem_status = (Spinner) findViewById(R.id.problem_status);
		   
		    EditText physician_name = (EditText) findViewById(R.id.physician_name);
		     DateIdentified = (EditText) findViewById(R.id.date);
		    
			 // A failure here, such as a null list or an out-of-range index, is swallowed and
			 // leaves problem as the fresh default object.
			 if(index!=-1){
				 try{
					 problem=ProblemsList.get(index);
				 }catch (Exception e) {
				}
			 }
		    
			    ActionBar actionBar = getActionBar();
			    
			    actionBar.setDisplayHomeAsUpEnabled(true);			    
			    actionBar.setTitle("PHR");
			    Utils.setIcon(actionBar, this);
			   
			    
			//date picker
			    cal = Calendar.getInstance();
				// The picker dialog opens on this date, captured once when the activity is
				// created.
				day =  cal.get(Calendar.DAY_OF_MONTH);
				month =  cal.get(Calendar.MONTH);
				year =  cal.get(Calendar.YEAR);
				
		        DateIdentified.setOnClickListener(this);
			 
			   
	 //AutoCompleteText
				    
				int i=0;
				// Each XmlLookup becomes a Lookup of text and id, the type the autocomplete lists
				// and hands back on selection.
				allerygyist = new ArrayList<Lookup>();
				for(i=0;i<AllergyNameArray.size();i++){
					XmlLookup value=AllergyNameArray.get(i);
					
					allerygyist.add(new Lookup(value.getText(),value.getId()));
				}
			 
				// Creating adapter for auto complete
				ArrayAdapter<Lookup> adapter = new ArrayAdapter<Lookup>(this,
				                android.R.layout.simple_dropdown_item_1line, allerygyist);
				
				// Suggestions appear after one typed character.
				textView.setThreshold(1);
				textView.setAdapter(adapter);
			 
				// Get the selected item from auto complete
				textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				        @Override
				        public void onItemClick(AdapterView<?> arg0, View arg1,
				                        int position, long arg3) {
				        	Lookup s=(Lookup)arg0.getItemAtPosition(position);
				                Toast.makeText(arg1.getContext(),"Selected: " +s.id, Toast.LENGTH_LONG).show();
				                
				            	// Picking a suggestion records its id and text; the id must be
				            	// numeric for parseInt to succeed.
				            	sel_allergy_fk=Integer.parseInt(s.id);
				            	sel_allergy_text=s.text;
				               
				        }
				 
				});
				
				textView.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Any edit, including the programmatic setText used when prefilling,
						// clears the picked id, so a picked id does not survive later typing.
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
			 
			 
	 // Problem Status
			     List<Lookup> ProblemStatusArrayList=new  ArrayList<Lookup>();
			     
			     // Builds spinner entries in lookup order and remembers the position and text of
			     // the entry whose id equals the edited problem's status; a comparison that throws
			     // is skipped and keeps the defaults.
			     if(ProblemStatusArray!=null){
				    for (i = 0; i < ProblemStatusArray.size(); i++) {
				    	
				    	XmlLookup value=ProblemStatusArray.get(i);
				    	ProblemStatusArrayList.add(new Lookup(value.getText(),value.getId()));
				    	try{
				    		if(problem.getPPM_ProblemStatus_FK().equals(value.getId())){
				    			Selected_status = i;
				    				sel_status_text=value.getText();
				    		}
				    	}catch (Exception e) {
						}
					}
			    }
				 
				// Creating adapter for spinner
				ArrayAdapter<Lookup> dataAdapter1 = new ArrayAdapter<Lookup>(this, android.R.layout.simple_spinner_item, ProblemStatusArrayList);
				 
				// Drop down layout style - list view with radio button
				dataAdapter1
				        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				 
				// attaching data adapter to spinner
				problem_status.setAdapter(dataAdapter1);
				
				 // Get the selected item from spinner
				problem_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				        @Override
				        public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
				                        int position, long id) {
				           // The spinner also reports its initial selection here, so sel_status_fk
				           // and sel_status_text hold the first entry's values for a new problem
				           // even if the user never opens the list.
				           Lookup s=(Lookup)parentView.getItemAtPosition(position);
				            	sel_status_fk=Integer.parseInt(s.id);
				            	sel_status_text=s.text;
				               
				        }
				 
				        @Override
				        public void onNothingSelected(AdapterView<?> parentView) {
				        	// Resets the status id to 0, which is then the value sent and stored.
				        	sel_status_fk=0;
				        }
				});
				
// set all data of the problem being edited
				
				 if(index!=-1){
					 // Prefills the form from the edited problem; the onset date is shown exactly
					 // as stored rather than in the picker's day / month / year form, and Date
					 // keeps that stored value so an unchanged date is saved as is.
					 problem=ProblemsList.get(index);
					 physician_name.setText(problem.getPhysician_Name()); 
					 
					 DateIdentified.setText(problem.getPPM_OnSetDate());
					  Date=problem.getPPM_OnSetDate();
					 
					 // Setting the name fires the text watcher, which resets sel_allergy_fk to 0.
					 textView.setText(problem.getPPM_DiagnosisName());
					 
					 try{
						 // Parsed from the problem so the status is known before the spinner
						 // reports a selection; a non-numeric value is ignored.
						 sel_status_fk=Integer.parseInt(problem.getPPM_ProblemStatus_FK());
					 }catch(Exception e){}
					 
					 try{
						 // Moves the spinner to the matched entry; its selection callback then
						 // sets sel_status_fk and sel_status_text from that entry.
						 problem_status.setSelection(Selected_status); 
					 }catch (Exception e) {}
				 }
				 
	}

	public void onCancelButtonClick(View v)
	{
		// Closes without calling setResult, so the caller receives Activity.RESULT_CANCELED and no
		// list.
		finish();
	}
	 /**
	  * Requests lookup data from the service with request ID 101 and rebuilds the local
	  * problem_status_lookup cache from its ProblemStatus items. The Text and ID lists are read
	  * separately and paired by position, so the ID list must be at least as long as the Text
	  * list. Each pair is also appended to ProblemStatusArray, which must be non-null when this is
	  * called.
	  */
	 public void genLookupValues()
	    {
	    	String Soap="<?xml version=\"1.0\"?>";					
			Soap=Soap+"<Request RequestID=\"101\"  >";
			Soap=Soap+"<Params>";
			Soap=Soap+"<Lookup Name = 'MobileDesk' />";
			Soap=Soap+"</Params>";
			Soap=Soap+"</Request>";
			
			System.out.println("request for verification : "+Soap);
			
			// The return value is treated as the complete response text and parsed straight away
			// on the calling thread.
			String decodedtext=asyncTask.doInBackground(Soap, "https://service.example/webservices/index.php/emr/execute/");
			System.out.println("reponse for singin activity : "+decodedtext); 
		
			Utils.xmlParse(decodedtext, "Response", "Message");
			Utils.xmlParse(decodedtext, "Response","FunctionStatus");
			
			ArrayList<String> _arryProblemStatus_lookup = new ArrayList<String>();
			ArrayList<String> _arryProblemStatus_lookupID = new ArrayList<String>();
			
			_arryProblemStatus_lookup = Utils.getLOOKUPDATA(decodedtext,"ProblemStatus", "Item", "Text");
			
			_arryProblemStatus_lookupID = Utils.getLOOKUPDATA(decodedtext,"ProblemStatus", "Item", "ID");
			
			
			 // create db and table
			  db=openOrCreateDatabase(getString(R.string.db_name), SQLiteDatabase.OPEN_READWRITE, null);
			  
			  // Creates the cache table on first use, then empties it so each refresh replaces the
			  // cached rows rather than adding duplicates.
			  db.execSQL("CREATE TABLE IF NOT EXISTS problem_status_lookup(ID_PK bigint NULL,Text varchar(100) null )");
			  
			  db.execSQL("delete from problem_status_lookup");
			  
			  for (int i = 0; i < _arryProblemStatus_lookup.size(); i++) {
				  XmlLookup value=new XmlLookup();
					  value.setId(_arryProblemStatus_lookupID.get(i));
					  value.setText(_arryProblemStatus_lookup.get(i));
			  				String sql = "insert into problem_status_lookup (ID_PK,Text) values (?,?)";
				    		// Bound arguments keep quotes in the lookup text from breaking the
				    		// statement.
				    		db.execSQL(sql, new Object[]{_arryProblemStatus_lookupID.get(i), _arryProblemStatus_lookup.get(i)});
				    		
				    		
				    		XmlLookup value1 = new XmlLookup();
				    		  value1.setId(_arryProblemStatus_lookupID.get(i));
				    		  value1.setText(_arryProblemStatus_lookup.get(i));
				    		  ProblemStatusArray.add(value1);
			}
			  
			  db.close();
			  
	    }
	/**
	 * Validates the form, then saves on a background thread. Only a response whose FunctionStatus
	 * is "1" updates the list, the local database and the home feed, then moves on to
	 * CurrentPHRActivity.
	 */
	public void onSaveButtonClick(View v)
	{
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
	    // Validating Problem Name
       
        mAwesomeValidation.addValidation(MyPHRActivity.this, R.id.DiagnosisName, "^[a-zA-Z\\s]*$", R.string.validation_problem_name);
        
        mAwesomeValidation.addValidation(MyPHRActivity.this, R.id.physician_name, "^[a-zA-Z\\s]*$", R.string.validation_dr_name);
        
        // clearing out errors
        if (mAwesomeValidation != null) {
            mAwesomeValidation.clear();
        }
        
        
         Boolean validation_status = mAwesomeValidation.validate();
		
		if (validation_status)
		{
			
			EditText	diagnosedby=(EditText) findViewById(R.id.physician_name);
			sdiagnosedby=diagnosedby.getText().toString();
			
			// Empty or whitespace-only names pass the pattern, so these checks show the same
			// messages as toasts and stop the save.
			if(textView.getText().toString().trim().equals("")){
				Toast.makeText(this, getString(R.string.validation_problem_name), Toast.LENGTH_SHORT).show();
			}else if(diagnosedby.getText().toString().trim().equals("")){
				Toast.makeText(this, getString(R.string.validation_dr_name), Toast.LENGTH_SHORT).show();
			}else{
				detail.setPhysician_Name(sdiagnosedby);
				
				detail.setPPM_ProblemStatus_FK(String.valueOf(sel_status_fk));
				
				// Date may still be null for a new problem whose date was never picked; the
				// request then sends an empty attribute, while detail and SQLite get null.
				detail.setPPM_OnSetDate(Date);
				
				
				since_days=since_days*-1;
				try {
					
					// The session key and card number are read on the UI thread before the worker
					// starts, and the worker uses these fields.
					AuthenticationKey=Utils.getSharedPeference(this, "AuthenticationKey");
					
					Card_Number=Utils.getSharedPeference(this, "HODO_ID");
					
					    _oProgressDialog_mainActivity = new ProgressDialog(this);
				    _oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
					_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// Not cancelable, so the user cannot dismiss it while the request runs; the
					// final isShowing check in the worker covers a failed status, which has no
					// dismiss of its own.
					_oProgressDialog_mainActivity.setCancelable(false);
					_oProgressDialog_mainActivity.show();
					
					Thread t=  new Thread(new Runnable() {
						public void run() {
							
							try
							{ 
							
String _Soap ="<?xml version=\"1.0\"?>";
int Action=412;
// editing an existing problem uses a different request
if(index!=-1){
	Action=413;
}

// Every value below goes inside a single-quoted attribute, so escaping both quote kinds keeps a
// name like O'Brien (sent as O&apos;Brien) from ending the attribute early.
_Soap = _Soap + "<Request  RequestID=\""+Action+"\" AuthenticationKey='"+escapeXmlAttribute(AuthenticationKey)+"'>";

				_Soap = _Soap + "<Params>";
				
				// Status is an int, so it is inserted without escaping; every string value goes
				// through escapeXmlAttribute.
				_Soap = _Soap + "<Problem ProblemID='"+escapeXmlAttribute(problem.getPPM_ID_PK())+"'  CardNumber = '"+escapeXmlAttribute(Card_Number)+"' DoctorID = ''"
	                    +" DoctorName = '"+escapeXmlAttribute(sdiagnosedby)+"' DateIdentified = '"+escapeXmlAttribute(Date == null ? "" : Date)+"' ProblemName = '"+escapeXmlAttribute(textView.getText().toString())+"' Status = '"+sel_status_fk+"' />";
				
				_Soap = _Soap + "</Params>";
				_Soap = _Soap + "</Request>";

							System.out.println("saving problem req:"+_Soap);
							String decodedtext=asyncTask.doInBackground(_Soap, "https://service.example/webservices/index.php/emr/execute/");
							
							Utils.xmlParse(decodedtext, "Response", "Message");
							// Only "1" counts as success; TransactionID supplies a new problem's
							// id and StateID its state.
							String FunctionStatus = Utils.xmlParse(decodedtext, "Response","FunctionStatus");
							String TransactionID = Utils.xmlParse(decodedtext, "Response","TransactionID");
							String StateID = Utils.xmlParse(decodedtext, "Response","StateID");
							
							
							System.out.println("adding probelm TransactionID"+TransactionID+","+StateID);
							if(FunctionStatus.equals("1")){
								detail.setPPM_DiagnosisName(textView.getText().toString());
								
								detail.setPPM_ID_PK(problem.getPPM_ID_PK());
								
								// The list is updated in place, replaced at index when editing and
								// appended to when adding, and returned to the caller as the
								// result extra.
								if(ProblemsList!=null)
									if(index!=-1)
										ProblemsList.set(index, detail);
									else
										ProblemsList.add(detail);
								
								Intent data = new Intent();
								data.putExtra("ProblemsList", ProblemsList);
								
								// Set before finish so the caller that started this activity for a
								// result gets the updated list.
								MyPHRActivity.this.setResult(RESULT_OK, data);
								_oProgressDialog_mainActivity.dismiss();
								
								
								int iid=0;
								
								// When editing, the id already held by problem is kept if it is
								// numeric; otherwise it becomes 0.
								if(Utils.isNumeric(detail.getPPM_ID_PK())){
									iid=Integer.parseInt(detail.getPPM_ID_PK());									
							    }
								
								int istate_id=0;
								// the problem's state is the one the response names
								detail.setPPM_PatientStateID_FK(StateID);
								if(Utils.isNumeric(detail.getPPM_PatientStateID_FK())){
									istate_id=Integer.parseInt(detail.getPPM_PatientStateID_FK());									
							    }
								String sql="";
								Object[] sqlArgs;
								
								if(index!=-1){
									sql="update problems set PPM_DiagnosisName=?,"+
											"Physician_Name=?,"+
											"PPM_ProblemStatus_FK=?,"+
											"PPM_OnSetDate =?,"+
											"PPM_ProblemStatus_Text=?"+
											" where PPM_ID_PK=? ";
									sqlArgs=new Object[]{detail.getPPM_DiagnosisName(),detail.getPhysician_Name(),detail.getPPM_ProblemStatus_FK(),detail.getPPM_OnSetDate(),sel_status_text,String.valueOf(iid)};
								}else{
									// A new problem's id is the TransactionID from the response;
									// if it is not numeric, the outer catch reports an error and
									// nothing is written to SQLite.
									iid=Integer.parseInt(TransactionID);
									sql="insert into problems "+"(PPM_ID_PK,"+"PPM_PatientStateID_FK,"+"PPM_DiagnosisName,"+"Physician_Name,"+"PPM_ProblemStatus_FK,"+"PPM_OnSetDate"+",PPM_ProblemStatus_Text"+")"+
								    		"values(?,?,?,?,?,?,?) ";	
									sqlArgs=new Object[]{String.valueOf(iid),String.valueOf(istate_id),detail.getPPM_DiagnosisName(),detail.getPhysician_Name(),detail.getPPM_ProblemStatus_FK(),detail.getPPM_OnSetDate(),sel_status_text};
								}
								
								// Normalises the stored id, so a non-numeric id on edit becomes
								// "0" both here and in the update's WHERE argument.
								detail.setPPM_ID_PK(String.valueOf(iid));
							    
								SQLiteDatabase db1=openOrCreateDatabase(getString(R.string.db_name), SQLiteDatabase.OPEN_READWRITE, null);
								
								// The table is created if needed before the statement runs, so the
								// first save also works when no problems table exists yet; values
								// are bound as arguments.
								db1.execSQL("CREATE TABLE IF NOT EXISTS problems(PPM_ID_PK bigint NULL,PPM_PatientStateID_FK bigint NULL,PPM_DiagnosisName varchar(100) null,PPM_ProblemStatus_FK smallint null,PPM_OnSetDate varchar(20) null,Physician_Name varchar(60) null,HospitalName varchar(100) null,Is_Editable smallint null ,PPM_ProblemStatus_Text varchar(100) null )");
								db1.execSQL(sql, sqlArgs);
								db1.close();
							
								
								try{
								      value.setCCD_Name(detail.getPPM_DiagnosisName());
								      value.setCCD_Date(detail.getPPM_OnSetDate());
								      value.setCCD_DateText(detail.getPPM_OnSetDate());
								      
								      
								      value.setPPM_ID_PK(iid);
								      // StateID must be numeric; otherwise the inner catch logs
								      // the error and skips the home feed insert, but the screen
								      // still moves on below.
								      value.setStateID(Integer.parseInt(StateID));
									  
									  
									  Date date=new Date();
								      Calendar cal = GregorianCalendar.getInstance();
								      cal.setTime(date);
								      
								      cal.get(Calendar.HOUR_OF_DAY);
								      cal.get(Calendar.HOUR);
								      cal.get(Calendar.MONTH);
								      
								      String saved_date_with_time=detail.getPPM_OnSetDate()+" ";
								    		  
								      
								      // Appends the current local time with seconds fixed at 00,
								      // then the time zone from Utils; minutes are not
								      // zero-padded, so 9:07 is written as 9:7:00.
								      saved_date_with_time=saved_date_with_time+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":00"+" ";
								      
								      
								      saved_date_with_time=saved_date_with_time+Utils.getTimeZone();
								      
								      value.setCCD_DbDate(saved_date_with_time);// Add the db time
								      
								      System.out.println("insert new problem to home_feed getPPM_OnSetDate : "+detail.getPPM_OnSetDate());
								      
								      value.setProblemStatus(detail.getPPM_ProblemStatus_FK());
								      
								      try{
								    	  value.setIs_Editable(1);
								      }catch(Exception e){value.setIs_Editable(0);}
								      
								      
								      System.out.println("insert new problem to home_feed bef : "+value);
								      Utils.insertCC(value, MyPHRActivity.this);
								      
								      
								}
								catch (Exception eee) {
									System.out.println("insert new problem to home_feed exception : "+eee);
								}
								
								// Runs even when the home feed insert failed, opening the next
								// screen with the CC filled so far; finish then returns the
								// RESULT_OK set above to the original caller.
								Intent i=new Intent(MyPHRActivity.this,CurrentPHRActivity.class);
	        					i.putExtra("CC",value); 
	        					startActivity(i);
	        					finish();
							    
								
							}else
								runOnUiThread(new Runnable() {
								    public void run() {
										// The worker cannot touch views directly, so the failure
										// toast is posted to the UI thread.
										Toast.makeText(MyPHRActivity.this, "Transaction failed ", Toast.LENGTH_SHORT).show();
								    }
								});
								
						}catch(Exception ex){
							_oProgressDialog_mainActivity.dismiss();
							runOnUiThread(new Runnable() {
							    public void run() {
							    	Context con = getApplicationContext();
									// Any exception in the worker, from the network call, parsing
									// or SQL, ends here after the dialog is dismissed.
									Utils.Exception(con);
								
							    }
							});
						}
						if(_oProgressDialog_mainActivity.isShowing())
							_oProgressDialog_mainActivity.dismiss();
					}});
			
					t.start();
					} catch (Exception e) {
						Toast.makeText(MyPHRActivity.this, "Transaction failed "+e.getMessage(), Toast.LENGTH_SHORT).show();
					}
			}
		}
		
	}


	/**
	 * Replaces the five XML special characters with entity references so the value stays inside
	 * its quoted attribute. String.valueOf turns null into the four letters null. Example: a<b &
	 * "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeXmlAttribute(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	private AwesomeValidation mAwesomeValidation;
	
	@Override
	public void onClick(View v) {
	      // A tap on the date field opens dialog id 0; showDialog builds it through onCreateDialog
	      // on first use and reuses it afterwards.
	      showDialog(0);
	      
	}
	@Deprecated
	protected Dialog onCreateDialog(int idd){
	     // The id is ignored; each call returns a date picker that starts at the date captured in
	     // onCreate.
	     return new DatePickerDialog(this, 
	                   datePickerListener, 
	                    year, month,day);
	                              
	   }
	   
	   private DatePickerDialog.OnDateSetListener datePickerListener 
	                  = new DatePickerDialog.OnDateSetListener() {
	   // when dialog box is closed. this method is invoked
	   public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
           // set selected date into textview
           EditText date = (EditText) findViewById(R.id.date);// Show selected date
           // The field shows day / month / year while Date keeps year-month-day; DatePicker months
           // start at 0, so selectedMonth 2 is shown and stored as 3, without zero padding.
           date.setText(new StringBuilder().append(selectedDay)
                  .append(" / ").append(selectedMonth + 1).append(" / ")
                  .append(selectedYear));
           
           Date=selectedYear + "-" + (selectedMonth+1) + "-" + selectedDay;
          
   }
	   };

	   @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		   boolean answer;
	        switch (item.getItemId()) {

	                case android.R.id.home:
	                    Intent upIntent = new Intent(this, MainAppActivity.class);
	                    // When up navigation needs a new task, a back stack with MainAppActivity
	                    // is built first; in both branches this activity finishes and the screen
	                    // beneath it returns.
	                    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {

	                        TaskStackBuilder.from(this).addNextIntent(upIntent)
	                                .startActivities();
	                        finish();
	                    } else {
	                         finish();
	                    }
	                    answer=true;
	                    	break;

	                default:
	                	answer= super.onOptionsItemSelected(item);
	        }
			return answer;

	    }
	   
	   protected void onStart() {
	        super.onStart();
	        // Paired with reportActivityStop in onStop so Google Analytics tracks when this screen
	        // is visible.
	        GoogleAnalytics.getInstance(this).reportActivityStart(this);                
	}
	protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);              
}
}
