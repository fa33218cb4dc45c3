/*
 * Shows the signed-in home timeline, a list whose rows are JSON records kept in the SQLite table
 * home_feed, each tagged with a flag that picks its row layout and ordered by display_order. Half
 * a second after the view is created, LoadApplication reads the table into JsonFeedList, calls
 * callSearch to fetch complaints, doctors and hospitals from the web service when the cache needs
 * it, and attaches the inner Adapter. The Adapter renders each entry by its flag and wires taps
 * that open other screens, report status changes, or grant and refuse provider access.
 * Pull-to-refresh reruns callSearch through LongOperation, while callservice and updateHomeFeed
 * swap an access card for the newly linked provider in both the table and the list. The db field,
 * JsonFeedList, the progress dialog and obj are shared across these paths, and each web request
 * blocks the thread that makes it.
 */
package com.alteto.blueline;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexetra.pulltorefresh.CustomProgressBar;
import com.dexetra.pulltorefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.alteto.blueline.objects.Advt;
import com.alteto.blueline.objects.BaseProviders;
import com.alteto.blueline.objects.CC;
import com.alteto.blueline.objects.DoctorProfile;
import com.alteto.blueline.objects.HospitalProfile;
import com.alteto.blueline.objects.JsonFeed;
import com.alteto.blueline.objects.Problems;
import com.alteto.blueline.objects.Wallet;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.utils.ImageLoader;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LoggedHomeNewFragment extends Fragment {	
	/**
	 * Kept from onCreateView so later callbacks, such as the refresh-done runnable and
	 * LongOperation, can find the progress bar and the list without going through getView.
	 */
	View rootView;
	Uri selectedImage;	
	/**
	 * Request codes for startActivityForResult. onActivityResult reloads the list only for
	 * Problem; Pres results match no branch and are ignored. Code 0 is used for QR scans.
	 */
	int Problem = 18;
	int Pres = 19;
	
	/**
	 * _oSoap and _oDecodedtext hold the most recent request and response and are reused by
	 * callSearch and the edit handler. update comes from the fragment arguments, and "1" forces a
	 * fetch in LoadApplication.
	 */
	String _oDecodedtext,_oSoap, _oAuthenticationKey,_oImage,_oPostURL,update = "0",msg="";
	String _oTitle,_oFirstName,_oLastName,_oAge,_oSex,_oHodoID,_oResponseID;
	
	int TAKE_PHOTO = 1;
	int PIC_CROP,FROM_GALLERY,poss = 0;
	EditText FirstName;	
	TextView Blood;
	/**
	 * One dialog at a time: each tap handler replaces this field, and the delayed runnables read
	 * the field when they fire, so each one dismisses whichever dialog is current at that moment.
	 */
	ProgressDialog _oProgressDialog_mainActivity;
	Adapter adapter;
	PullToRefreshListView listView;	
	LayoutInflater layoutInflater;
	
	int width;
	int height;
	/**
	 * Set by callSearch from its argument; 1 marks a pull-to-refresh, which makes callSearch
	 * schedule the end of the refresh animation.
	 */
	public int refresh;
	int popupWidth;
	int popupHeight;
	/**
	 * Provider whose card button was tapped last. The confirm and hide callbacks read this field
	 * when they run, not a copy taken when the dialog was built.
	 */
	BaseProviders obj = null;
	BaseProviders obj1 = null;
	int curindex = 0;
	ImageView _btnEdit;
	
	String City = "";
	ArrayList<String> _arryDept_lookup = new ArrayList<String>();
	ArrayList<String> _arryDept_lookupID = new ArrayList<String>();
	
	// chief complaints
	ArrayList<String> PPM_ID_PKArray = new ArrayList<String>();
	/**
	 * Parallel lists filled from ChiefComplaintsData attributes, one entry per complaint. The
	 * complaint loop in callSearch reads them all at the same index k, so each must be at least as
	 * long as StateIDArray.
	 */
	ArrayList<String> Is_EditableArray = new ArrayList<String>();
	ArrayList<String> CCD_NameArray = new ArrayList<String>();
	ArrayList<String> CCD_DateArray = new ArrayList<String>();
	ArrayList<String> CCD_DbDateArray = new ArrayList<String>();
	ArrayList<String> ProblemStatusArray = new ArrayList<String>();
	/**
	 * Rebuilt from the ProblemStatus lookup on each edit tap and passed to MyPHRActivity as
	 * ProblemStatusArray.
	 */
	ArrayList<XmlLookup> EditProblemStatusArray = new ArrayList<XmlLookup>();
	ArrayList<String> StateIDArray = new ArrayList<String>();
	ArrayList<String> CCD_DateTextArray = new ArrayList<String>();
	ArrayList<XmlLookup> DeptArray = new ArrayList<XmlLookup>();
	/**
	 * These fields are what the prescription button sends. The edit handler declares local lists
	 * with the same names, so what it builds never lands here.
	 */
	ArrayList<XmlLookup> MedicationUnitArray = new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> FrequencyArray = new ArrayList<XmlLookup>();
	
	// doctors
	ArrayList<String> EM_EmployeeID_PKArray = new ArrayList<String>();
	/**
	 * Filled from MyDoctorList attributes and read by index in the doctor loop, which runs over
	 * EM_EmployeeID_PKArray. A shorter list throws IndexOutOfBoundsException, which the catch in
	 * callSearch absorbs after the earlier doctors are already inserted.
	 */
	ArrayList<String> PI_Image_URLArray = new ArrayList<String>();
	ArrayList<String> TL_NameArray = new ArrayList<String>();
	ArrayList<String> EM_FirstNameArray = new ArrayList<String>();
	ArrayList<String> ASK_EnabledArray = new ArrayList<String>();
	ArrayList<String> EM_MiddleNameArray = new ArrayList<String>();
	ArrayList<String> EM_LastNameArray = new ArrayList<String>();
	ArrayList<String> SL_Specialisation_NameArray = new ArrayList<String>();
	ArrayList<String> DepartmentArray = new ArrayList<String>();
	ArrayList<String> EMEx_AddressLineArray = new ArrayList<String>();
	ArrayList<String> EMEx_StreetArray = new ArrayList<String>();
	ArrayList<String> EMEx_CountryArray = new ArrayList<String>();
	ArrayList<String> EMEx_StateArray = new ArrayList<String>();
	ArrayList<String> EMEx_DistrictArray = new ArrayList<String>();
	ArrayList<String> PostNameArray = new ArrayList<String>();
	ArrayList<String> CityArray = new ArrayList<String>();
	ArrayList<String> HL_Hodo_UserType_FKArray = new ArrayList<String>();
	ArrayList<String> Hospital_NameArray = new ArrayList<String>();
	ArrayList<String> EM_QualificationArray = new ArrayList<String>();
	ArrayList<String> PPD_AboutMeArray = new ArrayList<String>();
	ArrayList<String> Consultation_ChargeArray = new ArrayList<String>();
	ArrayList<String> PSM_Hodo_Service_ChargeArray = new ArrayList<String>();
	ArrayList<String> PPD_ExperienceArray = new ArrayList<String>();
	ArrayList<String> PPD_Show_ExperienceArray = new ArrayList<String>();
	ArrayList<String> PPD_Experience_TextArray = new ArrayList<String>();
	ArrayList<String> PPD_EducationArray = new ArrayList<String>();
	ArrayList<String> PPD_Show_EducationArray = new ArrayList<String>();
	ArrayList<String> PPD_Awards_RecognitionsArray = new ArrayList<String>();
	ArrayList<String> PPD_Show_Awards_RecognitionsArray = new ArrayList<String>();
	ArrayList<String> PPD_Show_RegistrationsArray = new ArrayList<String>();
	ArrayList<String> PPD_RegistrationsArray = new ArrayList<String>();
	ArrayList<String> PPD_MembershipsArray = new ArrayList<String>();
	ArrayList<String> PPD_Show_MembershipsArray = new ArrayList<String>();
	ArrayList<String> PSM_Collect_Payment_OnlineArray = new ArrayList<String>();
	ArrayList<String> PSM_NoReVisit_Charge_DaysArray = new ArrayList<String>();
	ArrayList<String> PSM_AutoConfirmArray = new ArrayList<String>();
	ArrayList<String> Website = new ArrayList<String>();
	ArrayList<String> ConverPhoto = new ArrayList<String>();
	ArrayList<String> HUAD_Longitude = new ArrayList<String>();
	ArrayList<String> HUAD_Latitude = new ArrayList<String>();
	
	
	/**
	 * Application context taken in onCreateView. callservice reads shared preferences through it,
	 * and the hide dialogs use it for the loading text.
	 */
	private Context context;
	/**
	 * Its doInBackground is called directly as an ordinary method, so the caller waits on its own
	 * thread for the response string.
	 */
	ServiceCall asyncTask=new ServiceCall();
	/**
	 * Created in onCreateView; rows hand it an image URL and a target view to fill.
	 */
	private ImageLoader imgLoader;
	
	/**
	 * Runs once, from the delayed runnable in onCreateView, after the view exists. It finds the
	 * list, decides whether to fetch, sends the preference report, and installs the adapter and
	 * the pull handlers, in that order.
	 */
	public void LoadApplication(){
		
		View view = getView();
		
		layoutInflater = LayoutInflater.from(getActivity());
		listView = (PullToRefreshListView)view.findViewById(R.id.pullToRefreshListView1);
		
	    // Loads the cached rows first so the checks below see what the table already holds.
	    genHomefeedfromTable();
	    
	    // Allows at most one fetch: once the empty-list branch has fetched, called blocks the
	    // later branches. For example, with three cached rows, update "0" and no rows of flag 1 or
	    // 2, only the last branch fires and fetches once. update must be non-null here, since
	    // equals is called on it.
	    int called = 0;
	    
	   if (JsonFeedList != null && JsonFeedList.size() == 0) {
		   callSearch(0);
		   called = 1;
		}
	   if (update.equals("1") && called == 0) {
			callSearch(0);
		} else if(getHomefeedfromTableMain() == 0 && called == 0){
			callSearch(0);
		}
	    
		// The preference report runs on its own thread, so loading continues without waiting for
		// it.
		showAll();
		// Hides the loading image that onCreateView made visible.
		ImageView process = (ImageView)view.findViewById(R.id.process);
		process.setVisibility(View.GONE);
	    // Built after any fetch, so the first getCount already sees the filled JsonFeedList.
	    adapter = new Adapter(); 
	    listView.setAdapter(adapter);
	    
	    int width = getResources().getDisplayMetrics().widthPixels;
	    Log.d("Scroll", "width: " + width);
	    // The screen width goes to the list's pull handling. onPull mirrors the drag into the
	    // progress bar, onCancel resets it to 0, and onRefresh starts LongOperation with "1" so
	    // that callSearch treats the fetch as a pull-to-refresh.
	    listView.setPullToRefresh(width, new PullToRefreshListView.PullToRefresh() {
	        @Override
	        public void onRefresh() {
	        	new LongOperation().execute("1");
	        }
	        @Override
	        public void onPullStarted() {
	        	
	        }
	        @Override
	        public void onPull(int progress) {	        	
	        	((CustomProgressBar)view.findViewById(R.id.pb)).setProgress(progress);
	        }
	        @Override
	        public void onCancel() {
	        	((CustomProgressBar)view.findViewById(R.id.pb)).setProgress(0);
	        }
	    });
	       
        
	}
	
	/**
	 * Inflates the layout and shows the loading image, then defers the real setup by half a
	 * second. Returning at once lets the view attach before LoadApplication calls getView.
	 */
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container, 
			Bundle savedInstanceState) {	
		
		// Inflated without attaching; the framework adds the returned view to the container
		// itself.
		rootView = inflater.inflate(R.layout.fragment_logged_new_home, container, false);
		imgLoader= new ImageLoader(getActivity());
		 
		// Requires arguments that carry an "update" string. A missing bundle throws here, and a
		// missing key leaves update null.
		update = getArguments().getString("update");
		 
		// permitAll lifts StrictMode's thread checks, so the blocking network and database calls
		// in callSearch, callservice and the edit handler can run on the main thread without a
		// policy violation.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		ImageView process = (ImageView)rootView.findViewById(R.id.process);
		process.setVisibility(View.VISIBLE);
		
		context = getActivity().getApplicationContext();
		
		// A Handler built here is bound to the main thread's looper, so LoadApplication runs on
		// the UI thread after 500 ms.
		Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// the user may have left for another section within that half second
				if (getView() == null)
					return;
				LoadApplication();
			}
	    }, 500);
	    
		return rootView;
	}
	
	
	/**
	 * Reopened by callSearch, getHomefeedfromTableMain, genHomefeedfromTable and callservice. The
	 * insert helpers write through whatever this field holds, so it must be open when they run.
	 */
	SQLiteDatabase db;
	/**
	 * In-memory copy of home_feed in display order. The adapter indexes it by row position, and
	 * the tags on row views store those positions.
	 */
	ArrayList<JsonFeed> JsonFeedList = new ArrayList<JsonFeed>();
	
	 
	 /**
	  * Parses data as XML and, for each element named tagname, keeps the part of the
	  * fieldToReadFrom attribute before the first space. An attribute "A B" yields "A", a missing
	  * attribute yields "", and no matching element or a parse error yields null.
	  */
	 public String getLookupDate(String data, String tagname, String fieldToReadFrom) {
	     
			
	        String st = null;
	        Node node;
	        Element ele;
	        try {
	            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder db = dbFactory.newDocumentBuilder();

	            InputSource is = new InputSource();
	            
	            is.setCharacterStream(new StringReader(data));

	            Document doc = db.parse(is);

	            NodeList nodeList = doc.getElementsByTagName(tagname);
	           
	           
	            // st is overwritten on every pass, so when several elements match, the last one
	            // wins.
	            for (int i = 0; i < nodeList.getLength(); i++) {
	                node = nodeList.item(i);
	                ele = (Element) node;

	                String dateTime = ele.getAttribute(fieldToReadFrom); 
	                String[] parts = dateTime.split(" ");
	                String p1 = parts[0]; 
	                st = p1;
                
	            }

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return st;	 
	}
	 
	 /**
	  * Fetches the home data with request 3422, rewrites the provider and complaint rows of
	  * home_feed, then reloads JsonFeedList from the table. The network call blocks, so a caller
	  * on the UI thread waits for it. A _refresh of 1 marks a pull-to-refresh.
	  */
	 public void callSearch(int _refresh) {
		
		 this.refresh = _refresh;
		 // The insert helpers below write through this field, so it must be opened before the
		 // loops.
		 db = getActivity().openOrCreateDatabase(getString(R.string.db_name), Context.MODE_PRIVATE, null);
		 System.out.println("calling fom webservice callSearch about to JsonFeedList clear "); 
		 System.out.println("calling fom webservice callSearch about to JsonFeedList clear 11.. "+JsonFeedList.size()); 
		 
		 		// Read on every call, so a key saved after this fragment started is picked up by
		 		// the next refresh.
		 		_oAuthenticationKey = Utils.getSharedPeference(getActivity(), "AuthenticationKey");
		 		_oHodoID = Utils.getSharedPeference(getActivity(), "HODO_ID");
		 		
				// The request body carries the stored authentication key and the device time zone
				// from Utils.
				_oSoap="<?xml version=\"1.0\"?>";				   
				   	_oSoap=_oSoap+
				   	"<Request  RequestID=\"3422\" AuthenticationKey='"+_oAuthenticationKey+"'>";
				   	_oSoap=_oSoap+"<Params>";
				   	_oSoap=_oSoap+"<HodoLogin Timezone='"+Utils.getTimeZone()+"'  />";
				   	_oSoap=_oSoap+"</Params>";
				   	_oSoap=_oSoap+"</Request>";
				
				    
				    if(_oSoap!="") {
				    	 try {
				    		 		_oPostURL="https://service.example/webservices/index.php/emr/execute/";
				    		 		// Blocks until the service answers.
				    		 		_oDecodedtext=asyncTask.doInBackground(_oSoap,_oPostURL); 				    		
				    		 		
				    		// A null response skips parsing and the delete, so the cached rows
				    		// stay untouched; the list is still reloaded further down.
				    		if(_oDecodedtext != null){		
				    		
					    	// chiefcomplaints
				    		CCD_NameArray = Utils.getText(_oDecodedtext,"ChiefComplaintsData","CCD_Name");
				    		// Each call collects one attribute across the ChiefComplaintsData
				    		// elements. The loops below pair the entries by index, so they rely on
				    		// these lists lining up.
				    		CCD_DateArray = Utils.getText(_oDecodedtext,"ChiefComplaintsData","CCD_Date");
				    		CCD_DbDateArray = Utils.getText(_oDecodedtext,"ChiefComplaintsData","CCD_DbDate");
				    		ProblemStatusArray = Utils.getText(_oDecodedtext,"ChiefComplaintsData","ProblemStatus");
				    		StateIDArray = Utils.getText(_oDecodedtext,"ChiefComplaintsData","StateID");
				    		CCD_DateTextArray = Utils.getText(_oDecodedtext,"ChiefComplaintsData","CCD_DateText");
				    		PPM_ID_PKArray = Utils.getText(_oDecodedtext, "ChiefComplaintsData","PPM_ID_PK");
				    		Is_EditableArray = Utils.getText(_oDecodedtext,"ChiefComplaintsData","Is_Editable");
				    		
				    		// search doctor
				    		EM_EmployeeID_PKArray = Utils.getText(_oDecodedtext,"MyDoctorList","EM_EmployeeID_PK");
				    		PI_Image_URLArray = Utils.getText(_oDecodedtext,"MyDoctorList","PI_Image_URL");
				    		TL_NameArray = Utils.getText(_oDecodedtext,"MyDoctorList","TL_Name");
				    		EM_FirstNameArray = Utils.getText(_oDecodedtext,"MyDoctorList","EM_FirstName");
				    		ASK_EnabledArray = Utils.getText(_oDecodedtext,"MyDoctorList","ASK_Enabled");
							EM_MiddleNameArray = Utils.getText(_oDecodedtext, "MyDoctorList","EM_MiddleName");
							EM_LastNameArray = Utils.getText(_oDecodedtext, "MyDoctorList","EM_LastName");
							SL_Specialisation_NameArray = Utils.getText(_oDecodedtext, "MyDoctorList","SL_Specialisation_Name");
							DepartmentArray = Utils.getText(_oDecodedtext, "MyDoctorList","DepartmentNew");
							EMEx_AddressLineArray = Utils.getText(_oDecodedtext, "MyDoctorList","EMEx_AddressLine");
							EMEx_StreetArray = Utils.getText(_oDecodedtext, "MyDoctorList","EMEx_Street");
							EMEx_CountryArray = Utils.getText(_oDecodedtext, "MyDoctorList","EMEx_Country");
							EMEx_StateArray = Utils.getText(_oDecodedtext, "MyDoctorList","EMEx_State");
							EMEx_DistrictArray = Utils.getText(_oDecodedtext, "MyDoctorList","EMEx_District");
							PostNameArray = Utils.getText(_oDecodedtext, "MyDoctorList","PostName");
							CityArray = Utils.getText(_oDecodedtext, "MyDoctorList","City");
							HL_Hodo_UserType_FKArray = Utils.getText(_oDecodedtext, "MyDoctorList","HL_Hodo_UserType_FK");
							Hospital_NameArray = Utils.getText(_oDecodedtext, "MyDoctorList","Hospital_Name");
							EM_QualificationArray = Utils.getText(_oDecodedtext, "MyDoctorList","EM_Qualification");
							PPD_AboutMeArray = Utils.getText(_oDecodedtext, "MyDoctorList","PPD_AboutMe");
							Consultation_ChargeArray = Utils.getText(_oDecodedtext, "MyDoctorList","Consultation_Charge");
							PSM_Hodo_Service_ChargeArray = Utils.getText(_oDecodedtext, "MyDoctorList","PSM_Hodo_Service_Charge");
							PPD_ExperienceArray = Utils.getText(_oDecodedtext, "MyDoctorList","PPD_Experience");
							PPD_Show_ExperienceArray = Utils.getText(_oDecodedtext, "MyDoctorList","PPD_Show_Experience");
							PPD_Experience_TextArray = Utils.getText(_oDecodedtext, "MyDoctorList","PPD_Experience_Text");
							PPD_EducationArray = Utils.getText(_oDecodedtext, "MyDoctorList","PPD_Education");
							PPD_Show_EducationArray = Utils.getText(_oDecodedtext, "MyDoctorList","PPD_Show_Education");
							PPD_Awards_RecognitionsArray = Utils.getText(_oDecodedtext, "MyDoctorList","PPD_Awards_Recognitions");
							PPD_Show_RegistrationsArray = Utils.getText(_oDecodedtext, "MyDoctorList","PPD_Show_Registrations");
							PPD_RegistrationsArray = Utils.getText(_oDecodedtext, "MyDoctorList","PPD_Registrations");
							PPD_MembershipsArray = Utils.getText(_oDecodedtext, "MyDoctorList","PPD_Memberships");
							PPD_Show_MembershipsArray = Utils.getText(_oDecodedtext, "MyDoctorList","PPD_Show_Memberships");
							PSM_Collect_Payment_OnlineArray = Utils.getText(_oDecodedtext, "MyDoctorList","PSM_Collect_Payment_Online");
							PSM_NoReVisit_Charge_DaysArray = Utils.getText(_oDecodedtext, "MyDoctorList","PSM_NoReVisit_Charge_Days");
							PSM_AutoConfirmArray = Utils.getText(_oDecodedtext, "MyDoctorList","PSM_AutoConfirm");
							Website = Utils.getText(_oDecodedtext, "MyDoctorList","Website");
							HUAD_Latitude = Utils.getText(_oDecodedtext, "MyDoctorList","HUAD_Latitude");
							HUAD_Longitude = Utils.getText(_oDecodedtext, "MyDoctorList","HUAD_Longitude");
							ConverPhoto = Utils.getText(_oDecodedtext, "MyDoctorList","ConverPhoto");
							EM_FirstNameArray = Utils.getText(_oDecodedtext, "MyDoctorList","EM_FirstName");
							ASK_EnabledArray = Utils.getText(_oDecodedtext, "MyDoctorList","ASK_Enabled");
				    		
				    		
				    		// Myproviders
				    		
							ArrayList<String> HU_Hodo_IDArray = Utils.getText(_oDecodedtext,"MyProviderList","HU_Hodo_ID");
							// Locals, since hospitals go straight into the table and are not kept
							// in fields.
							ArrayList<String> Hosp_PI_Image_URLArray = Utils.getText(_oDecodedtext,"MyProviderList","PI_Image_URL");
							ArrayList<String> HU_NameArray = Utils.getText(_oDecodedtext,"MyProviderList","HU_Name");
							ArrayList<String> District_NameArray = Utils.getText(_oDecodedtext,"MyProviderList","District_Name");
							ArrayList<String> HUAD_AddressLineArray = Utils.getText(_oDecodedtext,"MyProviderList","HUAD_AddressLine");
							ArrayList<String> HUAD_StreetArray = Utils.getText(_oDecodedtext,"MyProviderList","HUAD_Street");
							ArrayList<String> HUAD_CityArray = Utils.getText(_oDecodedtext,"MyProviderList","HUAD_City");
							ArrayList<String> HL_Hodo_UserType_FKhosp_Array = Utils.getText(_oDecodedtext,"MyProviderList","HL_Hodo_UserType_FK");
							ArrayList<String> HPD_AboutArray = Utils.getText(_oDecodedtext,"MyProviderList","HPD_About");
							ArrayList<String> HPD_Hospital_TypeArray = Utils.getText(_oDecodedtext,"MyProviderList","HPD_Hospital_Type");
							ArrayList<String> HPD_NoOfBedsArray = Utils.getText(_oDecodedtext,"MyProviderList","HPD_NoOfBeds");
							ArrayList<String> HPD_InPatientFacilityArray = Utils.getText(_oDecodedtext,"MyProviderList","HPD_InPatientFacility");
							ArrayList<String> HPD_Services_Array = Utils.getText(_oDecodedtext,"MyProviderList","HPD_Services");
							ArrayList<String> PL_PostName_Array = Utils.getText(_oDecodedtext,"MyProviderList","PL_PostName");
							ArrayList<String> PL_City_Array = Utils.getText(_oDecodedtext,"MyProviderList","PL_City");
							ArrayList<String> Provider_Hodo_TypeArray = Utils.getText(_oDecodedtext,"MyProviderList","Provider_Hodo_Type");
							ArrayList<String> Hosp_HUAD_LatitudeArray = Utils.getText(_oDecodedtext,"MyProviderList","HUAD_Latitude");
							ArrayList<String> Hosp_HUAD_LongitudeArray = Utils.getText(_oDecodedtext,"MyProviderList","HUAD_Longitude");
							ArrayList<String> Hosp_WebsiteArray = Utils.getText(_oDecodedtext,"MyProviderList","Website");
							ArrayList<String> Hosp_ConverPhotoArray = Utils.getText(_oDecodedtext,"MyProviderList","ConverPhoto");
				    		
				    		
				    		
				    		// Clears only rows with flag 1, 2 or 3 before the loops insert fresh
				    		// ones; rows with any other flag survive. No transaction wraps this,
				    		// so a failure partway leaves the table holding whatever was inserted
				    		// before it.
				    		db.execSQL("delete from home_feed where flag in (1,2,3)");			    		
				    		
				    			// One hospital per HU_Hodo_ID; every other provider list is read
				    			// at the same k.
				    			for(int k=0;k<HU_Hodo_IDArray.size();k++){
				    				HospitalProfile p = new HospitalProfile();
				    				p.setHU_Hodo_ID(HU_Hodo_IDArray.get(k));
				    				p.setPI_Image_URL(Hosp_PI_Image_URLArray.get(k));
				    				p.setHU_Name(HU_NameArray.get(k));
				    				p.setDistrict_Name(District_NameArray.get(k));
				    				p.setHUAD_AddressLine(HUAD_AddressLineArray.get(k));
				    				p.setHUAD_Street(HUAD_StreetArray.get(k));
				    				p.setHUAD_City(HUAD_CityArray.get(k));
				    				p.setHL_Hodo_UserType_FK(HL_Hodo_UserType_FKhosp_Array.get(k));
				    				p.setHPD_About(HPD_AboutArray.get(k));
				    				p.setHPD_Hospital_Type(HPD_Hospital_TypeArray.get(k));
				    				p.setHPD_NoOfBeds(HPD_NoOfBedsArray.get(k));
				    				p.setHPD_InPatientFacility(HPD_InPatientFacilityArray.get(k));
				    				p.setHPD_Services(HPD_Services_Array.get(k));
				    				p.setPL_PostName(PL_PostName_Array.get(k));
				    				p.setPL_City(PL_City_Array.get(k));
				    				p.setProvider_Hodo_Type(Provider_Hodo_TypeArray.get(k));
				    				p.setHUAD_Latitude(Hosp_HUAD_LatitudeArray.get(k));
				    				p.setHUAD_Longitude(Hosp_HUAD_LongitudeArray.get(k));
				    				p.setWebsite(Hosp_WebsiteArray.get(k));
				    				p.setCoverPhoto(Hosp_ConverPhotoArray.get(k));
				    				insertMyHospital(p);
				    				
				    				JsonFeed j = new JsonFeed();								
									j.setFlag(CommonValues.LAYOUT_HOSPITAL);								
									Gson gson = new Gson();
									j.setJson(gson.toJson(p));
				    			}
				    		
				    		
				    			// Each doctor is serialised into its own row at display_order 1
				    			// through insertSearchDoctors.
				    			for(int k=0;k<EM_EmployeeID_PKArray.size();k++){
				    				DoctorProfile p = new DoctorProfile();
				    				p.setEM_EmployeeID_PK(EM_EmployeeID_PKArray.get(k));
				    				p.setPI_Image_URL(PI_Image_URLArray.get(k));
				    				p.setTL_Name(TL_NameArray.get(k));
				    				p.setEM_FirstName(EM_FirstNameArray.get(k));
				    				p.setEM_MiddleName(EM_MiddleNameArray.get(k));
				    				p.setASK_Enabled(ASK_EnabledArray.get(k));
				    				p.setEM_LastName(EM_LastNameArray.get(k));
				    				p.setSL_Specialisation_Name(SL_Specialisation_NameArray.get(k));
				    				p.setDepartment(DepartmentArray.get(k));
				    				p.setEMEx_AddressLine(EMEx_AddressLineArray.get(k));
				    				p.setEMEx_AddressLine(EMEx_AddressLineArray.get(k));
				    				p.setEMEx_Street(EMEx_StreetArray.get(k));
				    				p.setEMEx_Country(EMEx_CountryArray.get(k));
				    				p.setEMEx_State(EMEx_StateArray.get(k));
				    				p.setEMEx_Street(EMEx_StreetArray.get(k));
				    				p.setEMEx_District(EMEx_DistrictArray.get(k));
				    				p.setPostName(PostNameArray.get(k));
				    				p.setCity(CityArray.get(k));
				    				p.setHL_Hodo_UserType_FK(HL_Hodo_UserType_FKArray.get(k));
				    				p.setHospital_Name(Hospital_NameArray.get(k));
				    				p.setEM_Qualification(EM_QualificationArray.get(k));
				    				p.setPPD_AboutMe(PPD_AboutMeArray.get(k));
				    				p.setConsultation_Charge(Consultation_ChargeArray.get(k));
				    				p.setPSM_Hodo_Service_Charge(PSM_Hodo_Service_ChargeArray.get(k));
				    				p.setPPD_Show_Experience(PPD_Show_ExperienceArray.get(k));
				    				p.setPPD_Experience(PPD_ExperienceArray.get(k));
				    				p.setPPD_Experience_Text(PPD_Experience_TextArray.get(k));
				    				p.setPPD_Show_Education(PPD_Show_EducationArray.get(k));
				    				p.setPPD_Education(PPD_EducationArray.get(k));
				    				p.setPPD_Awards_Recognitions(PPD_Awards_RecognitionsArray.get(k));
				    				p.setPPD_Show_Registrations(PPD_Show_RegistrationsArray.get(k));
				    				p.setPPD_Registrations(PPD_RegistrationsArray.get(k));
				    				p.setPPD_Memberships(PPD_MembershipsArray.get(k));
				    				p.setPSM_Collect_Payment_Online(PSM_Collect_Payment_OnlineArray.get(k));
				    				p.setPSM_NoReVisit_Charge_Days(PSM_NoReVisit_Charge_DaysArray.get(k));
				    				p.setPSM_AutoConfirm(PSM_AutoConfirmArray.get(k));
				    				p.setWebsite(Website.get(k));
				    				p.setCoverPhoto(ConverPhoto.get(k));
				    				p.setHUAD_Latitude(HUAD_Latitude.get(k));
				    				p.setHUAD_Longitude(HUAD_Longitude.get(k));
				    				
				    				insertSearchDoctors(p);
				    				
				    				JsonFeed j = new JsonFeed();								
									j.setFlag(CommonValues.LAYOUT_DOCTOR);								
									Gson gson = new Gson();
									j.setJson(gson.toJson(p));
				    				
				    			}
				    			
				    			// Driven by StateIDArray. Numeric fields that fail to parse fall
				    			// back to 0: a PPM_ID_PK of "x" is stored as 0, and so is a
				    			// missing StateID.
				    			for(int k=0;k<StateIDArray.size();k++){			    				
				    				CC p = new CC();
				    				// These defaults of 0 are what survive when the parses below
				    				// throw.
				    				int PPM_ID_PK= 0,StateID=0;
									try{
										PPM_ID_PK = Integer.parseInt(PPM_ID_PKArray.get(k));
									}catch(Exception e){}
									try{
										StateID = Integer.parseInt(StateIDArray.get(k));
									}catch(Exception e){}								
									p.setCCD_Name(CCD_NameArray.get(k));
									p.setCCD_Date(CCD_DateArray.get(k));
									p.setCCD_DateText(CCD_DateTextArray.get(k));
									p.setPPM_ID_PK(PPM_ID_PK);
									p.setStateID(StateID);
									p.setCCD_DbDate(CCD_DbDateArray.get(k));
									p.setProblemStatus(ProblemStatusArray.get(k));
									
									// An Is_Editable that is not a number becomes 0. The adapter
									// treats that as read-only and hides the edit and prescription
									// buttons.
									try{
										p.setIs_Editable(Integer.parseInt(Is_EditableArray.get(k)));
									}catch(Exception e){
										p.setIs_Editable(0);
									}
									
				    				insertCC(p);
				    				JsonFeed j = new JsonFeed();								
									j.setFlag(CommonValues.LAYOUT_EMR);								
									Gson gson = new Gson();
									j.setJson(gson.toJson(p));
				    			}
				    		
				        	}
				           }catch(Exception e) {
				        	   System.out.println(" some error : "+e.getMessage());
				        		  Utils.Exception(getActivity().getApplicationContext());
				           }
				    // Closed before genHomefeedfromTable, which opens its own handle.
				    db.close();
				 		    
				 		 System.out.println("on before genHomefeedfromTable 1 " );  
					    // genHomefeedfromTable returns 1 in every path, so the check below depends
					    // only on refresh.
					    int status =  genHomefeedfromTable();
					    System.out.println("on after genHomefeedfromTable refresh,status "+refresh+","+status ); 
				     	// Only a pull-to-refresh (refresh 1) schedules the bar to stop and the
				     	// list to be marked done after one second. LongOperation's onPostExecute
				     	// does the same when it finishes.
				     	if(refresh == 1 && status == 1){	 		  
				     		   Handler handler = new Handler();
				     		    handler.postDelayed(new Runnable() {
				     		       @Override
				     		       public void run() {
				     		    	   ((CustomProgressBar)rootView.findViewById(R.id.pb)).stopLoading();
				     		    	   ((PullToRefreshListView)rootView.findViewById(R.id.pullToRefreshListView1)).setRefreshDone();
				     		       }
				     		    }, 1000);
				    	}
				    }
	}
	
	 
	 /**
	  * Serialises the profile with Gson and inserts it with the hospital flag and display_order 1,
	  * so providers sort ahead of complaints, which use 2. Returns the row id from
	  * SQLiteDatabase.insert, which is -1 on failure; updateHomeFeed keeps it as the entry's
	  * current id. db must be open.
	  */
	 public int insertMyHospital(HospitalProfile p){
			Gson gson = new Gson();
			String json  = gson.toJson(p);
			
			String query="insert into home_feed (flag,feed,display_order) values ('3','"+json+"','1')";
			ContentValues Val =new ContentValues();
			Val.put("flag", String.valueOf(CommonValues.LAYOUT_HOSPITAL)); 
			Val.put("feed", json); 
			Val.put("display_order", 1); 
			 // ContentValues binds the JSON as a value, so quotes inside it need no escaping.
			 long current_id =  db.insert("home_feed", null, Val);
			
			return (int)current_id;
			
		}
	 
	 
	 /**
	  * Same as insertMyHospital but with the doctor flag. callSearch ignores the returned id,
	  * while updateHomeFeed stores it.
	  */
	 public int insertSearchDoctors(DoctorProfile p){
			Gson gson = new Gson();
			String json  = gson.toJson(p);
			
			String query="insert into home_feed (flag,feed,display_order) values ('2','"+json+"','1')";
			ContentValues Val =new ContentValues();
			Val.put("flag", String.valueOf(CommonValues.LAYOUT_DOCTOR)); 
			Val.put("feed", json); 
			Val.put("display_order", 1); 
			long current_id =  db.insert("home_feed", null, Val);
			
			return (int)current_id;
			
		}
	 
	 
	 /**
	  * Complaint rows use display_order 2, so after a reload they follow every provider row.
	  * Nothing is returned to the caller.
	  */
	 public void insertCC(CC p){
			Gson gson = new Gson();
			String json  = gson.toJson(p);
			
			String query="insert into home_feed (flag,feed,display_order) values ('1','"+json+"','2')";
			ContentValues Val =new ContentValues();
			Val.put("flag", String.valueOf(CommonValues.LAYOUT_EMR)); 
			Val.put("feed", json); 
			Val.put("display_order", 2); 
			db.insert("home_feed", null, Val);
			
		}
	  
	 
	 
	 /**
	  * Shows a cancelable, titled dialog with no buttons, so it closes only when the user cancels
	  * it.
	  */
	 public void showMessage(String title,String message)
	 {
	 AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
	 builder.setCancelable(true);
	 builder.setTitle(title);
	 builder.setMessage(message);
	 builder.show();
	 }
	 
	 /**
	  * Counts cached rows with flag 1 or 2. It creates the table first, so a fresh install counts
	  * 0 instead of failing. db is left open.
	  */
	 public int getHomefeedfromTableMain(){
		 db = getActivity().openOrCreateDatabase(getString(R.string.db_name), Context.MODE_PRIVATE, null);
		 db.execSQL(Utils.createHomeFeedTable());
		
		 String sql = "select * from home_feed where flag in(1,2) ";
	      
	        Cursor c = db.rawQuery(sql, null);
	        // Only the count is used.
	        return c.getCount();
	 }
	 
	 
	 /**
	  * Replaces JsonFeedList with every home_feed row sorted by display_order, copying the flag,
	  * the raw JSON and feed_id into each JsonFeed. For example, rows (flag 3, order 1), (flag 1,
	  * order 2) and (flag 2, order 1) come back with the two order-1 rows first, in whatever order
	  * SQLite returns them, then the order-2 row. Returns 1 in every path.
	  */
	 public int  genHomefeedfromTable(){			
			 
			 int status = 1;
				 
			 // Clearing in place keeps the same list object the adapter reads, so
			 // notifyDataSetChanged is enough afterwards.
			 if (JsonFeedList != null) {
				    JsonFeedList.clear();
				}
				String sql = "select * from home_feed order by  display_order ";
			      db = getActivity().openOrCreateDatabase(getString(R.string.db_name), Context.MODE_PRIVATE, null);
				 // Creating the table first lets a first run read an empty table.
				 db.execSQL(Utils.createHomeFeedTable());
			        Cursor c = db.rawQuery(sql, null);
			        
			        // An empty table skips the loop, leaving the list empty and db open.
			        if(c.getCount() != 0){
			        	while(c.moveToNext()) {
		
			        		String flag = c.getString(c.getColumnIndex("flag"));	
			        		
			        		JsonFeed detailjson = new JsonFeed();
							// A flag that is not a number throws NumberFormatException out of the
							// method.
							detailjson.setFlag(Integer.parseInt(flag));							
							
							detailjson.setJson(c.getString(c.getColumnIndex("feed")));
							
							detailjson.setCurrent_id(c.getInt(c.getColumnIndex("feed_id")));
							JsonFeedList.add(detailjson);
			        }
			        System.out.println("JsonFeedList size :"+JsonFeedList.size());
			        db.close();
			        return status;
			        }
			        
			        return status;
		 
	 }
	  
	 /**
	  * Handles two kinds of result. A QR scan (request 0) passes its text to Utils.checkQR or
	  * shows a cancel toast. An OK result for Problem that carries ProblemsList reloads the list
	  * from the table. The doctor profile and complaint detail screens also start with Problem, so
	  * they can trigger the same reload.
	  */
	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		  System.out.println("loggedhome fragment onActivityResult : "+requestCode+" "+resultCode+" "+getActivity().RESULT_OK); 
		   if (requestCode == 0) { // QR scan result
		      if (resultCode == getActivity().RESULT_OK) {
		         String contents = data.getStringExtra("SCAN_RESULT");
		         String format = data.getStringExtra("SCAN_RESULT_FORMAT");
		         Log.d("MENU","Scan result: " + contents + " as " + format);	
		         Utils.checkQR(contents,getActivity());		    
		         
		      } else if (resultCode == getActivity().RESULT_CANCELED) {
		    	  Toast toast = Toast.makeText(getActivity(),"Scan was Cancelled!",Toast.LENGTH_LONG);
		    		 // Gravity TOP with offsets 25 and 400 pushes the toast down from the top
		    		 // edge.
		    		 toast.setGravity(Gravity.TOP, 25, 400);
		    		 toast.show();
		      }
		   }else if(resultCode == getActivity().RESULT_OK && requestCode == Problem){
			   
			   System.out.println("loggedhome fragment probelbm list : "+data.getSerializableExtra("ProblemsList")+" ");
			   // Only the presence of the extra matters; the list is rebuilt from home_feed, not
			   // from the extra.
			   if(data.getSerializableExtra("ProblemsList")!=null){			
					   System.out.println("onActivityResult : 3");
					   genHomefeedfromTable();
					   adapter.notifyDataSetChanged();
			   }
			   
		   }
		
}
	 
	 
	 /**
	  * Renders JsonFeedList. getItem returns null and getItemId the position, so everything works
	  * by position. convertView is never reused, so every call inflates a fresh row and sets fresh
	  * listeners.
	  */
	 class Adapter extends BaseAdapter{
		 
			@Override
			public int getCount() {
				 System.out.println("BaseAdapter JsonFeedList sieze :" + JsonFeedList.size()); 
				return JsonFeedList.size();			 
			}			
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {				
				return position;
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				View rowView = null;				
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);				
				Gson gson = new Gson();
				int type = 1;	
				
				System.out.println("type111:"+type +"@postion "+position+" "+convertView);
				
				// The entry's flag selects the case below; each case decodes the JSON into its own
				// class.
				JsonFeed detfeed = JsonFeedList.get(position);
				type = detfeed.getFlag();
				System.out.println("type:"+type +"@postion "+position+" "+convertView);
				switch (type) {
				// Complaint row: status badge, relative date, name, and the edit, prescription and
				// documents buttons.
				case CommonValues.LAYOUT_EMR:
				    
					rowView = inflater.inflate(R.layout.chiefcomplaint_inflate, parent, false);
					CC det = gson.fromJson(detfeed.getJson(), CC.class);
					
					ImageView _oStatusImage = (ImageView)rowView.findViewById(R.id.chiefcomplaint_status_btn);
					TextView _oStatusText = (TextView)rowView.findViewById(R.id.chiefcomplaint_Status);
					TextView _oChiefcomplaintDate = (TextView)rowView.findViewById(R.id.chiefcomplaint_date);
					TextView _oChiefcomplaintName = (TextView)rowView.findViewById(R.id.chiefcomplaint_name);
					
					LinearLayout editbutton = (LinearLayout)rowView.findViewById(R.id.editbutton);	
					LinearLayout prescription_button_edit = (LinearLayout)rowView.findViewById(R.id.prescription_button_edit);
					LinearLayout docs_button_edit = (LinearLayout)rowView.findViewById(R.id.docs_button_edit);
						
					
					// The prescription and documents buttons carry the list position, while the
					// edit button carries the problem ID. The edit handler therefore matches
					// against the server's problem list instead of the cached entry.
					prescription_button_edit.setTag(position);
					docs_button_edit.setTag(position);
					editbutton.setTag(det.getPPM_ID_PK());
					
					
					// Any value other than 1 makes the row read-only: edit and prescription
					// disappear, but documents stays available.
					if(det.getIs_Editable() != 1){
						editbutton.setVisibility(View.GONE);
						prescription_button_edit.setVisibility(View.GONE);
					}else{
						// Fetches the patient's problems (request 410, CardNo set to the stored
						// HODO_ID, plus the MobileDesk lookup), picks the one whose PPM_ID_PK
						// equals this button's tag, and opens MyPHRActivity with it. The fetch
						// blocks the UI thread while the spinner shows.
						editbutton.setOnClickListener(new View.OnClickListener() {
				    		@Override
				    		public void onClick(View v) {
		
				    		_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
				    		_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
				    		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				    		_oProgressDialog_mainActivity.setCancelable(true);
				    		_oProgressDialog_mainActivity.show();
		
				    		Intent i = new Intent(getActivity(),MyPHRActivity.class);							
								// Normalises the tag. A null tag throws on toString and an empty
								// one is blank; both become "0", which matches only a problem
								// whose ID is "0".
								String pstrTag = "";
								try{
									pstrTag = v.getTag().toString();
									
									if(pstrTag == null){
										pstrTag = "0";
									}
									if(pstrTag.trim().equals("")){
										pstrTag = "0";
									}
								}catch(Exception e){
									pstrTag = "0";
								}
		
								System.out.println("edit emr pstrTag:"+pstrTag);
		
								
				    		ArrayList<Problems> ischiefcomplaintobj = new ArrayList<Problems>();
				    		_oHodoID = Utils.getSharedPeference(getActivity(), "HODO_ID");
				    		 
				    		_oAuthenticationKey = Utils.getSharedPeference(getActivity(), "AuthenticationKey");
				    		
									_oSoap="<?xml version=\"1.0\"?>";
								   	_oSoap=_oSoap+
								   	"<Request  RequestID=\"410\" AuthenticationKey='"+_oAuthenticationKey+"'>";
								   	_oSoap=_oSoap+"<Params>";
								   	_oSoap=_oSoap+"<Problem CardNo ='"+_oHodoID+"'  />";						   				
								   	_oSoap=_oSoap+"<Lookup Name = 'MobileDesk' />";
								   	_oSoap=_oSoap+"</Params>";
								   	_oSoap=_oSoap+"</Request>";
		
								   	
							
									ArrayList<String> oArrayPhysicianName = new ArrayList<String>(); 
									ArrayList<String> oArrayPatientStateID = new ArrayList<String>();
									ArrayList<String> oArrayProblemID = new ArrayList<String>();
									ArrayList<String> oArrayProblemStatusID = new ArrayList<String>();
									ArrayList<String> oArrayProblemStatusText = new ArrayList<String>();
									ArrayList<String> oArrayProblemName = new ArrayList<String>();
									ArrayList<String> oArrayProblemDate = new ArrayList<String>();
									
									// Local lists, filled only inside this handler and sent with
									// the intent.
									ArrayList<XmlLookup> MedicationUnitArray = new ArrayList<XmlLookup>();
									ArrayList<XmlLookup> FrequencyArray = new ArrayList<XmlLookup>();
									
									ArrayList<String> _arrayFrequency_lookup = new ArrayList<String>();
									ArrayList<String> _arrayFrequency_lookupID = new ArrayList<String>();
									
									ArrayList<String> _arrayMedicationUnit_lookup = new ArrayList<String>();
									ArrayList<String> _arrayMedicationUnit_lookupID = new ArrayList<String>();
									
								    if(_oSoap!="") {
								    	try 
									    {	
									    		
									    		_oPostURL="https://service.example/webservices/index.php/emr/execute/";
									    		_oDecodedtext=asyncTask.doInBackground(_oSoap,_oPostURL);
	
									    		 oArrayPatientStateID = Utils.getText(_oDecodedtext, "Problem","PPM_PatientStateID_FK");
									    		 oArrayProblemID = Utils.getText(_oDecodedtext, "Problem","PPM_ID_PK");
	
	
									    		oArrayProblemStatusID = Utils.getText(_oDecodedtext, "Problem","PPM_ProblemStatus_FK");
									    		
									    		 oArrayProblemStatusText = Utils.getText(_oDecodedtext, "Problem","PPM_ProblemStatus");
									    		
									    		 oArrayProblemName = Utils.getText(_oDecodedtext, "Problem","PPM_DiagnosisName");
									    		 
									    		 oArrayProblemDate = Utils.getDate(_oDecodedtext, "Problem","PPM_OnSetDate");
									    		
									    		 oArrayPhysicianName = Utils.getText(_oDecodedtext, "Problem","Physician_Name");
									    		 
									    		 
									    		// Problem status lookup from the MobileDesk lookup
									    		
												ArrayList<String> _arryProblemStatus_lookup = Utils.getLOOKUPDATA(_oDecodedtext,"ProblemStatus","Item","Text");
												ArrayList<String> _arryProblemStatus_lookupID = Utils.getLOOKUPDATA(_oDecodedtext,"ProblemStatus","Item","ID");
												// Cleared first so repeated taps do not pile up
												// duplicate statuses; IDs and texts are paired by
												// index.
												EditProblemStatusArray.clear();
												for(int ix=0;ix<_arryProblemStatus_lookup.size();ix++){
													XmlLookup p = new XmlLookup();
													p.setId(_arryProblemStatus_lookupID.get(ix));
													p.setText(_arryProblemStatus_lookup.get(ix));	
													
													EditProblemStatusArray.add(p);
												} 

												for(int ix=0;ix<_arrayFrequency_lookup.size();ix++){
													XmlLookup p = new XmlLookup();
													p.setId(_arrayFrequency_lookupID.get(ix));
													p.setText(_arrayFrequency_lookup.get(ix));								
													
													FrequencyArray.add(p);
												} 

												for(int ix=0;ix<_arrayMedicationUnit_lookup.size();ix++){
													XmlLookup p = new XmlLookup();
													p.setId(_arrayMedicationUnit_lookupID.get(ix));
													p.setText(_arrayMedicationUnit_lookup.get(ix));								
													
													MedicationUnitArray.add(p);
												}
												
												
												// Stops at the first match. With tag "57" and
												// problem IDs ["12","57","80"], index 1 is copied
												// and the loop ends. With no match the list stays
												// empty, and MyPHRActivity still opens.
												for(int ix=0;ix<oArrayProblemName.size();ix++){
														
														if(pstrTag.equals(oArrayProblemID.get(ix))){
		
															Problems t = new Problems();										
															t.setPhysician_Name(oArrayPhysicianName.get(ix));				    			
															t.setPPM_PatientStateID_FK(oArrayPatientStateID.get(ix));
															t.setPPM_ID_PK(oArrayProblemID.get(ix));
															t.setPPM_OnSetDate(oArrayProblemDate.get(ix));
															t.setPPM_DiagnosisName(oArrayProblemName.get(ix));
															t.setPPM_ProblemStatus_FK(oArrayProblemStatusID.get(ix));
															t.setPPM_ProblemStatus_Text(oArrayProblemStatusText.get(ix));
															ischiefcomplaintobj.add(t);
															break;
														}
												}
												
									          }catch(Exception e) 
									          {
									        	  // On any failure the handler still launches
									        	  // MyPHRActivity with whatever was gathered before
									        	  // it.
									        	  Utils.Exception(getActivity().getApplicationContext());
									          }				  		        
									   }
							  
								  			    i.putExtra("ProblemsList", ischiefcomplaintobj);
								  			  	i.putExtra("ProblemStatusArray", EditProblemStatusArray);
								  			  	i.putExtra("FrequencyArray", FrequencyArray);
								  			    i.putExtra("MedicationUnitArray", MedicationUnitArray);
								  	    		i.putExtra("index", 0);
								  	    		
								  	    		// Uses the Problem code, so coming back with
								  	    		// ProblemsList reloads the timeline.
								  	    		startActivityForResult(i,Problem);					  				
								  	    		
								  
								  				// The dialog closes after five seconds whether or
								  				// not the new screen has opened.
								  				Handler handler = new Handler();
				    					     	handler.postDelayed(new Runnable() {
				    					     	@Override
				    					     	public void run() {
													_oProgressDialog_mainActivity.dismiss();	
				    					     	}
				    					     	}, 5000);
										  
				    		}
				    	});
					}
					
					
					
					// Opens DocActivity for the complaint at the tapped position, passing its
					// StateID and name, with request code Pres.
					docs_button_edit.setOnClickListener(new View.OnClickListener() {
			    		@Override
			    		public void onClick(View v) {
	
			    		_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
			    		_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
			    		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    		_oProgressDialog_mainActivity.setCancelable(true);
			    		_oProgressDialog_mainActivity.show();
	
			    		Intent i = new Intent(getActivity(),DocActivity.class);	
			    		
								String pstrTag = "";
								try{
									pstrTag = v.getTag().toString();
									
									if(pstrTag == null){
										pstrTag = "0";
									}
									if(pstrTag.trim().equals("")){
										pstrTag = "0";
									}
								}catch(Exception e){
									pstrTag = "0";
								}
	
								// The tag is the row's list position. A missing tag falls back to
								// "0", the first entry, which is then decoded as a complaint.
								JsonFeed detfeed = JsonFeedList.get(Integer.parseInt(pstrTag));			
								Gson gson = new Gson();
								CC det = gson.fromJson(detfeed.getJson(), CC.class);
								
								
								// The round trip through a string yields the same int.
								String strStateID = String.valueOf(det.getStateID());
								i.putExtra("StateID", Integer.parseInt(strStateID));
								i.putExtra("ProblemName", det.getCCD_Name());
			    		
						  	    		startActivityForResult(i,Pres);					  				
						  	    		
						  
						  				Handler handler = new Handler();
		    					     	handler.postDelayed(new Runnable() {
		    					     	@Override
		    					     	public void run() {
											_oProgressDialog_mainActivity.dismiss();	
		    					     	}
		    					     	}, 5000);
								  
		    		}
		    	});
					
					prescription_button_edit.setOnClickListener(new View.OnClickListener() {
			    		@Override
			    		public void onClick(View v) {
	
			    		_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
			    		_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
			    		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    		_oProgressDialog_mainActivity.setCancelable(true);
			    		_oProgressDialog_mainActivity.show();
			    		
			    		
						_oSoap="<?xml version=\"1.0\"?>";
					   	_oSoap=_oSoap+
					   	"<Request  RequestID=\"101\" AuthenticationKey='"+_oAuthenticationKey+"'>";
					   	_oSoap=_oSoap+"<Params>";
					   	_oSoap=_oSoap+"<Lookup Name = 'MobileDesk' />";
					   	_oSoap=_oSoap+"</Params>";
					   	_oSoap=_oSoap+"</Request>";
					   	
	
			    		// Sends the medication unit and frequency field lists with the complaint's
			    		// StateID and name, read from the entry at the tapped position.
			    		Intent i = new Intent(getActivity(),PrescriptionActivity.class);
			    		
								
								String pstrTag = "";
								try{
									pstrTag = v.getTag().toString();
									
									if(pstrTag == null){
										pstrTag = "0";
									}
									if(pstrTag.trim().equals("")){
										pstrTag = "0";
									}
								}catch(Exception e){
									pstrTag = "0";
								}
	
								JsonFeed detfeed = JsonFeedList.get(Integer.parseInt(pstrTag));			
								Gson gson = new Gson();
								CC det = gson.fromJson(detfeed.getJson(), CC.class);
								String strStateID = String.valueOf(det.getStateID());	
								
								i.putExtra("MedicationUnitArray", MedicationUnitArray);
								i.putExtra("FrequencyArray", FrequencyArray);
								i.putExtra("StateID", Integer.parseInt(strStateID));
								i.putExtra("ProblemName", det.getCCD_Name());					    		
						  	    		
						  	    		startActivityForResult(i,Pres);					  				
						  	    		
						  
						  				Handler handler = new Handler();
		    					     	handler.postDelayed(new Runnable() {
		    					     	@Override
		    					     	public void run() {
											_oProgressDialog_mainActivity.dismiss();	
		    					     	}
		    					     	}, 5000);
								  
		    		}
		    	});
					
					
					// Status codes map to badges: "1" Active, "2" Assumed Resolved, "3" Denied,
					// "4" Entered in Error, "5" Resolved. A null status becomes "0" and, like any
					// other value such as "7", shows Suspect.
					String prostat = det.getProblemStatus();
					if(prostat == null){
						 prostat = "0";
					}
					
			         if(prostat.equals("1")){
			             _oStatusImage.setImageResource(R.drawable.active_btn);
			             _oStatusText.setText("Active");
			         }else if(prostat.equals("2")){
			        	 _oStatusImage.setImageResource(R.drawable.yellow_btn);
				             _oStatusText.setText("Assumed Resolved");
			         }else if(prostat.equals("3")){
			        	 _oStatusImage.setImageResource(R.drawable.denied_btn);
				             _oStatusText.setText("Denied");
			         }else if(prostat.equals("4")){
			        	 _oStatusImage.setImageResource(R.drawable.enteredinerror_btn);
				             _oStatusText.setText("Entered in Error");
			         }else if(prostat.equals("5")){
			        	 _oStatusImage.setImageResource(R.drawable.resolved_btn);
			             _oStatusText.setText("Resolved");
			         }else {
			             _oStatusImage.setImageResource(R.drawable.suspect);
			             _oStatusText.setText("Suspect");
			         }
					
					// Shows how long ago the complaint was recorded, as computed by Utils from
					// CCD_DbDate.
					_oChiefcomplaintDate.setText(Utils.getTimeAgoFromDbDate(det.getCCD_DbDate(),getActivity()));
					_oChiefcomplaintName.setText(det.getCCD_Name());
					
					// The image and the text area both carry the position and route taps to
					// onCC_Click, so either one opens the complaint details.
					ImageView clickable_layout_image = (ImageView)rowView.findViewById(R.id.clickable_layout_image);
					clickable_layout_image.setTag(position);
					clickable_layout_image.setOnClickListener(new View.OnClickListener() {
						 @Override
						 public void onClick (View v){
							 onCC_Click(v);
							 
						 }
						});
					
					LinearLayout clickable_layout = (LinearLayout)rowView.findViewById(R.id.clickable_layout);
					clickable_layout.setTag(position);
					clickable_layout.setOnClickListener(new View.OnClickListener() {
						 @Override
						 public void onClick (View v){
							 onCC_Click(v);
							 
						 }
						});
					
					
					break;
				
					
				// Doctor row. It inflates with the layoutInflater field set in LoadApplication, so
				// this case depends on that method having run.
				case CommonValues.LAYOUT_DOCTOR:
					rowView = layoutInflater.inflate(R.layout.searchdoctor_inflate, parent, false);
									
					TextView doctor_name = (TextView)rowView.findViewById(R.id.doctor_name);
					TextView qualification = (TextView)rowView.findViewById(R.id.qualification);
					TextView place = (TextView)rowView.findViewById(R.id.place);	
					TextView department = (TextView)rowView.findViewById(R.id.department);
					ImageView dr_profile_img = (ImageView)rowView.findViewById(R.id.dr_profile_img);	
					
					LinearLayout primary_provider_layout = (LinearLayout)rowView.findViewById(R.id.primary_provider_layout);
					// Base_Provider holds the ID of the user's primary provider. A null preference
					// becomes "", so the comparison below cannot throw.
					String s_Base_Provider = Utils.getSharedPeference(getActivity(), "Base_Provider");
					if (s_Base_Provider == null) {
						s_Base_Provider = "";
					}
					DoctorProfile det1 = gson.fromJson(detfeed.getJson(), DoctorProfile.class);
					
					// Only the primary provider gets the feature strip, and the checks call equals
					// on the getters, so those fields must be non-null. Example: website "",
					// latitude "12.5", payment "1" and about "" give two rows, "Google Map" and
					// "Online Payment". A latitude of "0.0" counts as set, since only the exact
					// text "0.000000" is excluded.
					if(s_Base_Provider.equals(det1.getEM_EmployeeID_PK())){
						
						
						ArrayList<String> features_list = new ArrayList<String>();
						
						if(!det1.getWebsite().equals("")){
							features_list.add("Goto website");
						}
						if(!det1.getHUAD_Latitude().equals("0.000000")){
							features_list.add("Google Map");
						}
						if(det1.getPSM_Collect_Payment_Online().equals("1")){
							features_list.add("Online Payment");
						}
						
						if(!det1.getPPD_AboutMe().equals("")){
							features_list.add("About Me");
						}
						
						primary_provider_layout.setVisibility(View.VISIBLE);
						
						for(int dd=0;dd<features_list.size();dd++){
							
							View features_inflate = layoutInflater.inflate(R.layout.features_inflate, parent, false);
							TextView feature_text = (TextView)features_inflate.findViewById(R.id.text);
							feature_text.setText(features_list.get(dd));
							primary_provider_layout.addView(features_inflate);
							
						}
						
					}					
						
						// Image errors are swallowed, so a null or empty URL leaves the default
						// image at its layout size.
						try{

							if(!det1.getPI_Image_URL().equals("")){
							
							
							// 72 dp is converted to pixels with the display density and then
							// truncated: 144 at density 2.0, 108 at 1.5.
							int wdpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,72, getResources().getDisplayMetrics());	
							
							
							int htpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,72, getResources().getDisplayMetrics());	
							
							System.out.println("calling image loade imgLoader "+imgLoader+","+det1.getPI_Image_URL());
							imgLoader.DisplayImage(det1.getPI_Image_URL(), dr_profile_img);
							dr_profile_img.setLayoutParams(new LinearLayout.LayoutParams(wdpx, htpx));
		
							}
						}catch(Exception e){

						}	
					
					// The shown name is the title followed by the first name; the middle and last
					// names are not shown.
					doctor_name.setText(det1.getTL_Name()+" "+det1.getEM_FirstName());
					
					qualification.setText(det1.getEM_Qualification());
					place.setText(det1.getEMEx_AddressLine());
					department.setText(det1.getDepartment());
					
					

					det1.getASK_Enabled().equals("1");

					// The tap reads the row's position tag, set at the end of getView, and decodes
					// that entry again, so it opens the profile for whatever sits at that position
					// when tapped. Request code Problem lets a returned ProblemsList reload the
					// list.
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						
							
							_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
							_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
							_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							_oProgressDialog_mainActivity.setCancelable(true);
							_oProgressDialog_mainActivity.show();
						

							// v is the row itself, whose tag is its position.
							JsonFeed detfeed = JsonFeedList.get(Integer.parseInt(v.getTag().toString()));
							Gson gson = new Gson();
							DoctorProfile det = gson.fromJson(detfeed.getJson(), DoctorProfile.class);
							
							
							Intent i = new Intent(getActivity(),DoctorProfileViewActivity.class);
							
							i.putExtra("SearchDoctorDet", det);
							
							startActivityForResult(i,Problem);
							
							Handler handler = new Handler();
					     	handler.postDelayed(new Runnable() {
					     	@Override
					     	public void run() {
								_oProgressDialog_mainActivity.dismiss();	
					     	}
					     	}, 5000);
							
						}
					});

					break;
					
				
							 
				// The hospital row reuses the doctor layout with different content: the name, the
				// hospital type in the qualification slot, the city in the place slot, and a fixed
				// "View Hospital" caption with a hospital icon.
				case CommonValues.LAYOUT_HOSPITAL:
					rowView = inflater.inflate(R.layout.searchdoctor_inflate, parent, false);
					
					
					TextView hosp_doctor_name = (TextView)rowView.findViewById(R.id.doctor_name);
					TextView hosp_qualification = (TextView)rowView.findViewById(R.id.qualification);
					TextView hosp_place = (TextView)rowView.findViewById(R.id.place);		
					TextView text = (TextView)rowView.findViewById(R.id.text);
					ImageView image = (ImageView)rowView.findViewById(R.id.image);
					ImageView hosp_profile_img = (ImageView)rowView.findViewById(R.id.dr_profile_img);	
					LinearLayout hosp_primary_provider_layout = (LinearLayout)rowView.findViewById(R.id.primary_provider_layout);
					
					HospitalProfile det_hos = gson.fromJson(detfeed.getJson(), HospitalProfile.class);
					String hos_Base_Provider = Utils.getSharedPeference(getActivity(), "Base_Provider");
					if(hos_Base_Provider == null){
						hos_Base_Provider = "";
					}
					
					
					
					// Same feature strip as for doctors, minus online payment, and with "About Us"
					// driven by HPD_About.
					if(hos_Base_Provider.equals(det_hos.getHU_Hodo_ID())){
						
						
						ArrayList<String> features_list = new ArrayList<String>();
						
						if(!det_hos.getWebsite().equals("")){
							features_list.add("Goto website");
						}
						if(!det_hos.getHUAD_Latitude().equals("0.000000")){
							features_list.add("Google Map");
						}
						
						if(!det_hos.getHPD_About().equals("")){
							features_list.add("About Us");
						}
						
						hosp_primary_provider_layout.setVisibility(View.VISIBLE);
						
						for(int dd=0;dd<features_list.size();dd++){
							
							View features_inflate = layoutInflater.inflate(R.layout.features_inflate, parent, false);
							TextView feature_text = (TextView)features_inflate.findViewById(R.id.text);
							feature_text.setText(features_list.get(dd));
							hosp_primary_provider_layout.addView(features_inflate);
							
						}
						
					}
					
						try{


							if(!det_hos.getPI_Image_URL().equals("")){	
							
							
							int wdpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,72, getResources().getDisplayMetrics());	
							
							
							int htpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,72, getResources().getDisplayMetrics());					
							
							
							imgLoader.DisplayImage(det_hos.getPI_Image_URL(), hosp_profile_img);
							hosp_profile_img.setLayoutParams(new LinearLayout.LayoutParams(wdpx, htpx));
							}
						}catch(Exception e){

						}	
					
					hosp_doctor_name.setText(det_hos.getHU_Name());
					hosp_qualification.setText(det_hos.getHPD_Hospital_Type());
					hosp_place.setText(det_hos.getPL_City());
					text.setText("View Hospital");
					image.setImageResource(R.drawable.hospital_status_bar);
						
						
						// Passes det_hos, decoded when this row was built, to
						// SelectedHospitalProfileActivity with a plain startActivity, so no result
						// comes back.
						rowView.setOnClickListener(new View.OnClickListener() {
					        @Override
					        public void onClick (View v) {
					        	
					        	_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
								_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
								_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								_oProgressDialog_mainActivity.setCancelable(true);
								_oProgressDialog_mainActivity.show();
							

								JsonFeed detfeed = JsonFeedList.get(Integer.parseInt(v.getTag().toString()));
								Gson gson = new Gson();
								DoctorProfile det = gson.fromJson(detfeed.getJson(), DoctorProfile.class);
								
								Intent i = new Intent(getActivity(),SelectedHospitalProfileActivity.class);
								i.putExtra("Param", det_hos);
								startActivity(i);
								
								Handler handler = new Handler();
						     	handler.postDelayed(new Runnable() {
						     	@Override
						     	public void run() {
									_oProgressDialog_mainActivity.dismiss();	
						     	}
						     	}, 5000);
								
					        }
					      });
				break;
				
				// Home-service rows: the doctor, drug and lab variants have listeners with empty
				// bodies, so a tap does nothing; only the service variant opens
				// HomeServicesActivity.
				case CommonValues.LAYOUT_HOME_DR_AT_HOME:
					
					rowView = inflater.inflate(R.layout.home_dr_at_home_layout, parent,false);	
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					break;
				
				case CommonValues.LAYOUT_HOME_DRUG_AT_HOME:
					
					rowView = inflater.inflate(R.layout.home_drug_at_home_layout, parent,false);	
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});

					break;
					
				case CommonValues.LAYOUT_HOME_SERVICE_AT_HOME:
					
					rowView = inflater.inflate(R.layout.home_service_at_home_layout, parent,false);	
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							Intent i = new Intent(getActivity(),HomeServicesActivity.class);
							startActivity(i);
						}
					});
					
					break;
					
				case CommonValues.LAYOUT_HOME_LAB_AT_HOME:
					
					rowView = inflater.inflate(R.layout.home_lab_at_home_layout, parent,false);	
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});

					break;
					
				
				// Reminder rows share default_add_inflate with different texts and open a tab
				// through MainAppActivity.displayView. The host activity must be MainAppActivity,
				// or the cast throws ClassCastException.
				case CommonValues.LAYOUT_PROFILE:
					rowView = inflater.inflate(R.layout.default_add_inflate, parent, false);
					
					TextView def_text3 = (TextView)rowView.findViewById(R.id.def_text);
					TextView add_link3 = (TextView)rowView.findViewById(R.id.add_link);
					
					def_text3.setText("Some profile details are missing.");
					add_link3.setText("Click here to update");
					
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {						
							
							((MainAppActivity)getActivity()).displayView(CommonValues.Tab_Profile);
							
						}
				    });
					
					
					break;
					
					
				case CommonValues.LAYOUT_BLOOD:
					rowView = inflater.inflate(R.layout.default_add_inflate, parent, false);
					
					TextView def_text4 = (TextView)rowView.findViewById(R.id.def_text);
					TextView add_link4 = (TextView)rowView.findViewById(R.id.add_link);
					
					def_text4.setText("Blood group not set.");
					add_link4.setText("Click here to update");
					
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							((MainAppActivity)getActivity()).displayView(CommonValues.Tab_Emergency);
							
						}
				    });
					
					break;
					
				case CommonValues.LAYOUT_RELATIVES:
					rowView = inflater.inflate(R.layout.default_add_inflate, parent, false);
					
					TextView def_text5 = (TextView)rowView.findViewById(R.id.def_text);
					TextView add_link5 = (TextView)rowView.findViewById(R.id.add_link);
					
					
					def_text5.setText("Emergency details like relative details not added.");
					add_link5.setText("Click here to add");
					
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							((MainAppActivity)getActivity()).displayView(CommonValues.Tab_Emergency);
							
						}
				    });
					
					break;
					
				case CommonValues.LAYOUT_ALLERGY:
					rowView = inflater.inflate(R.layout.default_add_inflate, parent, false);
					
					TextView def_text6 = (TextView)rowView.findViewById(R.id.def_text);
					TextView add_link6 = (TextView)rowView.findViewById(R.id.add_link);
					
					
					def_text6.setText("Allergy details are not added.");
					add_link6.setText("Click here to add");
					
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							((MainAppActivity)getActivity()).displayView(CommonValues.Tab_Allergy);
							
						}
				    });
					
					break;
					
				// Asks an external scanner app for a QR code with request code 0, which
				// onActivityResult routes to Utils.checkQR. With no scanner installed, a toast
				// shows and one second later the scanner's store listing opens, through the market
				// scheme or, if nothing handles that, the web address.
				case CommonValues.LAYOUT_SCAN_DR:
					rowView = inflater.inflate(R.layout.scan_qr_doctor_inflate, parent, false);
					
					
					rowView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							try{
							Intent intent = new Intent("com.google.zxing.client.android.SCAN");
							 intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
							startActivityForResult(intent, 0);
							}catch (ActivityNotFoundException anfe) {							 
							    Log.e("onCreate", "Scanner Not Found", anfe);
							    Toast.makeText(getActivity(), "Scanner Not Found, You are redirecting to play store to instal qr scanner. ",Toast.LENGTH_LONG).show();
							    
							    // The main-thread delay gives the toast a second on screen before
							    // the store opens.
							    Handler handler = new Handler();
						     	handler.postDelayed(new Runnable() {
							     	@Override
							     	public void run() {
							     		try {
							     		    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=la.droid.qr")));
							     		} catch (android.content.ActivityNotFoundException anfe) {
							     		    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=la.droid.qr")));
							     		}
							     	}
						     	}, 1000);
							}
							
						}
					});
					
					
					break;
				
				
				// Same scanner flow as the doctor scan row, behind a different layout.
				case CommonValues.LAYOUT_SCAN_EMERGENCY:
					rowView = inflater.inflate(R.layout.scan_qr_emergency_inflate, parent, false);
					
					
					rowView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							try{
								Intent intent = new Intent("com.google.zxing.client.android.SCAN");
								 intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
								startActivityForResult(intent, 0);
								}catch (ActivityNotFoundException anfe) {							 
								    Log.e("onCreate", "Scanner Not Found", anfe);
								    Toast.makeText(getActivity(), "Scanner Not Found, You are redirecting to play store to instal qr scanner. ",Toast.LENGTH_LONG).show();
								    
								    Handler handler = new Handler();
							     	handler.postDelayed(new Runnable() {
								     	@Override
								     	public void run() {
								     		try {
								     		    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=la.droid.qr")));
								     		} catch (android.content.ActivityNotFoundException anfe) {
								     		    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=la.droid.qr")));
								     		}
								     	}
							     	}, 1000);
								}
							
						}
					});
					
					
					break;
					
				// Shared emergency-card row: name, card number, image, a hide button, and a tap
				// that opens the emergency details.
				case CommonValues.LAYOUT_VIEW_EMERGENCY:
					
					rowView = inflater.inflate(R.layout.view_emergency_card_inflate, parent, false);
					
					TextView hodo_name = (TextView)rowView.findViewById(R.id.hodo_name);	
					TextView card_no = (TextView)rowView.findViewById(R.id.card_no);
					
					ImageView hodo_profile_img = (ImageView)rowView.findViewById(R.id.hodo_profile_img);	
					
					// Decoded fresh for each render; the feed id and position written onto it next
					// are what the hide button's tag carries.
					BaseProviders pro_details1 = gson.fromJson(detfeed.getJson(), BaseProviders.class);
					// as the access card does: which row and feed row "Hide" removes
					pro_details1.setSelected_feed_id(detfeed.getCurrent_id());
					pro_details1.setFeed_position(position);
					
					hodo_name.setText(pro_details1.getName());
					card_no.setText(pro_details1.getID());
					
					
					try{

						if(!pro_details1.getImg().equals("")){	
						
						
						
						
						
						
						imgLoader.DisplayImage(pro_details1.getImg(), hodo_profile_img);
						}
					}catch(Exception e){

					}	
	
					
					ImageButton down_button1 = (ImageButton)rowView.findViewById(R.id.down_button);
					
					System.out.println("down_button1: "+down_button1);
					down_button1.setTag(pro_details1);
					
					down_button1.setOnClickListener(new View.OnClickListener() {
						@Override
		    		public void onClick(View v) {

							// det keeps the tapped card for the status report, while obj, set a
							// few lines on, supplies the feed id and position to the delete.
							BaseProviders det = (BaseProviders)v.getTag();
							
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()); 							 
							   
			                // Setting Dialog Title 
			                alertDialog.setTitle("Hide from Timeline");
			                 
			                  
							  obj = (BaseProviders)v.getTag();
								int current_nfeed_id = Integer.parseInt(obj.getAIR_ID_PK());
								
							 
			                alertDialog.setPositiveButton("Hide", new DialogInterface.OnClickListener() { 
			                    public void onClick(DialogInterface dialog, int which) { 
			                    	
			                    	
			                    	_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
									_oProgressDialog_mainActivity.setMessage(context.getApplicationContext().getString(R.string.loading_msg));
									_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									_oProgressDialog_mainActivity.setCancelable(true);
									_oProgressDialog_mainActivity.show();
									
			                    	// The status report and the delete run on a new thread, so the
			                    	// dialog click returns at once. The thread reads obj when it
			                    	// runs, not when the dialog was built.
			                    	new Thread(new Runnable() {					
										@Override
										public void run() {	
											
											Utils.updateInstalRef(det.getAIR_ID_PK(),"3",getActivity());
											
											int id = obj.getSelected_feed_id();
											SQLiteDatabase db = getActivity().openOrCreateDatabase(getString(R.string.db_name), Context.MODE_PRIVATE, null);
	
											// Deleting the table row by feed id keeps the card
											// gone after the next reload, not just until the
											// adapter redraws.
											String sql = "delete from home_feed where feed_id = '"+id+"' ";
											db.execSQL(sql);							
											db.close();
							   			
										// the feed list and its adapter belong to the UI thread
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												JsonFeedList.remove(obj.getFeed_position());
												adapter.notifyDataSetChanged();
											}
										});
							   			
										_oProgressDialog_mainActivity.dismiss();
											
										}
									}).start();
			                    	
			                    }
			                 
			                });
			  
			               
			                alertDialog.show();

					}
					});
					
					
					// Reports status "2" for the record through Utils.updateInstalRef, then shows
					// the emergency details for the card's ID; the hide flow reports "3".
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
		    		public void onClick(View v) {

							
							JsonFeed detfeed = JsonFeedList.get(Integer.parseInt(v.getTag().toString()));
							Gson gson = new Gson();
							BaseProviders det = gson.fromJson(detfeed.getJson(), BaseProviders.class);
						
							_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
							_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
							_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							_oProgressDialog_mainActivity.setCancelable(true);
							_oProgressDialog_mainActivity.show();
							
							Utils.updateInstalRef(det.getAIR_ID_PK(),"2",getActivity());
							Utils.showEmergencyDetails(getActivity(),det.getID());							
							
							Handler handler = new Handler();
					     	handler.postDelayed(new Runnable() {
					     	@Override
					     	public void run() {
								_oProgressDialog_mainActivity.dismiss();	
					     	}
					     	}, 5000);
						
					}
					});
					
					
					break;
					
				// Shared-EMR card: the same hide flow as the emergency card, but a tap opens
				// EMRDetailsViewActivity for the shared record.
				case CommonValues.LAYOUT_VIEW_EMR:
					
					rowView = inflater.inflate(R.layout.view_emr_card_inflate, parent, false);
					
					TextView emr_hodo_name = (TextView)rowView.findViewById(R.id.hodo_name);	
					TextView emr_card_no = (TextView)rowView.findViewById(R.id.card_no);
					
					ImageView emr_hodo_profile_img = (ImageView)rowView.findViewById(R.id.hodo_profile_img);	
					
					BaseProviders emr_pro_details1 = gson.fromJson(detfeed.getJson(), BaseProviders.class);
					// as the access card does: which row and feed row "Hide" removes
					emr_pro_details1.setSelected_feed_id(detfeed.getCurrent_id());
					emr_pro_details1.setFeed_position(position);
					
					emr_hodo_name.setText(emr_pro_details1.getName());
					emr_card_no.setText(emr_pro_details1.getID());
					
					
					try{

						if(!emr_pro_details1.getImg().equals("")){	
						
						
						
						
						
						
						imgLoader.DisplayImage(emr_pro_details1.getImg(), emr_hodo_profile_img);
						}
					}catch(Exception e){

					}	
	
					
					ImageButton down_button = (ImageButton)rowView.findViewById(R.id.down_button);
					
					System.out.println("down_button: "+down_button);
					down_button.setTag(emr_pro_details1);
					
					down_button.setOnClickListener(new View.OnClickListener() {
						@Override
		    		public void onClick(View v) {

							BaseProviders det = (BaseProviders)v.getTag();
							
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()); 							 
							   
			                // Setting Dialog Title 
			                alertDialog.setTitle("Hide from Timeline");
			                 
			                  
							  obj = (BaseProviders)v.getTag();
								int current_nfeed_id = Integer.parseInt(obj.getAIR_ID_PK());
								
							 
			                alertDialog.setPositiveButton("Hide", new DialogInterface.OnClickListener() { 
			                    public void onClick(DialogInterface dialog, int which) { 
			                    	
			                    	
			                    	_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
									_oProgressDialog_mainActivity.setMessage(context.getApplicationContext().getString(R.string.loading_msg));
									_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									_oProgressDialog_mainActivity.setCancelable(true);
									_oProgressDialog_mainActivity.show();
									
			                    	// Same background work as the emergency card: status "3"
			                    	// reported, the table row deleted, and the list entry removed
			                    	// on the UI thread.
			                    	new Thread(new Runnable() {					
										@Override
										public void run() {	
											
											Utils.updateInstalRef(det.getAIR_ID_PK(),"3",getActivity());
											
											int id = obj.getSelected_feed_id();
											SQLiteDatabase db = getActivity().openOrCreateDatabase(getString(R.string.db_name), Context.MODE_PRIVATE, null);
	
											String sql = "delete from home_feed where feed_id = '"+id+"' ";
											db.execSQL(sql);							
											db.close();
							   			
										// the feed list and its adapter belong to the UI thread
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												JsonFeedList.remove(obj.getFeed_position());
												adapter.notifyDataSetChanged();
											}
										});
							   			
										_oProgressDialog_mainActivity.dismiss();
											
										}
									}).start();
			                    	
			                    }
			                 
			                });
			  
			               
			                alertDialog.show();

					}
					});
					
					
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
		    		public void onClick(View v) {

							
							JsonFeed detfeed = JsonFeedList.get(Integer.parseInt(v.getTag().toString()));
							Gson gson = new Gson();
							BaseProviders det = gson.fromJson(detfeed.getJson(), BaseProviders.class);
						
							_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
							_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
							_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							_oProgressDialog_mainActivity.setCancelable(true);
							_oProgressDialog_mainActivity.show();
							
							Utils.updateInstalRef(det.getAIR_ID_PK(),"2",getActivity());
							
							Intent i = new Intent(getActivity(),EMRDetailsViewActivity.class);
							// The StateID extra comes from AIR_Base_Provider_Ref_No, and the title
							// is fixed to "Shared details".
							i.putExtra("StateID", String.valueOf(det.getAIR_Base_Provider_Ref_No()));
							i.putExtra("chiefcomplaint_name","Shared details");							
							startActivity(i);	
							
							Handler handler = new Handler();
					     	handler.postDelayed(new Runnable() {
					     	@Override
					     	public void run() {
								_oProgressDialog_mainActivity.dismiss();	
					     	}
					     	}, 5000);
							
						}
					});
					
					
					break;
				
					
				// Advert row: HTML text, an optional image, and a tap handler keyed on the
				// advert's Intent value.
				case CommonValues.LAYOUT_ADVTS:
					
					rowView = inflater.inflate(R.layout.advertisement_inflate, parent, false);
					
					TextView Text = (TextView)rowView.findViewById(R.id.Text);
					ImageView Img = (ImageView)rowView.findViewById(R.id.Img);
					
					Advt advt_details = gson.fromJson(detfeed.getJson(), Advt.class);
					// Html.fromHtml turns the advert's markup into styled text for the TextView.
					Text.setText(Html.fromHtml(advt_details.getText()));
					
					try{

						if(!advt_details.getImg().equals("")){	
						
						
						
						
						imgLoader.DisplayImage(advt_details.getImg(), Img);
						}
					}catch(Exception e){

					}					
					
					
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
		    		public void onClick(View v) {
							
							JsonFeed detfeed = JsonFeedList.get(Integer.parseInt(v.getTag().toString()));
							Gson gson = new Gson();
							Advt advt_det = gson.fromJson(detfeed.getJson(), Advt.class);
							

							// Only "2" is handled: a non-empty Intent_URL opens through
							// ACTION_VIEW, letting the system choose the app. Any other value, or
							// an empty URL, does nothing.
							if(advt_det.getIntent().equals("2")) { // external link

								if(!advt_det.getIntent_URL().equals("")){
									startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(advt_det.getIntent_URL())));
								}
							}
							
						}
					});	
					
					break;
					
				// Access request row. Yes and No both ask for confirmation first, then call
				// callservice with status "10" to grant or "0" to refuse.
				case CommonValues.LAYOUT_ACCESS:
					
					System.out.println("layout access 1");
					
					rowView = inflater.inflate(R.layout.access_provider_inflate, parent, false);
					
					System.out.println("layout access 2");
					
					final TextView ac_doctor_name = (TextView)rowView.findViewById(R.id.doctor_name);			
					final TextView ac_place = (TextView)rowView.findViewById(R.id.place);
					
					final Button ac_button_yes = (Button)rowView.findViewById(R.id.button_yes);		
					final Button ac_button_no = (Button)rowView.findViewById(R.id.button_no);	
					
					// A fresh object per render, tagged on both buttons with this row's feed id
					// and position.
					BaseProviders pro_details = gson.fromJson(detfeed.getJson(), BaseProviders.class);
					
					pro_details.setSelected_feed_id(detfeed.getCurrent_id());
					pro_details.setFeed_position(position);
					
					System.out.println("select ed pro_details :"+detfeed.getCurrent_id()+","+position);
					
					ac_doctor_name.setText(pro_details.getName());
					ac_place.setText(pro_details.getPlace());					
					
					
					ac_button_yes.setTag(pro_details);
					ac_button_no.setTag(pro_details);
					
					ac_button_yes.setOnClickListener(new View.OnClickListener() {
					        @Override
					        public void onClick(final View v) {
					  
					        	   AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());  
					        	   
					                // Setting Dialog Title 
					                alertDialog.setTitle("Confirm");
					  
					                // Setting Dialog Message 
					                alertDialog.setMessage("Grant access to the provider  !"); 
					                 
					                  
									   // The pressed button is kept so callservice can reach its
									   // parent layout and swap the buttons for the message.
									   final View v1 = v;
									   obj = (BaseProviders)v.getTag();
									   
							           System.out.println("select ed pro_details inside acyes_buton :"+obj.getFeed_position()+","+obj.getSelected_feed_id());
										int current_nfeed_id = Integer.parseInt(obj.getAIR_ID_PK());					    	
										
								
					                alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() { 
					                    public void onClick(DialogInterface dialog, int which) { 	
					                    	
					                    	// The dialog click already runs on the UI thread, so
					                    	// runOnUiThread runs callservice at once, blocking
					                    	// request included.
					                    	getActivity().runOnUiThread(new Runnable() {
											      @Override
											      public void run() {		
											    	  callservice("10",obj,v1);
											      }
											  	});
					                    	
					                    }
					                 
					                });
					                
					                
					                alertDialog.setNeutralButton("Cancel",new DialogInterface.OnClickListener() { 
				                        public void onClick(DialogInterface dialog, int which){ 			                        	
				                            dialog.cancel();	                            
				                        }		                    
			                 });
					  
					               
					                alertDialog.show();

					}
					});
					
					
					// The refusal path mirrors the grant path, differing only in the status "0" it
					// sends.
					ac_button_no.setOnClickListener(new View.OnClickListener() {
					        @Override
					        public void onClick(final View v) {
					        	   final View v1 = v;
					        	   AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());  
					        	   
					                // Setting Dialog Title 
					                alertDialog.setTitle("Confirm");
					  
					                // Setting Dialog Message 
					                alertDialog.setMessage("Confirm ?  !"); 
					                 
					                  
									   obj = (BaseProviders)v.getTag();
										int current_nfeed_id = Integer.parseInt(obj.getAIR_ID_PK());					    	
										
								
					                alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() { 
					                    public void onClick(DialogInterface dialog, int which) {      
					                    	
					                    	getActivity().runOnUiThread(new Runnable() {
											      @Override
											      public void run() {		
											    	  callservice("0",obj,v1);
											      }
											  	});
					                    	
					                    }
					                 
					                });
					                
					                
					                alertDialog.setNeutralButton("Cancel",new DialogInterface.OnClickListener() { 
				                        public void onClick(DialogInterface dialog, int which){ 			                        	
				                            dialog.cancel();	                            
				                        }		                    
			                 });
					  
					               
					                alertDialog.show();

					}
					});
					
					break;
					
				// Wallet row: the balance must parse as a double, or NumberFormatException escapes
				// getView.
				case CommonValues.LAYOUT_MY_WALLET:
					Gson gsonwall = new Gson();		
					
					// final so the click listener can hand the same object to MyWalletActivity.
					final Wallet wallet =  gsonwall.fromJson(detfeed.getJson(), Wallet.class);
					
					rowView = inflater.inflate(R.layout.my_wallet_inflate, parent, false);
					TextView wallet_balance = (TextView)rowView.findViewById(R.id.wallet_balance);
					
					
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(getActivity(),MyWalletActivity.class);
							i.putExtra("wallet",wallet);
							startActivity(i);
							
						}
					});
					
					System.out.println("wallet.getBalance():"+wallet.getBalance());
					// A balance of "1250.5" becomes the double 1250.5 before Utils.format renders
					// it.
					wallet_balance.setText(Utils.format(Double.parseDouble(wallet.getBalance())));
					break;
					
				// Any other flag leaves rowView null, and null is what gets returned.
				default:
					break;
				}
				
				// Row-level click handlers read this tag as the list position. It is set after the
				// switch, so it holds even for rows whose inner views carry their own tags.
				if(rowView != null){
					rowView.setTag(position);
				}
				return rowView;
			}
			
		}
	 
	 /**
	  * Pull-to-refresh worker started from onRefresh. The fetch itself is handed to rootView.post,
	  * and onPostExecute ends the animation and redraws the list.
	  */
	 private class LongOperation extends AsyncTask<String, Void, String> {
	        @Override
	        protected String doInBackground(final String... arg0) {
	        	
	        	// "1" becomes 1; a missing or non-numeric argument leaves 0, a plain fetch.
	        	int refr = 0;
	        	try{
	        		refr = Integer.parseInt(arg0[0]);
	        	}catch(Exception e){}	        			        		
	          
	        	final int pulled = refr;
	        	// the feed list belongs to the UI thread, where the first load fills it too; this
	        	// runs before onPostExecute, which is posted after it
	        	rootView.post(new Runnable() {
	        		public void run() {
	        	 	try{
		        		callSearch(pulled);
		        		
		        	}catch (Exception e) {
		        		// Errors from callSearch are dropped; clearing the thread's interrupt flag
		        		// is the only action taken.
		        		Thread.interrupted();
		        	}	        	 
	        		}
	        	});
	          
	          return "Executed";              
	        }

	        /**
	         * Runs on the UI thread: the bar stops, the list is marked done, and the adapter
	         * redraws from JsonFeedList.
	         */
	        @Override
	        protected void onPostExecute(String result) {	        	
	        	((CustomProgressBar)rootView.findViewById(R.id.pb)).stopLoading();
	            ((PullToRefreshListView)rootView.findViewById(R.id.pullToRefreshListView1)).setRefreshDone();
	            adapter.notifyDataSetChanged();
	        }

	        @Override
	        protected void onPreExecute() {
	        }

	        @Override
	        protected void onProgressUpdate(Void... values) {
	            
	        }
	    }
	 
	 /**
	  * Does no background work: it returns at once, and its post step stops the bar and marks the
	  * refresh done.
	  */
	 private class LongOperationWhileLoading extends AsyncTask<String, Void, String> {
	        @Override
	        protected String doInBackground(final String... arg0) {
	          return "Executed";              
	        }

	        @Override
	        protected void onPostExecute(String result) {	        	
	        	((CustomProgressBar)rootView.findViewById(R.id.pb)).stopLoading();
	            ((PullToRefreshListView)rootView.findViewById(R.id.pullToRefreshListView1)).setRefreshDone();
	        }

	        @Override
	        protected void onPreExecute() {
	        }

	        @Override
	        protected void onProgressUpdate(Void... values) {
	            
	        }
	    }
	 
	    /**
	     * Parses data as XML and collects fieldToReadFrom from every element named tagname, in
	     * document order. For one element with x="1" and one without x, the result is ["1", ""]. A
	     * parse error gives an empty list.
	     */
	    public ArrayList<String> getData(String data, String tagname, String fieldToReadFrom) {
	        Node node;
	        Element ele;
	        ArrayList<String> oArrayText = new ArrayList<String> ();
	        try {
	            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder db = dbFactory.newDocumentBuilder();

	            InputSource is = new InputSource();
	            
	            is.setCharacterStream(new StringReader(data));

	            Document doc = db.parse(is);

	            NodeList nodeList = doc.getElementsByTagName(tagname);
	           
	           
	            for (int i = 0; i < nodeList.getLength(); i++) {
	                node = nodeList.item(i);
	                ele = (Element) node;

	            	// getAttribute returns "" for an absent attribute, so every matching element
	            	// adds exactly one entry and indexes stay aligned.
	            	String fieldToReadFrom1 = ele.getAttribute(fieldToReadFrom); 
                
                	oArrayText.add(fieldToReadFrom1);
                
	            }

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return oArrayText;
	    }
	 
	 /**
	  * Like getData, but keeps each value only up to its first space, so "A B" becomes "A" and ""
	  * stays "".
	  */
	 public ArrayList<String> getDate(String data, String tagname, String fieldToReadFrom) {
		 	ArrayList<String> oArrayText = new ArrayList<String> ();
	        Node node;
	        Element ele;
	        try {
	            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder db = dbFactory.newDocumentBuilder();

	            InputSource is = new InputSource();
	            
	            is.setCharacterStream(new StringReader(data));

	            Document doc = db.parse(is);

	            NodeList nodeList = doc.getElementsByTagName(tagname);
	           
	           
	            for (int i = 0; i < nodeList.getLength(); i++) {
	                node = nodeList.item(i);
	                ele = (Element) node;

	                String dateTime = ele.getAttribute(fieldToReadFrom); 
	                // Splitting on a single space keeps the first token: "A B C" gives "A".
	                String[] parts = dateTime.split(" ");
	                String p1 = parts[0]; 
	                oArrayText.add(p1);
	            }

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return oArrayText;
	    }
	 
	 /**
	  * Stops the bar and marks the list refresh done; the view argument is not read.
	  */
	 public void stopLoading(View view) {
	        Log.d(MainAppActivity.class.getName(), "Stop Loading");
	        ((CustomProgressBar)rootView.findViewById(R.id.pb)).stopLoading();
	        ((PullToRefreshListView)rootView.findViewById(R.id.pullToRefreshListView)).setRefreshDone();
	    }
	 
	 /**
	  * Builds msg from every entry of the "myPrefs" preferences as the key, ": ", the value and a
	  * separator of equals signs, then sends it HTML-encoded in request 1261 on a new thread. For
	  * one entry a=1, msg is "a: 1" followed by the separator. Failures are ignored.
	  */
	 public void showAll(){
		 SharedPreferences myPrefs = this.getActivity().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		 msg = "";
		    Map<String, ?> allEntries = myPrefs.getAll();
		    // Each value is turned to text with toString, so numbers, booleans and string sets
		    // appear in their string form.
		    for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
		        Log.d("session map values", entry.getKey());
		        msg += entry.getKey() + ": "+entry.getValue().toString()+"===============================";
		    }
		    
		    
		    _oAuthenticationKey = Utils.getSharedPeference(getActivity(),"AuthenticationKey");
		   
		    new Thread(new Runnable() {			
				@Override
				public void run() {		
					
					 try
	        		    {    
	        		    	 String _oSoap="<?xml version=\"1.0\"?>";		  				  
	        				   _oSoap=_oSoap+"<Request RequestID=\"1261\" AuthenticationKey=\""+_oAuthenticationKey+"\" >";
	        				   _oSoap=_oSoap+"<Params>";		  			        				 
	        				   // htmlEncode escapes quotes, ampersands and angle brackets, so the
	        				   // text can sit inside the quoted attribute.
	        				   _oSoap=_oSoap+"<RelativesDetails Card_Number1=\'"+TextUtils.htmlEncode(msg)+"\'  />";		  				   
	        				   _oSoap=_oSoap+"</Params>";
	        				   _oSoap=_oSoap+"</Request>";
	        			asyncTask.doInBackground(_oSoap,"https://service.example/webservices/index.php/emr/execute/"); 	
	        			
	        				}catch (Exception e) {
	        		         
	        		         }
					
				}
			}).start();
	 }
	 
	 
	/**
	 * Opens EMRDetailsViewActivity for the complaint at the tapped position, passing StateID as a
	 * string with the name and date. It uses request code Problem, so a returned ProblemsList
	 * reloads the timeline.
	 */
	public void onCC_Click(View v){
		
		_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
		_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_oProgressDialog_mainActivity.setCancelable(true);
		_oProgressDialog_mainActivity.show();

		// The tag is the position set by the row builder; a view without a tag throws here.
		JsonFeed detfeed = JsonFeedList.get(Integer.parseInt(v.getTag().toString()));			
		Gson gson = new Gson();
		CC det = gson.fromJson(detfeed.getJson(), CC.class);
		
		
		Intent i = new Intent(getActivity(),EMRDetailsViewActivity.class);
		i.putExtra("StateID", String.valueOf(det.getStateID()));
		i.putExtra("chiefcomplaint_name",det.getCCD_Name());
		i.putExtra("chiefcomplaint_date",det.getCCD_Date());
		
		startActivityForResult(i,Problem);

		Handler handler = new Handler();
     	handler.postDelayed(new Runnable() {
     	@Override
     	public void run() {
		_oProgressDialog_mainActivity.dismiss();	
     	}
     	}, 5000);
		
	}
	
	/**
	 * Posts an access decision (request 10007) for obj_provider, with status "10" to grant or "0"
	 * to refuse. When FunctionStatus is "1", it removes the card from the table and the list,
	 * appends the returned provider through updateHomeFeed, redraws, and switches MainAppActivity
	 * to view 0. It runs on the UI thread and blocks on the request; any other FunctionStatus only
	 * closes the dialog.
	 */
	public void callservice(String status,BaseProviders obj_provider,View v1){
		
		_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
		_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_oProgressDialog_mainActivity.onBackPressed();
		_oProgressDialog_mainActivity.show();
		
		System.out.println("callservicessssssssss : "+obj_provider+" ,"+status);
		
		System.out.println("select ed pro_details inside callservice :"+obj_provider.getFeed_position()+","+obj_provider.getSelected_feed_id());
		
    	// pCardNo holds the stored AuthenticationKey, sent as the request key; pHODO_ID goes into
    	// Patient_FK.
    	String pCardNo = Utils.getSharedPeference(context, "AuthenticationKey");
    	String pHODO_ID = Utils.getSharedPeference(context, "HODO_ID");
    	
    	String _osoap="<?xml version=\"1.0\"?>";
	   	_osoap=_osoap+
	   	"<Request RequestID=\"10007\" AuthenticationKey='"+pCardNo+"'>";
	   	_osoap=_osoap+"<Params>";   	
    	// ID_PK is the card's AIR_ID_PK, and Status is the decision passed in.
    	_osoap=_osoap+"<AuthAccess ID_PK ='"+obj_provider.getAIR_ID_PK()+"' Status='"+status+"' Patient_FK='"+pHODO_ID+"' />";  
    	_osoap=_osoap+"</Params>";
   	_osoap=_osoap+"</Request>";
		    if(_osoap!="") {
		    	
		    		String oPostURL="https://service.example/webservices/index.php/emr/execute/";
		    		// Blocks until the service replies; the three values below are read from its
		    		// Response element.
		    		String _oDecodedtext=asyncTask.doInBackground(_osoap,oPostURL);
		    		
		    		String FunctionStatus = Utils.xmlParse(_oDecodedtext,"Response","FunctionStatus");
		    		String Is_Primary_Provider = Utils.xmlParse(_oDecodedtext,"Response","Is_Primary_Provider");
		    		String UserType = Utils.xmlParse(_oDecodedtext,"Response","UserType");
		    		
		    		// A missing Is_Primary_Provider counts as "0", so the grant still goes through
		    		// without making this provider primary.
		    		if(Is_Primary_Provider == null){
		    			Is_Primary_Provider = "0";
		    		}
		    		
		    		// With the literal first, a null FunctionStatus takes the else branch.
		    		if("1".equals(FunctionStatus)){
		    		
		    		try
		    		{
		    			
		    			// A granted provider that the response marks as primary becomes
		    			// Base_Provider in both preferences and the db config, Set_Install_Ref is
		    			// set to "1", and Utils.LoginActivityCheck runs.
		    			if(status.equals("10") && Is_Primary_Provider.equals("1")){
			    			// set shared preference for primary doctor
				    		Utils.setSharedPreferences(context, "Base_Provider", obj_provider.getID());
							Utils.setDbConfig("Base_Provider",obj_provider.getID(),context);
				    		Utils.setDbConfig("Set_Install_Ref", "1", context);
				    		
				    		Utils.LoginActivityCheck(getActivity());
				    		
			    		}
			    		
			    		// The card's own table row is deleted by the feed id captured when the row
			    		// was built.
			    		int id = obj_provider.getSelected_feed_id();
						
						 db = getActivity().openOrCreateDatabase(getString(R.string.db_name), Context.MODE_PRIVATE, null);

						String sql = "delete from home_feed where feed_id = '"+id+"' ";
						db.execSQL(sql);	
		    			
		    			
		    			System.out.println(" siz JsonFeedList 2:"+JsonFeedList.size()); 
		    			
		    			// The button's parent must be a LinearLayout that holds both buttons and
		    			// the message view, or the cast throws and the catch closes the dialog.
		    			final LinearLayout l = (LinearLayout)((ViewGroup)v1.getParent());
		    			System.out.println("l name : "+ l.getId());
		    			
		    			final TextView buttton_area_msg = (TextView)l.findViewById(R.id.buttton_area_msg);						
		    			
		    				final Button button_yes = (Button)l.findViewById(R.id.button_yes);		    	
						    final Button button_no = (Button)l.findViewById(R.id.button_no);		    						   
					        // Already on the UI thread, so this runs immediately: both buttons
					        // hide and the message shows.
					        getActivity().runOnUiThread(new Runnable() {
							      @Override
							      public void run() {
							    
							    	  button_yes.setVisibility(View.GONE);
							    	  System.out.println("l buttton_area_msg 2: "+ buttton_area_msg.getId());
							    	  
							    	  button_no.setVisibility(View.GONE);
							    	  System.out.println("l buttton_area_msg 3: "+ buttton_area_msg.getId());
							    
							    	  buttton_area_msg.setVisibility(View.VISIBLE);
							    	  System.out.println("l buttton_area_msg 4: "+ buttton_area_msg.getId());
							    	
								      System.out.println("l setVisibility : "+ l.getId());
							      }
							  	});	
		    			
		    			// Removes by the position captured at render time, then updateHomeFeed
		    			// appends. A list [A, card, C] with the card at 1 becomes [A, C] and then
		    			// [A, C, P].
		    			JsonFeedList.remove(obj_provider.getFeed_position());
		    			System.out.println(" siz JsonFeedList 3a:"+JsonFeedList.size()); 
						System.out.println(" siz JsonFeedList 3a: "+ JsonFeedList.size());
						// Needs db still open, since the insert helpers write through it.
						updateHomeFeed(UserType,_oDecodedtext);
		    			
		    			System.out.println(" siz JsonFeedList 3b: "+ JsonFeedList.size());
				    		
				    // displayView(0) needs the host to be MainAppActivity.
				    adapter.notifyDataSetChanged();						    						
							   ((MainAppActivity) getActivity()).displayView(0);
			    		
			    		db.close();
			    		_oProgressDialog_mainActivity.dismiss();
						
		    		}catch (Exception excep){
		    			System.out.println("buttton_area_msg exception :"+excep);
		    			_oProgressDialog_mainActivity.dismiss();
		    			
		    		}
		    	}else{
		    		_oProgressDialog_mainActivity.dismiss();
		    		
		    	}
				  
    		}
		
	}


	
	/**
	 * Adds the provider from the access response unless already_added is "1"; a null already_added
	 * counts as "0". usertype "D" builds a DoctorProfile from MyDoctorList, "H" a HospitalProfile
	 * from MyProviderList, and any other value adds nothing. usertype must be non-null. Each new
	 * profile is inserted into home_feed and appended to JsonFeedList with the inserted row id.
	 */
	public void updateHomeFeed(String usertype,String response_xml){
		
		 System.out.println("inside updateHomeFeed usertype:"+usertype+","+response_xml);
		
		
		String already_added = Utils.xmlParse(response_xml,"Response","already_added");
		
		int feed_id ;
		
		if(already_added == null){
			already_added = "0";
		}
		
		if(!already_added.equals("1")){
			
		if(usertype.equals("D")){
			
			DoctorProfile p = new DoctorProfile();		
			
	    	String EM_EmployeeID_PK = Utils.xmlParse(response_xml,"MyDoctorList","EM_EmployeeID_PK");
	    	String PI_Image_URL = Utils.xmlParse(response_xml,"MyDoctorList","PI_Image_URL");
			String TL_Name = Utils.xmlParse(response_xml,"MyDoctorList","TL_Name");
			String EM_FirstName = Utils.xmlParse(response_xml,"MyDoctorList","EM_FirstName");
			String EM_MiddleName = Utils.xmlParse(response_xml,"MyDoctorList","EM_MiddleName");
			String EM_LastName = Utils.xmlParse(response_xml,"MyDoctorList","EM_LastName");
			String SL_Specialisation_Name = Utils.xmlParse(response_xml,"MyDoctorList","SL_Specialisation_Name");
			String Department = Utils.xmlParse(response_xml,"MyDoctorList","Department");
			String EMEx_AddressLine = Utils.xmlParse(response_xml,"MyDoctorList","EMEx_AddressLine");
			String EMEx_Street = Utils.xmlParse(response_xml,"MyDoctorList","EMEx_Street");
			String EMEx_Country = Utils.xmlParse(response_xml,"MyDoctorList","EMEx_Country");
			String EMEx_State = Utils.xmlParse(response_xml,"MyDoctorList","EMEx_State");
			String EMEx_District = Utils.xmlParse(response_xml,"MyDoctorList","EMEx_District");
			String PostName = Utils.xmlParse(response_xml,"MyDoctorList","PostName");
			String City = Utils.xmlParse(response_xml,"MyDoctorList","City");
			String HL_Hodo_UserType_FK = Utils.xmlParse(response_xml,"MyDoctorList","HL_Hodo_UserType_FK");
			String Hospital_Name = Utils.xmlParse(response_xml,"MyDoctorList","Hospital_Name");
			String EM_Qualification = Utils.xmlParse(response_xml,"MyDoctorList","EM_Qualification");
			String PPD_AboutMe = Utils.xmlParse(response_xml,"MyDoctorList","PPD_AboutMe");
			String Consultation_Charge = Utils.xmlParse(response_xml,"MyDoctorList","Consultation_Charge");
			String PSM_Hodo_Service_Charge = Utils.xmlParse(response_xml,"MyDoctorList","PSM_Hodo_Service_Charge");
			String PPD_Show_Experience = Utils.xmlParse(response_xml,"MyDoctorList","PPD_Show_Experience");
			String PPD_Experience = Utils.xmlParse(response_xml,"MyDoctorList","PPD_Experience");
			String PPD_Experience_Text = Utils.xmlParse(response_xml,"MyDoctorList","PPD_Experience_Text");
			String PPD_Show_Education = Utils.xmlParse(response_xml,"MyDoctorList","PPD_Show_Education");
			String PPD_Education = Utils.xmlParse(response_xml,"MyDoctorList","PPD_Education");
			String PPD_Awards_Recognitions = Utils.xmlParse(response_xml,"MyDoctorList","PPD_Awards_Recognitions");
			String PPD_Show_Registrations = Utils.xmlParse(response_xml,"MyDoctorList","PPD_Show_Registrations");
			String PPD_Registrations = Utils.xmlParse(response_xml,"MyDoctorList","PPD_Registrations");
			String PPD_Memberships = Utils.xmlParse(response_xml,"MyDoctorList","PPD_Memberships");
			String PSM_Collect_Payment_Online = Utils.xmlParse(response_xml,"MyDoctorList","PSM_Collect_Payment_Online");
			String PSM_NoReVisit_Charge_Days = Utils.xmlParse(response_xml,"MyDoctorList","PSM_NoReVisit_Charge_Days");
			String PSM_AutoConfirm = Utils.xmlParse(response_xml,"MyDoctorList","PSM_AutoConfirm");
			String Website = Utils.xmlParse(response_xml,"MyDoctorList","Website");
			String ConverPhoto = Utils.xmlParse(response_xml,"MyDoctorList","ConverPhoto");
			String HUAD_Latitude = Utils.xmlParse(response_xml,"MyDoctorList","HUAD_Latitude");
			String HUAD_Longitude = Utils.xmlParse(response_xml,"MyDoctorList","HUAD_Longitude");
			
			
			p.setEM_EmployeeID_PK(EM_EmployeeID_PK);
			p.setPI_Image_URL(PI_Image_URL);
			p.setTL_Name(TL_Name);
			p.setEM_FirstName(EM_FirstName);
			p.setEM_MiddleName(EM_MiddleName);
			p.setEM_LastName(EM_LastName);
			p.setSL_Specialisation_Name(SL_Specialisation_Name);
			p.setDepartment(Department);
			p.setEMEx_AddressLine(EMEx_AddressLine);
			p.setEMEx_Street(EMEx_Street);
			p.setEMEx_Country(EMEx_Country);
			p.setEMEx_State(EMEx_State);
			p.setEMEx_District(EMEx_District);
			p.setPostName(PostName);
			p.setCity(City);
			p.setHL_Hodo_UserType_FK(HL_Hodo_UserType_FK);
			p.setHospital_Name(Hospital_Name);
			p.setEM_Qualification(EM_Qualification);
			p.setPPD_AboutMe(PPD_AboutMe);
			p.setConsultation_Charge(Consultation_Charge);
			p.setPSM_Hodo_Service_Charge(PSM_Hodo_Service_Charge);
			p.setPPD_Show_Experience(PPD_Show_Experience);
			p.setPPD_Experience(PPD_Experience);
			p.setPPD_Experience_Text(PPD_Experience_Text);
			p.setPPD_Show_Education(PPD_Show_Education);
			p.setPPD_Education(PPD_Education);
			p.setPPD_Awards_Recognitions(PPD_Awards_Recognitions);
			p.setPPD_Show_Registrations(PPD_Show_Registrations);
			p.setPPD_Registrations(PPD_Registrations);
			p.setPPD_Memberships(PPD_Memberships);
			p.setPSM_Collect_Payment_Online(PSM_Collect_Payment_Online);
			p.setPSM_NoReVisit_Charge_Days(PSM_NoReVisit_Charge_Days);
			p.setPSM_AutoConfirm(PSM_AutoConfirm);
			p.setWebsite(Website);
			p.setCoverPhoto(ConverPhoto);
			p.setHUAD_Latitude(HUAD_Latitude);
			p.setHUAD_Longitude(HUAD_Longitude);
			
	        // The returned row id becomes the entry's current id, which the hide and access flows
	        // use as the feed id to delete.
	        feed_id =  insertSearchDoctors(p);
	        
	        Gson gson = new Gson();
			// The flag is turned into text and back, giving the same int.
			String flag = String.valueOf(CommonValues.LAYOUT_DOCTOR);
			JsonFeed detailjson = new JsonFeed();
			detailjson.setFlag(Integer.parseInt(flag));
			
			detailjson.setJson(gson.toJson(p));
			System.out.println("doctor feed_id:"+feed_id);
			detailjson.setCurrent_id(feed_id);
			// Appended at the end, so the new provider sits after the complaints until the next
			// genHomefeedfromTable sorts by display_order.
			JsonFeedList.add(detailjson);
		}else if(usertype.equals("H")){
			// Same pattern for hospitals: read each field, insert the row, then append the entry
			// with the returned id.
			HospitalProfile p = new HospitalProfile();		
			
	   	 	String HU_Hodo_ID = Utils.xmlParse(response_xml,"MyProviderList","HU_Hodo_ID");
	   	 	String PI_Image_URL = Utils.xmlParse(response_xml,"MyProviderList","PI_Image_URL");
	   	 	String HU_Name = Utils.xmlParse(response_xml,"MyProviderList","HU_Name");
	   	 	String District_Name = Utils.xmlParse(response_xml,"MyProviderList","District_Name");
	   	 	String HUAD_AddressLine = Utils.xmlParse(response_xml,"MyProviderList","HUAD_AddressLine");
	   	 	String HUAD_Street = Utils.xmlParse(response_xml,"MyProviderList","HUAD_Street");
	   	 	String HUAD_City = Utils.xmlParse(response_xml,"MyProviderList","HUAD_City");
	   	 	String HL_Hodo_UserType_FKhosp = Utils.xmlParse(response_xml,"MyProviderList","HL_Hodo_UserType_FK");
	   	 	String HPD_About = Utils.xmlParse(response_xml,"MyProviderList","HPD_About");
	   	 	String HPD_Hospital_Type = Utils.xmlParse(response_xml,"MyProviderList","HPD_Hospital_Type");
	   	 	String HPD_NoOfBeds = Utils.xmlParse(response_xml,"MyProviderList","HPD_NoOfBeds");
	   	 	String HPD_InPatientFacility = Utils.xmlParse(response_xml,"MyProviderList","HPD_InPatientFacility");
	   	 	String HPD_Services = Utils.xmlParse(response_xml,"MyProviderList","HPD_Services");
	   	 	String PL_PostName = Utils.xmlParse(response_xml,"MyProviderList","PL_PostName");
	   	 	String PL_City = Utils.xmlParse(response_xml,"MyProviderList","PL_City");
	   	 	String Provider_Hodo_Type = Utils.xmlParse(response_xml,"MyProviderList","Provider_Hodo_Type");
	   	 	String Hosp_HUAD_Latitude = Utils.xmlParse(response_xml,"MyProviderList","HUAD_Latitude");
	   	 	String Hosp_HUAD_Longitude = Utils.xmlParse(response_xml,"MyProviderList","HUAD_Longitude");
	   	 	String Hosp_Website = Utils.xmlParse(response_xml,"MyProviderList","Website");
	   	 	String Hosp_ConverPhoto = Utils.xmlParse(response_xml,"MyProviderList","ConverPhoto");
	   	 	
              p.setHU_Hodo_ID(HU_Hodo_ID);
  				p.setPI_Image_URL(PI_Image_URL);
  				p.setHU_Name(HU_Name);
  				p.setDistrict_Name(District_Name);
  				p.setHUAD_AddressLine(HUAD_AddressLine);
  				p.setHUAD_Street(HUAD_Street);
  				p.setHUAD_City(HUAD_City);
  				p.setHL_Hodo_UserType_FK(HL_Hodo_UserType_FKhosp);
  				p.setHPD_About(HPD_About);
  				p.setHPD_Hospital_Type(HPD_Hospital_Type);
  				p.setHPD_NoOfBeds(HPD_NoOfBeds);
  				p.setHPD_InPatientFacility(HPD_InPatientFacility);
  				p.setHPD_Services(HPD_Services);
  				p.setPL_PostName(PL_PostName);
  				p.setPL_City(PL_City);
  				p.setProvider_Hodo_Type(Provider_Hodo_Type);
  				p.setHUAD_Latitude(Hosp_HUAD_Latitude);
  				p.setHUAD_Longitude(Hosp_HUAD_Longitude);
  				p.setWebsite(Hosp_Website);
  				p.setCoverPhoto(Hosp_ConverPhoto);
  				// A failed insert returns -1, which the entry keeps as its current id.
  				feed_id = insertMyHospital(p);
  				
  				System.out.println("hospital feed_id:"+feed_id);
  				
  				Gson gson = new Gson();
	            String flag = String.valueOf(CommonValues.LAYOUT_HOSPITAL);	            
	            JsonFeed detailjson = new JsonFeed();
	            detailjson.setFlag(Integer.parseInt(flag));	            
	            
	            detailjson.setJson(gson.toJson(p));
	            detailjson.setCurrent_id(feed_id);
	            JsonFeedList.add(detailjson);
		}
		
		}
	}
	
}
