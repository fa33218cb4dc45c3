/*
 * Shows one hospital's profile, built from the HospitalProfile passed in the launching intent,
 * together with the list of its doctors fetched from a web service. onCreate sets up the action
 * bar, analytics and a progress dialog, then posts loadDetails to run 100 ms later on the main
 * thread. loadDetails fills the header views and sends a synchronous XML request carrying the
 * hospital ID. It turns each Doctor element of the reply into a DoctorProfile and lists them in a
 * ListView sized to its full height inside a scroll view. When the latitude is set, it also shows
 * a map, which initilizeMap obtains once from both onResume and loadDetails, and wires a
 * directions link.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alteto.blueline.objects.DoctorProfile;
import com.alteto.blueline.objects.HospitalProfile;
import com.alteto.blueline.objects.JsonFeed;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.utils.ImageLoader;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The fields hold state shared by onCreate, the delayed loadDetails call, initilizeMap and click
 * listeners that run after onCreate has returned.
 */
public class SelectedHospitalProfileActivity extends Activity{

	/**
	 * Read from the "ID" extra in onCreate; the request in loadDetails sends ParamDet's HU_Hodo_ID
	 * instead.
	 */
	String hospital_id;
	Display display;Display _display;
	/**
	 * Cached map from the MapFragment; once it is non-null, later initilizeMap calls skip both the
	 * lookup and the marker setup.
	 */
	private GoogleMap googleMap;
	/**
	 * Parsed in initilizeMap and read a second later by its delayed marker runnable.
	 */
	double latitude, longitude;
	/**
	 * Shown in onCreate and dismissed by loadDetails on both its success path and its failure
	 * path.
	 */
	ProgressDialog _oProgressDialog_chiefcomplaint;
	int width, height; int popupHeight, popupWidth;
	int Height;
	int _popupwndHeight, _popupwndWidth;
	Point _oPoint;
	ImageView _btnHome;
	ImageView _oMenu;
	RelativeLayout _oMenuAllergy;
	RelativeLayout _oMenuEmergency;
	RelativeLayout _oMenuLogout;
	RelativeLayout _oMenuNonAllergy;
	RelativeLayout _oMenuProblemsEdit;
	RelativeLayout _oMenuProfile;
	RelativeLayout _oMenuappoi;
	LinearLayout oDataLayout;
	DoctorProfile dr;
	ArrayList<String> PPM_ID_PKArray= new ArrayList<String>();
	ArrayList<String> Is_EditableArray= new ArrayList<String>();
	Intent _oIntent;

	ArrayList<String> CCD_NameArray= new ArrayList<String>();
	ArrayList<String> CCD_DateArray= new ArrayList<String>();
	ArrayList<String> CCD_DbDateArray= new ArrayList<String>();
	ArrayList<String> ProblemStatusArray= new ArrayList<String>();

	ArrayList<XmlLookup> EditProblemStatusArray=new ArrayList<XmlLookup>();
	ArrayList<String> StateIDArray= new ArrayList<String>();

	ArrayList<String> CCD_DateTextArray= new ArrayList<String>();
	ArrayList<JsonFeed> JsonFeedList=new ArrayList<JsonFeed>();
	ArrayList<XmlLookup> DeptArray=new ArrayList<XmlLookup>();

	ArrayList<XmlLookup> MedicationUnitArray=new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> FrequencyArray=new ArrayList<XmlLookup>();  
	String strProblemID, _oAuthenticationKey,_oHodoID;
	InputMethodManager inputMethod;

	////// Lookup

	ArrayList<String>  _arryDept_lookup = new ArrayList<String>();
	ArrayList<String>  _arryDept_lookupID = new ArrayList<String>();

			ArrayList<String> EM_EmployeeID_PKArray= new ArrayList<String>();
			ArrayList<String> PI_Image_URLArray= new ArrayList<String>();
			ArrayList<String> TL_NameArray= new ArrayList<String>();
			ArrayList<String> EM_FirstNameArray= new ArrayList<String>();
			ArrayList<String> ASK_EnabledArray= new ArrayList<String>();
			ArrayList<String> EM_MiddleNameArray= new ArrayList<String>();
			ArrayList<String> EM_LastNameArray= new ArrayList<String>();
			ArrayList<String> SL_Specialisation_NameArray= new ArrayList<String>();
			ArrayList<String> DepartmentArray= new ArrayList<String>();
			ArrayList<String> EMEx_AddressLineArray= new ArrayList<String>();
			ArrayList<String> EMEx_StreetArray= new ArrayList<String>();
			ArrayList<String> EMEx_CountryArray= new ArrayList<String>();
			ArrayList<String> EMEx_StateArray= new ArrayList<String>();
			ArrayList<String> EMEx_DistrictArray= new ArrayList<String>();
			ArrayList<String> PostNameArray= new ArrayList<String>();
			ArrayList<String> CityArray= new ArrayList<String>();
			ArrayList<String> HL_Hodo_UserType_FKArray= new ArrayList<String>();
			ArrayList<String> Hospital_NameArray= new ArrayList<String>();
			ArrayList<String> EM_QualificationArray= new ArrayList<String>();
			ArrayList<String> PPD_AboutMeArray= new ArrayList<String>();
			ArrayList<String> Consultation_ChargeArray= new ArrayList<String>();
			ArrayList<String> PSM_Hodo_Service_ChargeArray= new ArrayList<String>();
			ArrayList<String> PPD_ExperienceArray= new ArrayList<String>();
			ArrayList<String> PPD_Show_ExperienceArray= new ArrayList<String>();
			ArrayList<String> PPD_Experience_TextArray= new ArrayList<String>();
			ArrayList<String> PPD_EducationArray= new ArrayList<String>();
			ArrayList<String> PPD_Show_EducationArray= new ArrayList<String>();
			ArrayList<String> PPD_Awards_RecognitionsArray= new ArrayList<String>();
			ArrayList<String> PPD_Show_Awards_RecognitionsArray= new ArrayList<String>();
			ArrayList<String> PPD_Show_RegistrationsArray= new ArrayList<String>();
			ArrayList<String> PPD_RegistrationsArray= new ArrayList<String>();
			ArrayList<String> PPD_MembershipsArray= new ArrayList<String>();
			ArrayList<String> PPD_Show_MembershipsArray= new ArrayList<String>();
			ArrayList<String> PSM_Collect_Payment_OnlineArray= new ArrayList<String>();
			ArrayList<String> PSM_NoReVisit_Charge_DaysArray= new ArrayList<String>();
			ArrayList<String> PSM_AutoConfirmArray= new ArrayList<String>();
			ArrayList<String> Website= new ArrayList<String>();
			ArrayList<String> ConverPhoto = new ArrayList<String>();
			ArrayList<String> HUAD_Longitude = new ArrayList<String>();
			ArrayList<String> HUAD_Latitude = new ArrayList<String>();
			
			/**
			 * loadDetails calls its doInBackground directly, so the request runs synchronously on
			 * the calling thread, which here is the main thread.
			 */
			ServiceCall asyncTask = new ServiceCall();
			ArrayAdapter_list_HospitalProfile ad;
			/**
			 * Filled by loadDetails with one DoctorProfile per loop index and never cleared, so it
			 * depends on loadDetails running once, as it does from onCreate.
			 */
			ArrayList<DoctorProfile> drList = new ArrayList<DoctorProfile>();
			String oPostURL;
			String _osoap;
			String _oDecodedtext;
			
			private ImageLoader imgLoader;
		 View inflateProblem;
		 ListView dr_list_view;
		 String decodedtext;
		 /**
		  * Hospital record from the "Param" extra; almost every displayed value, the request's
		  * hospital ID and the map coordinates come from it, so a missing extra makes loadDetails
		  * throw at its first getter outside a try block.
		  */
		 HospitalProfile ParamDet;
		 RelativeLayout profile_cover_relative_layout;
		 ImageView process;
		 /**
		  * Sets up the static parts of the screen and leaves all data work to loadDetails.
		  */
		 @Override
			protected void onCreate(Bundle savedInstanceState) {
				 	super.onCreate(savedInstanceState);
				 	setContentView(R.layout.hospital_profile_page);
				 	// The cover area stays hidden and the spinner image visible until loadDetails
				 	// swaps them.
				 	profile_cover_relative_layout = (RelativeLayout) findViewById(R.id.profile_cover_relative_layout);
					 process = (ImageView) findViewById(R.id.process);
					 profile_cover_relative_layout.setVisibility(View.INVISIBLE);
					 process.setVisibility(View.VISIBLE);
					 imgLoader=new ImageLoader(SelectedHospitalProfileActivity.this);
					 hospital_id = getIntent().getStringExtra("ID");
					 ParamDet = (HospitalProfile) getIntent().getSerializableExtra("Param");
    				// Sends one screen-view hit per creation, named after this class.
    				Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
    				t.setScreenName(SelectedHospitalProfileActivity.class.getName());
    				t.send(new HitBuilders.AppViewBuilder().build()); 
    				inputMethod=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    				ActionBar actionBar = getActionBar();
    				actionBar.setDisplayHomeAsUpEnabled(true);
    				actionBar.setTitle("Hospital");
    				Utils.setIcon(actionBar, SelectedHospitalProfileActivity.this);

    				// Relaxing the thread policy lets the synchronous network request in
    				// loadDetails run on the main thread without StrictMode rejecting it.
    				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    				StrictMode.setThreadPolicy(policy);
    				
    				_oProgressDialog_chiefcomplaint=new ProgressDialog(SelectedHospitalProfileActivity.this);
    				_oProgressDialog_chiefcomplaint.setMessage(getString(R.string.loading_msg));
    				_oProgressDialog_chiefcomplaint.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    				_oProgressDialog_chiefcomplaint.onBackPressed();
    				_oProgressDialog_chiefcomplaint.show();
    				
    				// The Handler is created on the main thread, so loadDetails runs there; the
    				// 100 ms delay lets onCreate return and the dialog appear before the blocking
    				// work starts.
    				final Handler handler = new Handler();				
    				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
					loadDetails();

					}
    				}, 100);
				 }
	/**
	 * Runs on the main thread and blocks it while the request is in progress. It fills the views
	 * from ParamDet, then fetches the doctors, then sets up or hides the map section.
	 */
	public void loadDetails() {
		TextView  web_url_link= (TextView) findViewById(R.id.web_url_link);
		TextView  get_direction= (TextView) findViewById(R.id.get_direction);
		TextView  name= 		(TextView) findViewById(R.id.name);
		TextView  qualification= 		(TextView) findViewById(R.id.qualification);
		TextView  specialization= 		(TextView) findViewById(R.id.specialization);
 		ImageView   dr_profile_img=(ImageView)findViewById(R.id.dr_profile_img);
 		final ImageView profile_cover=(ImageView)findViewById(R.id.profile_cover);
 		TextView  add_line= (TextView) findViewById(R.id.add_line);
 		TextView  street= (TextView) findViewById(R.id.street);
 		TextView  city= (TextView) findViewById(R.id.city);
 		TextView  state= (TextView) findViewById(R.id.state);
 		TextView  about_value= 		(TextView) findViewById(R.id.about_value);
 		// A null cover URL throws inside the try and is swallowed, leaving the image empty; an
 		// empty URL is skipped.
 		try{
 			if(!ParamDet.getCoverPhoto().equals(""))
 		imgLoader.DisplayImage(ParamDet.getCoverPhoto(), profile_cover);
 			}
 			catch(Exception e)
 			{
 				
 			}
 		// The spinner is replaced by the profile area whether or not an image URL was present.
 		process.setVisibility(View.GONE);
 		profile_cover_relative_layout.setVisibility(View.VISIBLE);
 			TextView  add_coma= 		(TextView) findViewById(R.id.add_coma);
 			TextView  s_coma= 		(TextView) findViewById(R.id.s_coma);
 			TextView  c_coma= 		(TextView) findViewById(R.id.c_coma);
		 name.setText(ParamDet.getHU_Name()+" ");
		 qualification.setText(ParamDet.getHPD_Hospital_Type());
		 specialization.setText(ParamDet.getPL_City());
		 add_line.setText(ParamDet.getHUAD_AddressLine());
		 // Each separator comma is hidden when the part before it is empty. These getters are
		 // called outside any try block, so a null value here throws out of loadDetails.
		 if(ParamDet.getHUAD_AddressLine().equals(""))
			{
			 add_coma.setVisibility(View.GONE);
			}
		 street.setText(ParamDet.getHUAD_Street());
		 if(ParamDet.getHUAD_Street().equals(""))
			{
			 s_coma.setVisibility(View.GONE);
			}
		 city.setText(ParamDet.getPL_City());
		 if(ParamDet.getPL_City().equals(""))
			{
			 c_coma.setVisibility(View.GONE);
			}
		 state.setText(ParamDet.getPL_PostName());
		 // A null website is treated like an empty one, and either case hides the whole web_url
		 // row.
		 String website = ParamDet.getWebsite();
		 if(website==null)
		 {
			 website ="";
		 }
		 if(website.equals(""))
		 {
			 
			 RelativeLayout web_url = 		(RelativeLayout) findViewById(R.id.web_url);
			 web_url.setVisibility(View.GONE); 
		 }
		 else
		 {
		 web_url_link.setOnClickListener(new View.OnClickListener() {
				 
				 @Override 
			 	public void onClick(View v) {					
					startActivity(new Intent(
					Intent.ACTION_VIEW).setData(
					Uri.parse(ParamDet.getWebsite().contains("://") ? ParamDet.getWebsite() : "http://" + ParamDet.getWebsite()
					)));
				}
		 });
		 }
 	    // The about text is rendered as HTML, so markup in the profile shows as formatting instead
 	    // of raw tags.
 	    about_value.setText(Html.fromHtml(ParamDet.getHPD_About()));
 	    try {
	        	if(!ParamDet.getPI_Image_URL().equals(""))
	        	{
	    		    imgLoader.DisplayImage(ParamDet.getPI_Image_URL(), dr_profile_img);
					}
        		}
	        	catch(Exception e)
	         	{
	        		
	         	}
 	    dr_list_view = (ListView) findViewById(R.id.dr_list);

    	// Both values are read from shared preferences on each load; only the key goes into the
    	// request.
    	_oAuthenticationKey = Utils.getSharedPeference(SelectedHospitalProfileActivity.this, "AuthenticationKey");
		_oHodoID = Utils.getSharedPeference(SelectedHospitalProfileActivity.this, "HODO_ID");
		// The request is built by string concatenation: a Request with ID 10010 and the key, and
		// one Hospital element. For a hospital whose HU_Hodo_ID is 42, that element is <Hospital
		// ID='42'  />.
		String _oSoap = "<?xml version=\"1.0\"?>";
		// Values go into single-quoted attributes, so each is escaped first. A key containing ' is
		// sent as &#39; and cannot end the attribute early.
		_oSoap += "<Request  RequestID=\"10010\" AuthenticationKey='" + escapeXml(_oAuthenticationKey) + "'>";
		_oSoap += "<Params>";
		_oSoap += "<Hospital ID='"+escapeXml(ParamDet.getHU_Hodo_ID())+"'  />";
		_oSoap += "</Params>";
		_oSoap += "</Request>";
		
		
		if (_oSoap != "")
		{
			try{ 
			String _oPostURL = "https://api.example/webservices/index.php/emr/execute/";

				
				_oDecodedtext = asyncTask.doInBackground(_oSoap,_oPostURL);

			

			if (_oDecodedtext != null)
			{

				// Each assignment replaces the empty list created with the field by the values
				// read from the reply for the Doctor tag and one field name.
				EM_EmployeeID_PKArray = Utils.getText(_oDecodedtext, "Doctor", "EM_EmployeeID_PK");
				PI_Image_URLArray = Utils.getText(_oDecodedtext, "Doctor", "PI_Image_URL");
				TL_NameArray = Utils.getText(_oDecodedtext, "Doctor", "TL_Name");
				EM_FirstNameArray = Utils.getText(_oDecodedtext, "Doctor", "EM_FirstName");
				ASK_EnabledArray = Utils.getText(_oDecodedtext, "Doctor", "ASK_Enabled");
				EM_MiddleNameArray = Utils.getText(_oDecodedtext, "Doctor", "EM_MiddleName");
				EM_LastNameArray = Utils.getText(_oDecodedtext, "Doctor", "EM_LastName");
				SL_Specialisation_NameArray = Utils.getText(_oDecodedtext, "Doctor", "SL_Specialisation_Name");
				DepartmentArray = Utils.getText(_oDecodedtext, "Doctor", "Department");
				EMEx_AddressLineArray = Utils.getText(_oDecodedtext, "Doctor", "EMEx_AddressLine");
				EMEx_StreetArray = Utils.getText(_oDecodedtext, "Doctor", "EMEx_Street");
				EMEx_CountryArray = Utils.getText(_oDecodedtext, "Doctor", "EMEx_Country");
				EMEx_StateArray = Utils.getText(_oDecodedtext, "Doctor", "EMEx_State");
				EMEx_DistrictArray = Utils.getText(_oDecodedtext, "Doctor", "EMEx_District");
				PostNameArray = Utils.getText(_oDecodedtext, "Doctor", "PostName");
				CityArray = Utils.getText(_oDecodedtext, "Doctor", "City");
				HL_Hodo_UserType_FKArray = Utils.getText(_oDecodedtext, "Doctor", "HL_Hodo_UserType_FK");
				Hospital_NameArray = Utils.getText(_oDecodedtext, "Doctor", "Hospital_Name");
				EM_QualificationArray = Utils.getText(_oDecodedtext, "Doctor", "EM_Qualification");
				PPD_AboutMeArray = Utils.getText(_oDecodedtext, "Doctor", "PPD_AboutMe");
				Consultation_ChargeArray = Utils.getText(_oDecodedtext, "Doctor", "Consultation_Charge");
				PSM_Hodo_Service_ChargeArray = Utils.getText(_oDecodedtext, "Doctor", "PSM_Hodo_Service_Charge");
				PPD_ExperienceArray = Utils.getText(_oDecodedtext, "Doctor", "PPD_Experience");
				PPD_Show_ExperienceArray = Utils.getText(_oDecodedtext, "Doctor", "PPD_Show_Experience");
				PPD_Experience_TextArray = Utils.getText(_oDecodedtext, "Doctor", "PPD_Experience_Text");
				PPD_EducationArray = Utils.getText(_oDecodedtext, "Doctor", "PPD_Education");
				PPD_Show_EducationArray = Utils.getText(_oDecodedtext, "Doctor", "PPD_Show_Education");
				PPD_Awards_RecognitionsArray = Utils.getText(_oDecodedtext, "Doctor", "PPD_Awards_Recognitions");
				PPD_Show_RegistrationsArray = Utils.getText(_oDecodedtext, "Doctor", "PPD_Show_Registrations");
				PPD_RegistrationsArray = Utils.getText(_oDecodedtext, "Doctor", "PPD_Registrations");
				PPD_MembershipsArray = Utils.getText(_oDecodedtext, "Doctor", "PPD_Memberships");
				PPD_Show_MembershipsArray = Utils.getText(_oDecodedtext, "Doctor", "PPD_Show_Memberships");
				PSM_Collect_Payment_OnlineArray = Utils.getText(_oDecodedtext, "Doctor", "PSM_Collect_Payment_Online");
				PSM_NoReVisit_Charge_DaysArray = Utils.getText(_oDecodedtext, "Doctor", "PSM_NoReVisit_Charge_Days");
				PSM_AutoConfirmArray = Utils.getText(_oDecodedtext, "Doctor", "PSM_AutoConfirm");
				Website = Utils.getText(_oDecodedtext, "Doctor", "Website");
				HUAD_Latitude=  Utils.getText(_oDecodedtext, "Doctor", "HUAD_Latitude");
				HUAD_Longitude=  Utils.getText(_oDecodedtext, "Doctor", "HUAD_Longitude");
				ConverPhoto=  Utils.getText(_oDecodedtext, "Doctor", "ConverPhoto");

				// The loop takes its length from EM_EmployeeID_PKArray and pairs every list by
				// index, so each list must be at least that long. With 3 IDs but 2 websites,
				// Website.get(2) throws after two doctors are added; control jumps to the catch
				// before the adapter is set, so no doctors are shown.
				for(int i=0;i<EM_EmployeeID_PKArray.size();i++)
				{
					DoctorProfile value = new DoctorProfile();
					value.setEM_EmployeeID_PK(EM_EmployeeID_PKArray.get(i));
					value.setPI_Image_URL(PI_Image_URLArray.get(i));
					value.setTL_Name(TL_NameArray.get(i));
					value.setEM_FirstName(EM_FirstNameArray.get(i));
					value.setEM_MiddleName(EM_MiddleNameArray.get(i));
					value.setEM_LastName(EM_LastNameArray.get(i));
					value.setASK_Enabled(ASK_EnabledArray.get(i));
					value.setSL_Specialisation_Name(SL_Specialisation_NameArray.get(i));
					value.setDepartment(DepartmentArray.get(i));
					value.setEMEx_AddressLine(EMEx_AddressLineArray.get(i));
					value.setEMEx_AddressLine(EMEx_AddressLineArray.get(i));
					value.setEMEx_Street(EMEx_StreetArray.get(i));
					value.setEMEx_Country(EMEx_CountryArray.get(i));
					value.setEMEx_State(EMEx_StateArray.get(i));
					value.setEMEx_Street(EMEx_StreetArray.get(i));
					value.setEMEx_District(EMEx_DistrictArray.get(i));
					value.setPostName(PostNameArray.get(i));
					value.setCity(CityArray.get(i));
					value.setHL_Hodo_UserType_FK(HL_Hodo_UserType_FKArray.get(i));
					value.setHospital_Name(Hospital_NameArray.get(i));
					value.setEM_Qualification(EM_QualificationArray.get(i));
					value.setPPD_AboutMe(PPD_AboutMeArray.get(i));
					value.setConsultation_Charge(Consultation_ChargeArray.get(i));
					value.setPSM_Hodo_Service_Charge(PSM_Hodo_Service_ChargeArray.get(i));
					value.setPPD_Show_Experience(PPD_Show_ExperienceArray.get(i));
					value.setPPD_Experience(PPD_ExperienceArray.get(i));
					value.setPPD_Experience_Text(PPD_Experience_TextArray.get(i));
					value.setPPD_Show_Education(PPD_Show_EducationArray.get(i));
					value.setPPD_Education(PPD_EducationArray.get(i));
					value.setPPD_Awards_Recognitions(PPD_Awards_RecognitionsArray.get(i));
					value.setPPD_Show_Registrations(PPD_Show_RegistrationsArray.get(i));
					value.setPPD_Registrations(PPD_RegistrationsArray.get(i));
					value.setPPD_Memberships(PPD_MembershipsArray.get(i));
					value.setPSM_Collect_Payment_Online(PSM_Collect_Payment_OnlineArray.get(i));
					value.setPSM_NoReVisit_Charge_Days(PSM_NoReVisit_Charge_DaysArray.get(i));
					value.setPSM_AutoConfirm(PSM_AutoConfirmArray.get(i));
					value.setWebsite(Website.get(i));
					value.setCoverPhoto(ConverPhoto.get(i));
					value.setHUAD_Latitude(HUAD_Latitude.get(i));
					value.setHUAD_Longitude(HUAD_Longitude.get(i));
					drList.add(value);

				}

				// setListViewHeightBasedOnChildren reads the adapter back from the list, so it has
				// to run after setAdapter.
				ad = new ArrayAdapter_list_HospitalProfile(SelectedHospitalProfileActivity.this, drList);
				dr_list_view.setEmptyView(findViewById(R.id.empty_list_item));
				dr_list_view.setAdapter(ad);
				setListViewHeightBasedOnChildren(dr_list_view);
	 	        // Once the list has its full height, the enclosing scroll view is moved back to
	 	        // its top.
	 	        ScrollView pager = (ScrollView) findViewById(R.id.home_details_scrollview);
	 	        pager.fullScroll(ScrollView.FOCUS_UP);
	 	        _oProgressDialog_chiefcomplaint.dismiss();
				
			}
			else
				throw new Exception("no response");
		}
		catch(Exception e)
		{
			// Any failure in the request or the loop ends here: the dialog is closed and
			// Utils.Exception is given the activity. The map section below still runs afterwards.
			System.out.println("selected error : "+e.getMessage());
			_oProgressDialog_chiefcomplaint.dismiss();
			Utils.Exception(SelectedHospitalProfileActivity.this);
		}
		}
		// The map is shown only when the latitude string is not exactly "0.000000", and null is
		// mapped to that value. So "12.9716" shows the map and null hides it, while a string such
		// as "0" still counts as a location.
		String lat = ParamDet.getHUAD_Latitude();
		if(lat==null)
		{
			lat = "0.000000";
		}
		System.out.println("gos profile loadApp 8 ,"+lat);
		if(!lat.equals("0.000000"))
		{
			// onResume has normally already obtained the map by now, so this call usually finds
			// googleMap set and does nothing. Any error is printed and does not stop the listener
			// setup below.
			try
			{	initilizeMap();
			}
				catch(Exception e)
		        { 
					System.out.println("Map exception2222 : "+e+"");
		          e.printStackTrace();
		        }
			
			get_direction.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					// The navigation URI is built from the raw strings, for example
					// "google.navigation:q=12.97, 77.59", and is handed to whichever app handles
					// ACTION_VIEW for it.
					Intent navigation = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+ParamDet.getHUAD_Latitude()+", "+ParamDet.getHUAD_Longitude()));
	    			startActivity(navigation);

					}
			});
		}
		else
		{

			// Both map containers are hidden when there is no location.
			RelativeLayout map_2 = 		(RelativeLayout) findViewById(R.id.map_2);
			map_2.setVisibility(View.GONE);
			RelativeLayout    map_=(RelativeLayout)findViewById(R.id.map_);
			map_.setVisibility(View.GONE); 
		}
	}

	// Escapes a value for use inside an XML attribute of the request
	private static String escapeXml(String value) {
		// TextUtils.htmlEncode replaces <, >, &, ' and " with entities. A null value stays null,
		// and concatenation then writes it as the text "null".
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	 /**
	  * Called from onResume and from loadDetails, and does nothing unless Google Play services is
	  * available. Coordinates that are null or not numeric throw inside the try and are swallowed
	  * before googleMap is assigned, so a later call tries again.
	  */
	 private void initilizeMap() {
	        
	       
	        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
	             
	        	try
	        	{  
	        	latitude = Double.parseDouble(ParamDet.getHUAD_Latitude());
		        longitude = Double.parseDouble(ParamDet.getHUAD_Longitude());
		        System.out.println("initilizeMap:1");
		        if (googleMap == null) {
	            // getMap can return null; in that case a toast is shown and the posted runnable
	            // below returns early.
	            googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
	                        .getMap();
		        if(googleMap==null) {
	                // Sorry! unable to create maps
	                Toast.makeText(getApplicationContext(),
	                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
	                        .show();
	            }
		        // The marker and the camera move are posted one second later on the main thread.
		        // They read the latitude and longitude fields at that time, not the values
		        // captured when the runnable was posted.
		        final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() { 
				    // create marker
					System.out.println("initilizeMap:2");
					if (googleMap == null) {
						return;
					}
					MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title("Hello Maps ");
		            marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
		            googleMap.addMarker(marker);
				    // Move the camera to the marker
		            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(12).build();
	                // Animates to zoom level 12, centred on the same coordinates as the marker.
	                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
					}
				}, 1000);
		     }
	        	}
	        	catch(Exception e)
		        { 
	        		
		        }
	        }
	    
	      
	    }




			
			// Sizes the list to show all of its rows inside the scroll view
			public static void setListViewHeightBasedOnChildren(ListView listView) {

				// Returns without changing anything when the list has no adapter.
				ListAdapter listAdapter = listView.getAdapter();
				if (listAdapter == null)
					return;
				// Each row is measured against the list's current width in UNSPECIFIED mode, so it
				// reports its natural height; before the first layout, getWidth returns 0.
				int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
						View.MeasureSpec.UNSPECIFIED);
				int totalHeight = 0;
				View view = null;
				for (int i = 0; i < listAdapter.getCount(); i++) {
					// The previous row is passed as the convertView, so the adapter may reuse one
					// view object for every measurement; only the first row is given explicit
					// layout params before it is measured.
					view = listAdapter.getView(i, view, listView);
					if (i == 0)
						view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
								ViewGroup.LayoutParams.WRAP_CONTENT));
					view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
					totalHeight += view.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// The total is the row heights plus one divider between each pair of rows. For
				// example, three rows of 120 px with a 2 px divider give 360 + 4 = 364. With no
				// rows, the divider term uses a count of minus one.
				params.height = totalHeight
						+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
				listView.setLayoutParams(params);
				listView.requestLayout();
			}

			

			// Parsing

			public ArrayList<String> getData(String data, String TagName,
					String AttributeName) {

				// Returns the AttributeName value of each TagName element in document order, with
				// an empty string for an element that lacks the attribute. For example, Doctor and
				// ID over <R><Doctor ID='5'/><Doctor/></R> give ["5", ""]. On a parse error it
				// prints the stack trace and returns an empty list.
				ArrayList<String> value = new ArrayList<String>();
				try {
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory
							.newInstance();
					// DOCTYPE declarations are rejected and entity references are not expanded. A
					// parser that does not recognise the feature throws
					// ParserConfigurationException, which is ignored, so parsing goes ahead with
					// only the entity setting.
					dbFactory.setExpandEntityReferences(false);
					try {
						dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException ignored) {
					}

					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(data));
					Document doc = dBuilder.parse(is);
					NodeList nodes = doc.getElementsByTagName(TagName);

					int count = nodes.getLength();
					for (int i = 0; i < count; i++) {

						Node node = nodes.item(i);
						// getElementsByTagName returns only elements, so this cast holds for every
						// node.
						Element e = (Element) node;

						String text = e.getAttribute(AttributeName);
						value.add(text);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return value;
			}
			@Override
			public void onBackPressed() {
				// The default back handling finishes this activity; MainAppActivity is then
				// started anew and finish is called again.
				super.onBackPressed();
				Intent _oHospitalWebServiceIntent = new Intent(this, MainAppActivity.class);
				 startActivity(_oHospitalWebServiceIntent);
				 finish();
			}
			@Override
		    public boolean onOptionsItemSelected(MenuItem item) {
		                          
		        // Only the Up button is handled here; any other item goes to the default handling.
		        switch (item.getItemId()) {
		                case android.R.id.home:
		                	
		                		Intent _oHospitalWebServiceIntent = new Intent(this, MainAppActivity.class);
		        				
	        				  // When going up would leave another app's task, a new task holding
	        				  // MainAppActivity is built and started. Otherwise the activity only
	        				  // finishes, which brings back the screen below it.
	        				  if (NavUtils.shouldUpRecreateTask(this,_oHospitalWebServiceIntent)) {

					    			// This activity is NOT part of this app's task, so create a new task
					    			// when navigating up, with a synthesized back stack.
					    			TaskStackBuilder.from(this)
					    					// Add all of this activity's parents to the back stack
					    					.addNextIntent(_oHospitalWebServiceIntent)
					    					// Navigate up to the closest parent
					    					.startActivities();
					    			finish();
		                			} 
		                		else {
		    							
		    							// This activity IS part of this app's task, so simply
						    			// navigate up to the logical parent activity.
		    							
		    							finish();
		    							}      		
		                		// Returning true marks the Up event as consumed.
		                		return true;
		                default:
		                        return super.onOptionsItemSelected(item);
		        }
			}

			@Override
			protected void onStart() {
				super.onStart();
				// Paired with reportActivityStop in onStop, so analytics sees the period in which
				// this activity is visible.
				GoogleAnalytics.getInstance(this).reportActivityStart(this);
			}

			@Override
			protected void onStop() {
				super.onStop();
				GoogleAnalytics.getInstance(this).reportActivityStop(this);
			}
			@Override
			protected void onResume() {
				super.onResume();
				// Runs on every resume, including the first one, which comes before the posted
				// loadDetails runs, so the map is normally fetched here. Once googleMap is set,
				// later resumes do nothing.
				initilizeMap();
			}

}
