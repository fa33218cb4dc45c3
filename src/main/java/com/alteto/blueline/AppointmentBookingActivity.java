/*
 * Shows a doctor's profile and a chosen appointment slot, then passes the booking on to payment.
 * onCreate shows a spinner and posts loadScreen to run one second later on the main thread.
 * loadScreen reads slot and doctor details from the launching intent's extras and sends an XML
 * request with the stored authentication key and the doctor id. It then fills the views from the
 * DoctorProfile, VisitedData and Notes elements of the reply. Earlier visits become radio rows in
 * a list that the revisit checkbox shows or hides, and tapping the footer checks the complaint
 * text before starting PaymentGatewayActivity with the booking extras.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AppointmentBookingActivity extends Activity {
	/**
	 * The doc_* lists run in parallel: index i in each comes from the same element of one reply,
	 * so loadScreen reads them all with one shared index.
	 */
	ArrayList<String> doc_name = new ArrayList<String>();
	ArrayList<String> doc_qualification = new ArrayList<String>();
	ArrayList<String> doc_spec=new ArrayList<String>();	
	ArrayList<String>doc_hosp=new ArrayList<String>();
	ArrayList<String>doc_address=new ArrayList<String>();
	ArrayList<String>doc_exp=new ArrayList<String>();
	ArrayList<String>doc_fee=new ArrayList<String>();
	ArrayList<String> doc_image=new ArrayList<String>();
	ArrayList<String>doc_consulting_charge=new ArrayList<String>();
	ArrayList<String>doc_service_charge=new ArrayList<String>();
	ArrayList<String>doc_profile_chiefcomplaint=new ArrayList<String>();
	ArrayList<String>doc_profile_chiefcomplaint_date=new ArrayList<String>();
	ArrayList<String>doc_profile_chiefcomplaint_id=new ArrayList<String>();
	ArrayList<String>doc_profile_online_pay=new ArrayList<String>();
	/**
	 * These strings are set from the intent extras in loadScreen; decodedtext holds the raw XML
	 * reply that every later parse reads.
	 */
	String doc_profile_note,get_timing_id,get_booking_date,get_employee_id,get_employee_time,get_employee_year,get_employee_month,get_employee_date,decodedtext;
	RadioButton button,revisit_radio;
	RadioGroup revisit_radio_group;
	TextView consult_charge,service_charge,doctor_note;
	RelativeLayout chief_complaint;
	private AwesomeValidation mAwesomeValidation;
	int width,height,Height,popupWidth,popupHeight;
	View inflateProblem;
	CheckBox revist;
	RelativeLayout footer;
	int _popupwndWidth,_popupwndHeight;
	LinearLayout oDataLayout;
	EditText chief_complaint_value;
	/**
	 * radio_id holds the id of the last tapped revisit row and stays null if no row is tapped;
	 * final_val holds the formatted total that is passed on to payment.
	 */
	String  _oHodoID,_oAuthenticationKey,get_chief_value,radio_id,final_val,online_pay_value;
	RelativeLayout _oMenuEmergency,_oMenuProblemsEdit,_oMenuProfile,_oMenuNonAllergy,_oMenuAllergy,_oMenuLogout,_oMenuappoi;
	ImageView _btnHome,_oMenu;
	Intent _oIntent;
	Display display,_display;
	Point _oPoint;
	View _oView;
	ProgressDialog _oProgressDialog_chiefcomplaint;
	InputMethodManager inputMethod;
	String get_doc_name,get_doc_spec,get_doc_ID,get_doc_im;
	/**
	 * One ServiceCall is reused, and its doInBackground is called directly, so each request runs
	 * on whichever thread makes the call.
	 */
	ServiceCall asyncTask = new ServiceCall();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.appointment_booking);
	    Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		t.setScreenName(AppointmentBookingActivity.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());
	    ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Online Appointment");
		Utils.setIcon(actionBar, this);
		inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// This lifts StrictMode's thread checks so that loadScreen's network request and image
		// download can run on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		_oProgressDialog_chiefcomplaint = new ProgressDialog(this);
		_oProgressDialog_chiefcomplaint.setMessage("Loading..");
		_oProgressDialog_chiefcomplaint.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_oProgressDialog_chiefcomplaint.onBackPressed();
		_oProgressDialog_chiefcomplaint.show();
		Handler handler = new Handler();
		// The delay lets the spinner draw before loadScreen blocks the main thread on the request;
		// the spinner is dismissed once the reply arrives.
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	loadScreen(); 
		    }
		}, 1000);
	}
	// Collects the given attribute of every element with the given tag name.
	public ArrayList<String> getData(String data,String tag,String attribute) {
		ArrayList<String>value= new ArrayList<String>();
		try 
		{

	    	DocumentBuilderFactory dbFactory =DocumentBuilderFactory.newInstance();
		    DocumentBuilder dBuilder;
			
	        dBuilder =dbFactory.newDocumentBuilder();
	        InputSource is = new InputSource();
		    is.setCharacterStream(new StringReader(data));
		    Document doc = dBuilder.parse(is);
		    NodeList nodes = doc.getElementsByTagName(tag);
		    // Each match is cast to Element, and an attribute that is absent gives an empty
		    // string. A parse failure is printed and the values collected so far are returned, so
		    // callers get a possibly empty list rather than an exception.
		    int a = nodes.getLength();
		    for (int i = 0; i < a; i++)
		    {
		    	Node node = nodes.item(i);
		    	Element e = (Element) node;
		    	String value1=e.getAttribute(attribute);
		    	value.add(value1);
	    	}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		return value;
		
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		 boolean returnVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// In both branches the home button finishes this activity; when the up target has to
			// be recreated, a new task stack with MainAppActivity is started first.
			Intent upIntent = new Intent(this, MainAppActivity.class);
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				// This activity is NOT part of this app's task, so create a new
				// task
				TaskStackBuilder.from(this).addNextIntent(upIntent)
						.startActivities();
				finish();
			} else {
				finish();

			}
			returnVal=true;
			break;
		default:
			returnVal=super.onOptionsItemSelected(item);
		}
		 return returnVal;
	}
	public void loadScreen()
	{
		TextView doctor_name =(TextView) findViewById(R.id.chiefcomplaint_patientid);
		TextView doctor_qua =(TextView) findViewById(R.id.chiefcomplaint_patient_name);
		TextView doctor_spec =(TextView) findViewById(R.id.chiefcomplaint_Gender);
		TextView doctor_hosp =(TextView) findViewById(R.id.chiefcomplaint_age);
		TextView doctor_add =(TextView) findViewById(R.id.chiefcomplaint_address);
		TextView doctor_ex =(TextView) findViewById(R.id.experience);
		TextView doctor_total_cahrge=(TextView)findViewById(R.id.total_value);
		 footer = (RelativeLayout)findViewById(R.id.footer);
		chief_complaint_value=(EditText)findViewById(R.id.chief_value);
		revist=(CheckBox)findViewById(R.id.recisit_check);
		TextView doctor_date =(TextView)findViewById(R.id.time_date);
		TextView  doctor_month=(TextView)findViewById(R.id.time_month);
		TextView doctor_year =(TextView)findViewById(R.id.time_year);
		TextView doctor_time=(TextView)findViewById(R.id.main_time);
		consult_charge=(TextView)findViewById(R.id.con_value);
	    service_charge=(TextView)findViewById(R.id.serv_value);
	    doctor_note=(TextView)findViewById(R.id.d_notes);
		 
	    ImageView imageView = (ImageView)findViewById(R.id.chiefcomplaint_patient_image);
		 _oAuthenticationKey=Utils.getSharedPeference(this, "AuthenticationKey");
		 _oHodoID=Utils.getSharedPeference(this, "HODO_ID");
		// The launching intent must carry extras; any key read here that is absent yields null.
		get_employee_id=getIntent().getExtras().getString("employee_id");
		get_employee_time=getIntent().getExtras().getString("employee_time");
		get_employee_year=getIntent().getExtras().getString("employee_year");
		get_employee_month=getIntent().getExtras().getString("employee_month");
		get_employee_date=getIntent().getExtras().getString("employee_day");
		get_timing_id=getIntent().getExtras().getString("booking_timing_id");
		get_booking_date=getIntent().getExtras().getString("booked_date");
		get_doc_name=getIntent().getExtras().getString("get_doc_name");
		get_doc_spec=getIntent().getExtras().getString("get_doc_spec");
		get_doc_im=getIntent().getExtras().getString("get_doc_im");
		get_doc_ID=getIntent().getExtras().getString("get_doc_ID");
		doctor_date.setText(get_employee_date);
		doctor_month.setText(get_employee_month);
		doctor_year.setText(get_employee_year);
		doctor_time.setText(get_employee_time);
		
		try
		{
		 {
			 // The request is built by string concatenation, with the key and the doctor id
			 // inserted between single quotes exactly as given.
			 String _oSoap="<?xml version=\"1.0\"?>";
			 _oSoap=_oSoap+"<Request RequestID=\"505\" AuthenticationKey='"+_oAuthenticationKey+"'>";
			 _oSoap=_oSoap+"<Params>";
			 _oSoap=_oSoap+"<Doctor ID='"+get_employee_id+"' />";
			 _oSoap=_oSoap+"</Params>";
			 _oSoap=_oSoap+"</Request>";
			 if (_oSoap == ""){
				 return;
			 }
			 else 
			 {
				 String postURL="https://clinic-portal.example/webservices/index.php/emr/execute/";

				 // This call is synchronous and returns the reply text once the request completes.
				 // If it throws, loadScreen returns before the dismiss call and before any view is
				 // filled.
				 decodedtext= asyncTask.doInBackground(_oSoap, postURL);			 

				_oProgressDialog_chiefcomplaint.dismiss();
			 }
		 }
		}
		catch (Exception e) 
		{
		return;
		}
		try
		{

			  // Every list comes from the same reply; doc_fee and doc_consulting_charge read the
			  // same attribute.
			  doc_name=getData(decodedtext,"DoctorProfile", "EM_FirstName");
			  doc_qualification=getData(decodedtext,"DoctorProfile", "EM_Qualification");
			  doc_spec=getData(decodedtext,"DoctorProfile", "SL_Specialisation_Name");
			  doc_hosp=getData(decodedtext,"DoctorProfile", "Hospital_Name");
			  doc_address=getData(decodedtext,"DoctorProfile","EMEx_District");
			  doc_fee=getData(decodedtext,"DoctorProfile", "Consultation_Charge");
			  doc_exp=getData(decodedtext,"DoctorProfile", "PPD_Experience");
			  doc_consulting_charge=getData(decodedtext, "DoctorProfile", "Consultation_Charge");
			  doc_service_charge=getData(decodedtext, "DoctorProfile", "PSM_Hodo_Service_Charge");
			  doc_profile_chiefcomplaint=getData(decodedtext, "VisitedData", "CCD_Name");
			  doc_profile_chiefcomplaint_date=getData(decodedtext, "VisitedData", "PAD_Date");
			  doc_profile_chiefcomplaint_id=getData(decodedtext, "VisitedData", "CCD_ID_PK");
			   // Image URLs and notes are read through Utils helpers rather than getData, and the
			   // notes are rendered as HTML.
			   doc_image=Utils.getText(decodedtext, "DoctorProfile", "PI_Image_URL");
			  doc_profile_note=Utils.xmlParse(decodedtext, "Notes", "Notes");
			  doctor_note.setText(Html.fromHtml(doc_profile_note));
			  String online_pay_value=Utils.xmlParse(decodedtext, "DoctorProfile", "PSM_Collect_Payment_Online");
			 
			 // The loop runs once per DoctorProfile element and overwrites the same views each
			 // pass, so the last profile's values stay on screen. Every list indexed here must be
			 // at least as long as doc_name.
			 for (int i = 0; i < doc_name.size(); i++)
			  {
				  doctor_name.setText(doc_name.get(i));
				  doctor_qua.setText(doc_qualification.get(i));
				  doctor_spec.setText(doc_spec.get(i));
				  doctor_hosp.setText(doc_hosp.get(i));
				  doctor_add.setText(doc_address.get(i));
				  doctor_ex.setText(doc_exp.get(i));
				  consult_charge.setText(doc_consulting_charge.get(i));
				  service_charge.setText(doc_service_charge.get(i));
				  String imgURL=doc_image.get(i); 
				  String a=doc_consulting_charge.get(i);
				  String b=doc_service_charge.get(i);
				  // Total = consultation charge + service charge, rounded
				  float vis=Math.round(Float.parseFloat(a)+Float.parseFloat(b));
				  final_val=Float.toString(vis);
				  doctor_total_cahrge.setText(final_val+" "+getString(R.string.rupee));
				 
				  URL url = null;
				  try {
					  // An empty URL falls back to a default avatar image.
					  if(imgURL.equals("")){
						  imgURL = "https://clinic-portal.example/static/img/avatar_male.jpg";  
					  }
					   url = new URL(imgURL);
					   }
				  catch (MalformedURLException e) {
					     e.printStackTrace();
					   }

					   // The download runs on the calling thread. A failed read leaves bmp null,
					   // which clears the image view. A malformed URL leaves url null, so the
					   // stream call fails outside this IOException handler and control passes to
					   // the outer catch.
					   Bitmap bmp = null;
					   try {
					     bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
					   } catch (IOException e) {
					     e.printStackTrace();
					   }
				  imageView.setImageBitmap(bmp);
			  }	
			 
			  oDataLayout = (LinearLayout)findViewById(R.id.chief_list);
			  // Each earlier visit gets one row; the radio button's text is the complaint id, and
			  // the row's tag holds its index.
			  for (int k = 0; k < doc_profile_chiefcomplaint_id.size(); k++)
			  {
				  inflateProblem= getLayoutInflater().inflate(R.layout.revisit_chief_inflate, oDataLayout, false);
				  inflateProblem.setTag(Integer.valueOf(k));
				  TextView ch_text = (TextView)inflateProblem.findViewById(R.id.c_text);
				  TextView ch_date = (TextView)inflateProblem.findViewById(R.id.c_date);
				  final RadioButton button = (RadioButton)inflateProblem.findViewById(R.id.chief_radio);
				  ch_text.setText(doc_profile_chiefcomplaint.get(k));
				  ch_date.setText(doc_profile_chiefcomplaint_date.get(k));
				  button.setText(doc_profile_chiefcomplaint_id.get(k));
				  oDataLayout.addView(inflateProblem);
				  // Each radio button sits in its own inflated row with no shared group, so this
				  // listener records the tapped id in radio_id, and the last tap wins.
				  button.setOnClickListener(new View.OnClickListener()
				  {
					 @Override
					 public void onClick(View v) {
						 radio_id=button.getText().toString();
					 }
				  });
			}
			  
		// The checkbox only toggles the visit list's visibility; radio_id keeps any earlier
		// selection even after the list is hidden.
		revist.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			    if (((CheckBox) v).isChecked())
			      oDataLayout.setVisibility(View.VISIBLE);
			   else
			      oDataLayout.setVisibility(View.GONE);
				}
			    });
			    		
			    footer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A complaint that is empty or only whitespace shows a toast and stops.
						// Any other text is checked by the validator against the alpha-only
						// pattern resource.
						get_chief_value=chief_complaint_value.getText().toString();
						// A new validator is built on every tap, so the null check below always
						// finds one.
						mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
						mAwesomeValidation.addValidation(AppointmentBookingActivity.this, R.id.chief_value, getString(R.string.valid_alpha_only), R.string.validation_cc);
						if(get_chief_value.toString().trim().equals(""))
						{
							Toast.makeText(AppointmentBookingActivity.this,getString(R.string.validation_cc),Toast.LENGTH_SHORT).show();
						}
						else 
						{
						
						if (mAwesomeValidation != null) {
			 				mAwesomeValidation.clear();
			 			} 
						Boolean validation_status=mAwesomeValidation.validate();
						if(validation_status)
						{
							_oProgressDialog_chiefcomplaint.show(); 

						  // The fields are read when the thread runs, so the payment screen gets
						  // the values set by loadScreen and by the latest taps.
						  Thread thread = new Thread(new Runnable() 
						{
						  public void run()
						   {
										  Intent pay_intent=new Intent(AppointmentBookingActivity.this,PaymentGatewayActivity.class );
										  pay_intent.putExtra("slot_id", get_timing_id);
										  pay_intent.putExtra("booking_date",get_booking_date);
										  pay_intent.putExtra("chief_complaint",get_chief_value);
										  pay_intent.putExtra("revisit_id",radio_id);
										  pay_intent.putExtra("online_payment",online_pay_value);
										  pay_intent.putExtra("consultation_charge", final_val);
										  pay_intent.putExtra("get_doc_name", get_doc_name);
										  pay_intent.putExtra("get_doc_spec",get_doc_spec);
										  pay_intent.putExtra("get_doc_im", get_doc_im);
										  pay_intent.putExtra("get_doc_ID", get_doc_ID);
										  startActivity(pay_intent);
										  _oProgressDialog_chiefcomplaint.dismiss();
						          }
						       });

						            thread.start();
					  
						 }
						
					}
					}
				});
			
					
			 }
		 catch(Exception e)
		 {
			 // Any parse, index or number-format failure while building the screen is handed to
			 // Utils.Exception for this activity.
			 Utils.Exception(AppointmentBookingActivity.this);
		 }
	}

	@Override
	public void onStart() {
		super.onStart();
		// Start and stop are reported to Google Analytics so that the screen's visible time is
		// tracked.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
