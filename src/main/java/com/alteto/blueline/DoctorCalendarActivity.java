/*
 * Shows a doctor's available appointment slots grouped by date, and passes a chosen slot on to
 * AppointmentBookingActivity. onCreate reads the doctor from intent extras and shows a
 * non-cancelable dialog. One second later, populateCal posts an XML request with the stored
 * authentication key, and getData parses each DoctorTiming element of the reply into index-aligned
 * string lists. setListData folds those lists into one model per date for the list adapter.
 * onItemClick, given a position and its row view, toggles a grid of start-time cells, four per
 * row, and each cell starts the booking screen with its slot's details.
 */
package com.alteto.blueline;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.DoctorProfile;
import com.alteto.blueline.objects.SlotDateRow;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The parsed response and the grouped models live in fields, so populateCal must fill the parallel
 * lists before setListData reads them, and onItemClick must index the same models the adapter was
 * built from.
 */
public class DoctorCalendarActivity extends Activity {
	
	private static final String tag = "MyCalendarActivity";
	
	String get_doc_ID;
	String get_doc_name;
	String get_doc_spec;
	String get_doc_im;
	String getdoc_;
	String getdoc_qual;
	
	String date;
	String dayy;
	String date1;
	String main_date;
	
	private Button selectedDayMonthYearButton;
	
	String decodedtext;
	String new_cal_date_text;

	ListView doc_timings;

	ImageView _btnHome;
	RelativeLayout profile;

	/**
	 * Models that back the adapter, one per run of equal dates. onItemClick indexes it by the list
	 * position, so it must match the adapter's order; setListData appends to it and never clears
	 * it.
	 */
	public ArrayList<SlotDateListModel> CustomListViewValuesArr = new ArrayList<SlotDateListModel>();
	/**
	 * Set to this activity in onCreate and used as the adapter's and the toast's context.
	 */
	public DoctorCalendarActivity CustomListView = null;
	CustomAppointmentDateAdapter adapter;

	TextView text_doc_name;
	TextView text_doc_speci;
	TextView time_date;
	TextView time_day;
	TextView time_month;
	TextView time_year;

	/**
	 * These five lists are index-aligned: position i of each holds one attribute of the i-th
	 * DoctorTiming element in the reply.
	 */
	ArrayList<String> doc_time_id = new ArrayList<String>();
	ArrayList<String> doc_date = new ArrayList<String>();
	ArrayList<String> doc_from_time = new ArrayList<String>();
	ArrayList<String> doc_to_time = new ArrayList<String>();
	ArrayList<String> doc_dayname = new ArrayList<String>();
	ArrayList<String> arra_date = new ArrayList<String>();
	ServiceCall asyncTask = new ServiceCall();

	ProgressDialog _oProgressDialog_mainActivity,_oProgressDialog_chiefcomplaint,_oProgressDialogProfile;

	private static final String dateTemplate = "MMMM yyyy";

	private TextView currentMonth;

	int doc_year;
	String doc_year_text,doc_month_text;
	String doc_date_text;

	@SuppressLint("NewApi")
	private final DateFormat dateFormatter = new DateFormat();

	@SuppressLint("NewApi")
	private int month, year;
	TextView sorry_text;

	String _oAuthenticationKey;
	Intent _oIntent;

	Display display;
	
	
	Display _display;
	Point _oPoint;
	int _popupwndHeight,_popupwndWidth,width,height;
	View _oView;
  	ImageView _oMenu;
  	RelativeLayout _oMenuAllergy,_oMenuappoi,_oMenuNonAllergy;
  	RelativeLayout _oMenuProfile, _oMenuEmergency, _oMenuProblemsEdit,_oMenuLogout ;
  	InputMethodManager inputMethod;
	

	/**
	 * This default instance is replaced in onCreate by the "SearchDoctorDet" extra, which is null
	 * when that extra is absent.
	 */
	DoctorProfile Det = new DoctorProfile();
	
	int Height;
	int popupWidth;
	int popupHeight;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_calendar_view);

		Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
	    t.setScreenName(DoctorCalendarActivity.class.getName());
	    t.send(new HitBuilders.AppViewBuilder().build()); 
		
		// When the extra is missing, Det becomes null; the try block below then throws at its
		// first call, and the catch leaves get_doc_ID as read from "doctor_ID" and the name,
		// specialisation and image as null.
		Det= (DoctorProfile) getIntent().getSerializableExtra("SearchDoctorDet");
		CustomListView = this;
		
		
		/**Action Bar declaration*/
		   ActionBar actionBar = getActionBar();
		    
		   actionBar.setDisplayHomeAsUpEnabled(true);
		   // Det comes from the "SearchDoctorDet" extra; a refused booking comes back here with the
		   // doctor's "doctor_name" and "doctor_ID" extras instead.
		   actionBar.setTitle("Timing - "+(Det != null ? Det.getEM_FirstName() : getIntent().getStringExtra("doctor_name"))); 
		   Utils.setIcon(actionBar,DoctorCalendarActivity.this);
  		
		/** Progress dialog Initialization.*/
		ProgressDialog _oProgressDialoglo = new ProgressDialog(this);
		_oProgressDialoglo.setMessage("Loading..");
		_oProgressDialoglo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		_oProgressDialog_chiefcomplaint = new ProgressDialog(this);
		_oProgressDialog_chiefcomplaint.setMessage("Loading..");
		_oProgressDialog_chiefcomplaint.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		// For Network Access
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// permitAll lifts the thread checks, so the blocking service call that populateCal makes
		// on the main thread does not raise NetworkOnMainThreadException.
		StrictMode.setThreadPolicy(policy);
		
		_oAuthenticationKey = Utils.getSharedPeference(this,
				"AuthenticationKey");
		
		get_doc_ID = getIntent().getExtras().getString("doctor_ID"); 
		
		try {
			get_doc_name = Det.getEM_FirstName();
			get_doc_spec = Det.getSL_Specialisation_Name();
			get_doc_im = Det.getPI_Image_URL();
			get_doc_ID = Det.getEM_EmployeeID_PK();
		} catch (Exception e) {

		}

		// This dialog cannot be cancelled, so it stays up until populateCal dismisses it after the
		// reply is parsed.
		_oProgressDialog_mainActivity = new ProgressDialog(this);
		_oProgressDialog_mainActivity.setMessage(getString(R.string.populate_msg));
		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_oProgressDialog_mainActivity.setCancelable(false);
		_oProgressDialog_mainActivity.show();

		// The Handler is bound to the main thread, so populateCal runs there after 1000 ms. The
		// delay lets the dialog appear before the blocking call starts.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				populateCal();
			}
		}, 1000);
		
	}

	public void populateCal()
	{
		try {
			String _oSoap = "";
			_oSoap = "<?xml version=\"1.0\"?>";
			// Attribute values are escaped so they cannot break out of the quotes
			_oSoap += "<Request RequestID=\"503\" AuthenticationKey='"+TextUtils.htmlEncode(String.valueOf(_oAuthenticationKey))+"'>";
			_oSoap += "<Params>";
			_oSoap += "<DoctorTiming EmployeeID='"+TextUtils.htmlEncode(String.valueOf(get_doc_ID))+"' />";
			_oSoap += "</Params>";
			_oSoap += "</Request>";
			if (_oSoap != "")
			{
				String postURL = "https://service.example/webservices/index.php/emr/execute/";
				// The return value is used at once, so the request completes on this thread before
				// any parsing begins.
				decodedtext = asyncTask.doInBackground(_oSoap, postURL);

				try {
					// Each getData call re-parses the whole reply. Every DoctorTiming element adds
					// one entry to every list, because a missing attribute reads as an empty
					// string. A reply with three such elements therefore gives five lists of size
					// 3.
					doc_time_id = getData(decodedtext, "DoctorTiming", "ID");
					doc_date = getData(decodedtext, "DoctorTiming", "Date");
					doc_from_time = getData(decodedtext, "DoctorTiming",
							"From_Time");
					doc_to_time = getData(decodedtext, "DoctorTiming", "To_Time");
					doc_dayname = getData(decodedtext, "DoctorTiming", "Day_Name");
					_oProgressDialog_mainActivity.dismiss();
			
				} catch (Exception e) {
					_oProgressDialog_mainActivity.dismiss();
				}
			}

		} catch (Exception e) {

		}
		// This runs even when the request or the parse failed; getData then returns empty lists,
		// so no date rows are built.
		setListData();

	    Resources  res =getResources();
			
			ListView  list = ( ListView )findViewById( R.id.ListView );  // List defined in XML
		
			 
			/**************** Create Custom Adapter *********/
			adapter = new CustomAppointmentDateAdapter( CustomListView, CustomListViewValuesArr,res);
			list.setAdapter( adapter );
	}
	
	
	

	/**
	 * Counts the entries in doc_date equal to date by a linear scan. In setListData the date
	 * always comes from doc_date, so the count there is at least 1.
	 */
	public int getNumberOfSlots(String date)
	{
		int matchcount = 0;
		for (int i = 0; i < doc_date.size(); i++) {
			if (date.equals(doc_date.get(i))) {
				
				matchcount++;
		    }}
		
		
		return matchcount;
	}
	/**
	 * For each index this builds a model holding every slot that shares its date, a nested scan
	 * over all entries. Only the first of a run of equal dates is kept. For example, dates A, A, B
	 * give two models: A with 2 slots and B with 1. A, B, A would give three, with A listed twice.
	 */
	public void setListData()
	{
		
		String existingDate = "";
		for(int i=0; i<doc_date.size();i++)
		{
			SlotDateListModel sched = new SlotDateListModel();
			sched.setDate(doc_date.get(i));
			sched.setDay_name(doc_dayname.get(i));
		
			int num = getNumberOfSlots(doc_date.get(i));
		
			String slot_text="";
			
			if(num==0)
			{
				slot_text = "No slots available";
			}
			else
			{
				slot_text = num+" slots available";
			}
			
			sched.setSlots(slot_text);
			
			ArrayList<SlotDateRow> SlotList = new ArrayList<SlotDateRow>();
			for(int j=0;j<doc_date.size();j++)
			{
				if(doc_date.get(i).equals(doc_date.get(j)))
				{
					SlotDateRow slots_data = new SlotDateRow();
					slots_data.setDate(doc_date.get(j));
					slots_data.setDay_name(doc_dayname.get(j));
					slots_data.setFrom_time(doc_from_time.get(j));
					slots_data.setTime_id(doc_time_id.get(j));
					slots_data.setTo_time(doc_to_time.get(j));	
					
					SlotList.add(slots_data);
				}				
				
			}
			
			sched.setSlotList(SlotList);
		
			// One list entry per distinct date
			if(!existingDate.equals(doc_date.get(i)))
				{
					CustomListViewValuesArr.add(sched);
				}
			existingDate = doc_date.get(i);
			
		}
		
		
	}
	
	
	// Method defined for reading particular value from whole xml data.
		public ArrayList<String> getData(String data, String tagName,
				String attributeName) {
			ArrayList<String> value = new ArrayList<String>();
			try {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				// External entities resolve to nothing
				dBuilder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(data));
				Document doc = dBuilder.parse(is);
				NodeList nodes = doc.getElementsByTagName(tagName);
				int count = nodes.getLength();
				for (int i = 0; i < count; i++) {
					Node node = nodes.item(i);
					Element e = (Element) node;
					String value1 = e.getAttribute(attributeName);
					value.add(value1);
				}
				return value;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return value;
		}


	/**
	 * Home clears away this screen. When Up must rebuild a task, MainAppActivity is started first
	 * with a synthesized back stack; otherwise finish returns to whichever activity is beneath.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			
		boolean consumed = false;
		switch (item.getItemId()) {
		
			case android.R.id.home:
				// app icon in action bar clicked; goto parent activity.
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
			      // This activity is part of this app's task, so simply
			      // navigate up to the logical parent activity.
				   finish();
			   }
			   consumed = true;
			   break;
			  default:
		        consumed = super.onOptionsItemSelected(item);
		    break;
	}
return consumed;
	
			 
	}
	
	
/**
 * Takes the model at mPosition and rebuilds its slot grid inside the row view. The old cells are
 * removed first, so repeated taps do not stack copies; the grid is rebuilt even when the toggle
 * hides it.
 */
public void onItemClick(int mPosition,View view)
{  
		SlotDateListModel  tempValues = CustomListViewValuesArr.get(mPosition);
	       
		LinearLayout slots_layout = (LinearLayout) view.findViewById(R.id.TimeTableLayout);
		slots_layout.removeAllViews();
		if(slots_layout.getVisibility() == View.VISIBLE){
			slots_layout.setVisibility(View.GONE);
		}else{
			slots_layout.setVisibility(View.VISIBLE);
		}
		ArrayList<SlotDateRow> SlotList = tempValues.getSlotList();
		int slotIndex = 0;
		// Four slots per table row
		int totalloop = SlotList.size()/4;
		if(SlotList.size()%4!=0)
		{
			totalloop++;
		}
		// slotIndex runs across all rows, while index restarts at 1 each row to address the cells
		// col1 to col4 by resource name.
		for(int i=0;i<totalloop;i++)
		{
			int newindex = i+1;
			TableRow tr = (TableRow)getLayoutInflater().inflate(R.layout.table_row_slot, slots_layout, false);
			int index=1;
			for(int k=newindex;k<(newindex+4);k++)
			{
				try
				{
					// In the last partial row, get throws once slotIndex passes the list end. The
					// empty catch skips that cell, leaving it as inflated; with 10 slots, col3 and
					// col4 of row 3 stay unset.
					SlotDateRow detail = SlotList.get(slotIndex);
					slotIndex++;
					
					String name = "col"+index;
					int resID = getResources().getIdentifier(name, "id", getPackageName());
					TextView col1 = (TextView)tr.findViewById(resID);
					col1.setText(detail.getFrom_time());
					// The cell keeps its SlotDateRow as its tag so the click handler can read the
					// chosen slot back.
					col1.setTag(detail);
					col1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final View v1 = v;	
							runOnUiThread(new Runnable()
				            {	
				                @Override
				                public void run()
				                {
				            
				                    //Show a ProgressDialog
				                
				                	_oProgressDialog_chiefcomplaint.show();
				                    
				                    new Thread(new Runnable()
				                    {
				                         @Override
				                         public void run() 
				                         {	
				                            
				                        	SlotDateRow detail = (SlotDateRow)v1.getTag();  
				                			
				                			Intent intent = new Intent(DoctorCalendarActivity.this,
				                					AppointmentBookingActivity.class);
				                			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				                			String doctor_time = detail.getFrom_time();
				                			
				                			String doctor_timing_id = detail.getTime_id();
				                			// The date is cut by fixed positions: characters 0-2
				                			// are the day, 3-5 are the month (parsed as an int for
				                			// Utils.getMonth), and 6-10 are the year. A date
				                			// shorter than 10 characters, or a non-numeric month,
				                			// throws here.
				                			new_cal_date_text= detail.getDate().substring(0,2);
				                			
				                			String  new_doc_month_text = Utils.getMonth(Integer.parseInt(detail.getDate().substring(3,5)));
				                			String new_cal_year_text = detail.getDate().substring(6,10);
				                			
				                			intent.putExtra("employee_id",get_doc_ID);
				                			intent.putExtra("employee_time",doctor_time);
				                			intent.putExtra("employee_day",new_cal_date_text);
				                			intent.putExtra("employee_month",new_doc_month_text);
				                			intent.putExtra("employee_year",new_cal_year_text);
				                			intent.putExtra("booked_date", detail.getDate());
				                			
				                			intent.putExtra("booking_timing_id",doctor_timing_id);
				                			intent.putExtra("get_doc_name", get_doc_name);
				                			intent.putExtra("get_doc_spec",get_doc_spec);
				                			intent.putExtra("get_doc_im",get_doc_im);
				                			intent.putExtra("get_doc_ID",get_doc_ID);  
				                			
				                			startActivity(intent);
				                			_oProgressDialog_chiefcomplaint.dismiss();
				                		
				                         }
				                    }).start();
				                }
				            });
							
							
						}
					});
					index++;
				}
				catch(Exception e)
				{
					
				}
				
			}
			
			slots_layout.addView(tr);
			
			
		}
		
		 // An empty listener makes the grid layout clickable, so taps landing on it between cells
		 // are consumed there.
		 slots_layout.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	
 
	            }
	        });
}

/**
 * Does the same hand-off as a grid cell, but without the day, month and year extras. The view's
 * tag must be a SlotDateRow, or the cast in the worker thread throws.
 */
public void onTimeButtonClick(View v)
{
	 final View v1 = v;
	 
	 _oProgressDialog_chiefcomplaint.show();
     
     new Thread(new Runnable()
     {
          @Override
          public void run() 
          {	
       	 // Do something in response to button
     			runOnUiThread(new Runnable()
     			{
     				@Override
     				public void run()
     				{
     					// The toast is posted to the UI thread because this code runs on the
     					// worker thread.
     					Toast.makeText(CustomListView, "Clicked", Toast.LENGTH_LONG).show();
     				}
     			});
     		 
     			SlotDateRow detail = (SlotDateRow)v1.getTag();  
     			
     			Intent intent = new Intent(DoctorCalendarActivity.this,
     					AppointmentBookingActivity.class);
     			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
     			String doctor_time = detail.getFrom_time();
     			String doctor_timing_id = detail.getTime_id();	
     			intent.putExtra("employee_id",get_doc_ID);
     			intent.putExtra("employee_time",doctor_time);
     			intent.putExtra("booked_date", detail.getDate());
     			intent.putExtra("booking_timing_id",doctor_timing_id);
     			intent.putExtra("get_doc_name", get_doc_name);
     			intent.putExtra("get_doc_spec",get_doc_spec);
     			intent.putExtra("get_doc_im",get_doc_im);
     			intent.putExtra("get_doc_ID",get_doc_ID);  
     			
     			startActivity(intent);
     			_oProgressDialog_chiefcomplaint.dismiss();
     		
          }
     }).start();
	
}


	
	@Override
	public void onStart() {
	 // onStop reports the matching stop, so each visible period is counted once.
	 super.onStart();
	 
	 // Report the activity start to Google Analytics
	 GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
	 super.onStop();
	 
	 // Stop the analytics tracking
	 GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	

}
