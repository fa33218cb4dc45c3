/*
 * Shows one patient's medical record details for a chief complaint on a single scrolling screen.
 * onCreate reads the StateID and chief complaint extras, sets up the action bar and a spinner,
 * then posts generateOutput to run 500 ms later on the main thread. Unless the caller passed
 * decoded text, generateOutput sends an XML request built from the stored authentication key and
 * the StateID. It splits the reply into per-section lists of column values and inflates one row
 * per record into each section, hiding sections that have nothing to show. Lab, document and
 * radiology rows get tappable thumbnails, matched to the row by id, that open FullImageActivity;
 * the menu offers sharing and up navigation, and analytics hits are sent on creation, start and
 * stop.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.Share;
import com.alteto.blueline.utils.ImageLoader;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * State is set in two passes: onCreate stores the intent extras, then the delayed generateOutput
 * reads stored preferences and the service reply into the fields below, so anything it fills stays
 * null or empty until that call has run.
 */
public class EMRDetailsViewActivity extends Activity {
	
	// Initialize Web Service URL Object 
	 URL url;
	
	// Initialize Web Service Call from utility
	 ServiceCall asyncTask=new ServiceCall();
	
	// Initialize Intent 
	 Intent _oIntent;
	
	// Auth key value, Patient Id, image url value
	String _oAuthenticationKey, _oHodoID, _oImage, _oTitle, _oFirstName, _oLastName, _oAge, _oSex, _oStateID;

	// Chief complaint passed in by the caller
	String _oChiefComplaintName, _oChiefComplaintDate;
	
	// XML Response Data
	String _oSoap, _oPostURL,_oDecodedtext,responseID, _oResponseID;

	// String variable declaration
	String strPhysicianName, strHospitalName;
	
	/**
	 * Chief complaint name and date taken from the service reply; when a request is made they
	 * overwrite the text first filled in from the intent extras.
	 */
	String CCD_Name, CCD_Date;

	// Record id values
	String _ohpiIDPK, _olabrecordIDPK, _oprescriptionIDPK, _oproblemsIDPK, _oradiologyIDPK, _ovitalsIDPK;

	// TextView
	TextView _oPatientName, _oPatientID, _oPatientAge, _oPatientGender, cc_physname,
			cc_hospname, _txtPatientNameCC, _txtPatientIDCC,
			_txtPatientGenderCC, _txtPatientAgeCC,_txtChiefcomplaint,_txtChiefcomplaintDate;
	
	/**
	 * Looked up only when the reply contains at least one patient name, so they stay null
	 * otherwise.
	 */
	TextView hodo_name, hodo_card_no;
	
	// Button
	ImageView _oMenu, _oPatientImage, _oDevicetoDevice;

	//SlidingDrawer
	SlidingDrawer _oSlidingDrawer;

	ImageView hodo_profile_img;
	/**
	 * Created in onCreate and used once, to load the profile picture named by the first
	 * PM_ProfileImage value.
	 */
	private ImageLoader imgLoader;

	// RelativeLayout 
	RelativeLayout _oMenuProfile, _oMenuEmergency, _oMenuAllergy, _oMenuNonAllergy,
			_oMenuProblemsEdit, _oMenuLogout,_oMenuappoi;

	// ProgressBar variable declaration
	ProgressDialog _oProgressDialog_patientdetails;

	// Popup Window
	View _oPopUpSMS, _oPopUpEmail, _oPopUpBluetooth ;
	PopupWindow _oPopWindowSMS, _oPopWindowEmail, _oPopWindowBluetooth;

	Display _display;

	// Button
	ImageView _btnSMS, _btnEmail, _btnHome, _btnOkSms, _btnOkEmail;

	// EditText
	EditText _edtPhonenumber, _edtEmail;

	// Bitmap variable declaration
	Bitmap _oBitmap;

	// Array Adapter variable declaration
	ArrayAdapter<BluetoothDevice> adapterDeviceList;
	ArrayAdapter<String> adapterDeviceNameList;

	// Integer variable declaration
	int width, height, Height, _popupwndWidth, _popupwndHeight, FROM_GALLERY, TAKE_PHOTO,
			PIC_CROP;

	// Bitmap variable declaration
	Bitmap bmp;

	// String variable declaration
	String encodedimg, Bdata = "";

	// Display variable declaration
	Display display;

	// List Devices View 
	ListView _olistDevicesFound;
	
	// point variable declaration
	Point _oPoint;

	// UI
	URL _oURL;

	Uri selectedImage;

	// ArrayList Declaration
	ArrayList<String> _arrayOED_Content = new ArrayList<String>();
	/**
	 * Each list group below starts empty and is replaced wholesale in generateOutput by the parsed
	 * reply; when decoded text is passed in, the request is skipped and these empty lists remain.
	 * Lists of one section are read at the same index when rows are built, so row i of
	 * on-examination uses entry i of the ID, content and date lists.
	 */
	ArrayList<String> _arrayOED_ID_PK = new ArrayList<String>();
	ArrayList<String> _arrayOED_EnteredDate = new ArrayList<String>();
	
	
	/**
	 * History of present illness lists; the illness text may contain markup, which is rendered
	 * through Html.fromHtml when rows are built.
	 */
	ArrayList<String> _arrayPresentIllnessName = new ArrayList<String>();
	ArrayList<String> _arrayPresentIllnessDate = new ArrayList<String>();
	ArrayList<String> _arrayPresentIllnessIDPK = new ArrayList<String>();

	/**
	 * Active problem lists; each row shows a name and an onset date, and the date list decides
	 * both the row count and the section's visibility.
	 */
	ArrayList<String> _arrayActiveProblemsIDPK = new ArrayList<String>();
	ArrayList<String> _arrayActiveProblemsDate = new ArrayList<String>();
	ArrayList<String> _arrayActiveProblemsDateText = new ArrayList<String>();
	ArrayList<String> _arrayActiveProblemsName = new ArrayList<String>();

	/**
	 * Vital sign header lists; the date list sets how many vitals rows are built, and the hour and
	 * minute lists feed each row's time line.
	 */
	ArrayList<String> _arrayVitalsHour = new ArrayList<String>();
	ArrayList<String> _arrayVitalsDate = new ArrayList<String>();
	ArrayList<String> _arrayVitalsMinute = new ArrayList<String>();
	ArrayList<String> _arrayVitalsSession = new ArrayList<String>();
	ArrayList<String> _arrayVitalsIDPK = new ArrayList<String>();
	
	/**
	 * Prescription lists filled from MedicationData; the prescription rows themselves are built
	 * from the local PNRM_ lists in generateOutput.
	 */
	ArrayList<String> _arrayPrescriptionIDPK = new ArrayList<String>();
	ArrayList<String> _arrayPrescriptionName = new ArrayList<String>();
	ArrayList<String> _arrayPrescriptionDate = new ArrayList<String>();
	ArrayList<String> _arrayPrescriptionDateText = new ArrayList<String>();
	
	/**
	 * Symptom names and entry dates, shown as one row per name with the date at the same index.
	 */
	ArrayList<String> _arraySymptomsName = new ArrayList<String>();
	ArrayList<String> _arraySymptomsDate = new ArrayList<String>();
	
	/**
	 * Filled from PatientLabResultData; the lab section's rows and visibility are driven by the
	 * PatientLabReqData lists in generateOutput instead.
	 */
	ArrayList<String> _arrayLabRecordDate = new ArrayList<String>();
	ArrayList<String> _arrayLabRecordName = new ArrayList<String>();
	ArrayList<String> _arrayLabRecordIDPK = new ArrayList<String>();
	
	/**
	 * Radiology lists; the name list sets both the row count and whether the section is shown.
	 */
	ArrayList<String> _arrayRadiologyDate = new ArrayList<String>();
	ArrayList<String> _arrayRadiologyName = new ArrayList<String>();
	ArrayList<String> _arrayRadiologyIDPK = new ArrayList<String>();
	
	/**
	 * Patient header lists; only the entry at index 0 of each is displayed.
	 */
	ArrayList<String> hodo_profile_img_array = new ArrayList<String>();
	ArrayList<String> hodo_name_array = new ArrayList<String>();
	ArrayList<String> hodo_card_no_array = new ArrayList<String>();

	// Array
	ArrayList<BluetoothDevice> arrayDeviceList = new ArrayList<BluetoothDevice>();
	ArrayList<String> arrayDeviceNameList = new ArrayList<String>();

	
	// TextView Declaration
	TextView txtHPI, txtVitals, txtLabrecords, txtradiology, txtProblems, txtChiefComplaint, txtSymptoms, txtPrescription;

	// View Declaration
	View hpiView, labrecordView, radiologyView, problemsView, symptomsView, prescriptionView, vitalsView;
	
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        // The layout must be in place before generateOutput calls findViewById, which happens
        // after this method has returned.
        setContentView(R.layout.emr_details_view_new_activity);
        
        // imageloader
  		imgLoader=new ImageLoader(this);
      	
  		// Google Analytics
  		Tracker t = ((MyHoDoApp)this.getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
        // A screen view named by the fully qualified class name is sent each time the screen is
        // created.
        t.setScreenName("" + this.getClass().getName());
        t.send(new HitBuilders.AppViewBuilder().build());
      	
      	// Recieve Extras data object 
  		_oStateID = getIntent().getExtras().getString("StateID");// StateID
  	    // Callers must start this screen with extras: getExtras() returns null otherwise, and the
  	    // StateID read just above would throw before these lines.
  	    _oChiefComplaintName=getIntent().getExtras().getString("chiefcomplaint_name");
  	    _oChiefComplaintDate=getIntent().getExtras().getString("chiefcomplaint_date");
  	    
  		ActionBar actionBar = getActionBar();
  		actionBar.setDisplayHomeAsUpEnabled(true);
  		// A null complaint name shows as "C/o null", because string concatenation prints null that
  		// way.
  		actionBar.setTitle("C/o "+_oChiefComplaintName);  
  		
		// Replace the default icon with a custom icon
		com.alteto.blueline.utils.Utils.setIcon(actionBar,EMRDetailsViewActivity.this);
	    	    
        // Allow network calls on the main thread
      	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      	// The policy covers this main thread, which is where generateOutput's blocking request
      	// runs.
      	StrictMode.setThreadPolicy(policy); 

  		// Declaring text for the Progress Bar
  		_oProgressDialog_patientdetails = new ProgressDialog(EMRDetailsViewActivity.this);
  		_oProgressDialog_patientdetails.setMessage(getString(R.string.loading_msg));
  		_oProgressDialog_patientdetails.setProgressStyle(ProgressDialog.STYLE_SPINNER);
  		_oProgressDialog_patientdetails.onBackPressed();

  		// Start bar
  		_oProgressDialog_patientdetails.show();

  		// Load the record after 500 ms
  		final Handler handler = new Handler();
  		// Posting the load lets onCreate return, so the spinner can be drawn before the request
  		// blocks this same main thread; generateOutput dismisses the spinner when it ends.
  		handler.postDelayed(new Runnable() 
  		{
        	  @Override
  			  public void run() 
        	  {
        		  generateOutput();
        	  }
  		}, 500);
  	}
	
	// Used to Generate the output for entire program
	@SuppressWarnings({ "resource", "deprecation" })
	public void generateOutput() 
	{
		// The authentication key is sent in the request below; all of these profile values are
		// read again from shared preferences on every call.
		_oAuthenticationKey = com.alteto.blueline.utils.Utils.getSharedPeference(
					EMRDetailsViewActivity.this, "AuthenticationKey");
		_oImage = com.alteto.blueline.utils.Utils.getSharedPeference(
				EMRDetailsViewActivity.this, "PatientImage");
		_oHodoID = com.alteto.blueline.utils.Utils.getSharedPeference(
				EMRDetailsViewActivity.this, "HodoID");
		
		_oTitle = com.alteto.blueline.utils.Utils.getSharedPeference(
				EMRDetailsViewActivity.this, "Title");

		_oFirstName = com.alteto.blueline.utils.Utils.getSharedPeference(
				EMRDetailsViewActivity.this, "FirstName");

		_oLastName = com.alteto.blueline.utils.Utils.getSharedPeference(
				EMRDetailsViewActivity.this, "LastName");

		_oAge = com.alteto.blueline.utils.Utils.getSharedPeference(
				EMRDetailsViewActivity.this, "Age");

		_oSex = com.alteto.blueline.utils.Utils.getSharedPeference(
				EMRDetailsViewActivity.this, "Sex");

		// Used in Patient Details Page 
		cc_physname = (TextView) findViewById(R.id. cc_physname);
		cc_hospname = (TextView) findViewById(R.id. cc_hospname);
		
		_txtChiefcomplaint = (TextView) findViewById(R.id. cc_textname);
		_txtChiefcomplaintDate = (TextView) findViewById(R.id. cc_textdate);
		
		// The extras' chief complaint is shown first; when a request is made, the reply's CCD_Name
		// and CCD_Date replace it.
		_txtChiefcomplaint.setText(_oChiefComplaintName);
		
		_txtChiefcomplaintDate.setText(_oChiefComplaintDate);

		try {
			// If getExtras() is null, the catch sets Bdata to the empty string; if the extra is
			// simply missing, getString returns null and the check below does the same.
			Bdata = getIntent().getExtras().getString("decodedtext");
		} catch (Exception e) {
			Bdata = "";
		}

		try {

			if (Bdata == null) {
				Bdata = "";
		}

			// Passed-in decoded text skips the whole request and rendering block, leaving only the
			// extras' header text before the spinner is dismissed.
			if (Bdata.equals("")) 
			{
				// Call the Patient Details Value through SOAP Concept
				_oSoap = "<?xml version=\"1.0\"?>";
				// The request is built by string concatenation: a fixed RequestID, the stored key,
				// and one EMRDetailed element carrying the StateID from the intent.
				_oSoap = _oSoap + "<Request RequestID=\"3420\" AuthenticationKey='"
						+ _oAuthenticationKey + "'>";
				_oSoap = _oSoap + "<Params>";
				_oSoap = _oSoap + "<EMRDetailed StateID ='" + _oStateID + "' />";
				_oSoap = _oSoap + "</Params>";
				_oSoap = _oSoap + "</Request>";

				_oPostURL = "https://emr-service.example/webservices/index.php/emr/execute/";

				// Get the response data by Service call
				_oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);
				
				// Single header values come from the ChiefComplaintsData section through xmlParse;
				// the multi-record sections below come back as one list per column.
				strPhysicianName = com.alteto.blueline.utils.Utils.xmlParse(_oDecodedtext,"ChiefComplaintsData","Physician_Name");
				strHospitalName = com.alteto.blueline.utils.Utils.xmlParse(_oDecodedtext,"ChiefComplaintsData","HospitalName");
				
				CCD_Name = com.alteto.blueline.utils.Utils.xmlParse(_oDecodedtext, "ChiefComplaintsData", "CCD_Name");
				CCD_Date = com.alteto.blueline.utils.Utils.xmlParse(_oDecodedtext, "ChiefComplaintsData", "CCD_Date");
					
				_txtChiefcomplaint.setText(CCD_Name);
				_txtChiefcomplaintDate.setText(CCD_Date);

				responseID = com.alteto.blueline.utils.Utils.xmlParse(_oDecodedtext, "Responses", "Id");
				
				hodo_profile_img_array = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientData", "PM_ProfileImage");
				hodo_name_array = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientData", "FirstName");
				hodo_card_no_array = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientData", "HODO_ID");
				
				// Date columns go through getDate and the others through getText; rows later pair
				// entries at the same index across one section's lists.
				_arrayPresentIllnessName = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PresentIllnessData", "HPID_PresentIllness");
				_arrayPresentIllnessDate = com.alteto.blueline.utils.Utils.getDate(_oDecodedtext,"PresentIllnessData", "HPID_VisitDate");
				_arrayPresentIllnessIDPK = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PresentIllnessData", "HPID_ID_PK");
				
				_arrayOED_ID_PK = com.alteto.blueline.utils.Utils.getText(_oDecodedtext, "ExaminationDetails", "OED_ID_PK");
				_arrayOED_Content = com.alteto.blueline.utils.Utils.getText(_oDecodedtext, "ExaminationDetails", "OED_Content");
				_arrayOED_EnteredDate = com.alteto.blueline.utils.Utils.getText(_oDecodedtext, "ExaminationDetails", "OED_EnteredDate");
				
				_arrayActiveProblemsDate = com.alteto.blueline.utils.Utils.getDate(_oDecodedtext,"ActiveProblemData", "PPM_OnSetDate");
				_arrayActiveProblemsName = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"ActiveProblemData", "PPM_DiagnosisName");
				_arrayActiveProblemsDateText = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"ActiveProblemData", "PPM_OnSetDateText");
				_arrayActiveProblemsIDPK = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"ActiveProblemData", "PPM_ID_PK");
				
				
				// The vitals date list sets the row count, and every PVM_ list used per row is
				// read at that same index, so each must be at least as long as the date list.
				_arrayVitalsDate = com.alteto.blueline.utils.Utils.getDate(_oDecodedtext,"PatientVitalSignData", "PVM_Date");
				_arrayVitalsHour = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_Hour");
				_arrayVitalsMinute = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_Minute");
				_arrayVitalsSession = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_Am_Pm");
				_arrayVitalsIDPK = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_ID_PK");
				
				ArrayList<String> PVM_Height= com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_Height");
				ArrayList<String> PVM_HeightUnit= com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_HeightUnit");
				ArrayList<String> PVM_Weight= com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_Weight");
				ArrayList<String> PVM_WeightUnit= com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_WeightUnit");
				com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_BSA");
				ArrayList<String> PVM_BMI= com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_BMI");
				com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_TemperatureValue");
				com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_TemperatureUnit");
				ArrayList<String> PVM_PressureDiastolic= com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_PressureDiastolic");
				ArrayList<String> PVM_RespirationRate= com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_RespirationRate");
				ArrayList<String> PVM_O2Saturation= com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_O2Saturation");
				com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_FIO2");
				com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_BloodGlucoseUnit");
				ArrayList<String> PVM_BloodGlucoseMethod= com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_BloodGlucoseMethod");
				ArrayList<String> PVM_RespirationQuality= com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_RespirationQuality");
				ArrayList<String> PVM_BloodGlucose= com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_BloodGlucose");
				com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_BloodGlucoseMethod_Fk");
				ArrayList<String> PVM_HeartRate= com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_HeartRate");
				ArrayList<String> PVM_HeartRateLocation= com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_HeartRateLocation");
				ArrayList<String> PVM_HeartRateQuality= com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_HeartRateQuality");
				ArrayList<String> PVM_PressureSystolic= com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientVitalSignData", "PVM_PressureSystolic");
				

				// Prescription rows are built later from the PNRM_ lists fetched just below, with
				// PNRM_DrugName deciding both the row count and the visibility.
				_arrayPrescriptionName = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"MedicationData", "PNRM_DrugName");
				_arrayPrescriptionDate = com.alteto.blueline.utils.Utils.getDate(_oDecodedtext,"MedicationData", "PNRM_Writtendate");
				_arrayPrescriptionDateText = com.alteto.blueline.utils.Utils.getDate(_oDecodedtext,"MedicationData", "PNRM_WrittendateText");
				_arrayPrescriptionIDPK = com.alteto.blueline.utils.Utils.getDate(_oDecodedtext,"MedicationData", "PNRM_ID_PK");	
				
				ArrayList<String> PNRM_DrugName = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"MedicationData", "PNRM_DrugName");	
				ArrayList<String> PNRM_Dose = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"MedicationData", "PNRM_Dose");	
				ArrayList<String> PNRM_DoseUnit = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"MedicationData", "PNRM_DoseUnit");	
				ArrayList<String> PNRM_Freq = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"MedicationData", "PNRM_Freq");	
				
				_arraySymptomsName = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientSymptomsData", "ISL_Name");
				_arraySymptomsDate = com.alteto.blueline.utils.Utils.getDate(_oDecodedtext,"PatientSymptomsData", "PSD_EnteredDate"); 
				
				_arrayLabRecordDate = com.alteto.blueline.utils.Utils.getDate(_oDecodedtext,"PatientLabResultData", "PLRM_EnteredDate");
				_arrayLabRecordName = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientLabResultData", "GPL_Name");
				_arrayLabRecordIDPK = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientLabResultData", "PLRM_ID_PK");
				
				
				// Lab request lists; their PPRM_ID_PK values are the keys that lab results and lab
				// images are matched against when lab rows are built.
				ArrayList<String> lab_req_PPRM_ID_PK  = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientLabReqData", "PPRM_ID_PK");
				com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientLabReqData", "PPRM_Card_FK");
				com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientLabReqData", "PPRM_PatientStateID");
				ArrayList<String> lab_req_GPL_Name  = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientLabReqData", "GPL_Name");
				com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientLabReqData", "PPRM_RenderedDate");
				com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientLabReqData", "PPRM_RenderedDateText");
				ArrayList<String> lab_req_PPRM_Comments  = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientLabReqData", "PPRM_Comments");
				
				
				// Lab result lists: PLRM_ProcedureRequestID_FK ties each parameter, value and unit
				// at the same index to one lab request id.
				ArrayList<String> PLRM_ProcedureRequestID_FK  = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientLabResultData", "PLRM_ProcedureRequestID_FK");
				ArrayList<String> PLRM_Parameter  = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientLabResultData", "PLRM_Parameter");
				ArrayList<String> PLRM_ResultValue  = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientLabResultData", "PLRM_ResultValue");
				ArrayList<String> PLRM_ResultUnitText  = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientLabResultData", "PLRM_ResultUnitText");
				com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientLabResultData", "PLRM_Comment");
				
				
				
				// Lab image URLs, each tied to a lab request through the PPRM_ID_PK entry at the
				// same index.
				ArrayList<String> lab_PPRID_ImagePath = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientLabImageResult", "RID_ImagePath");	
				ArrayList<String> lab_image_PPRM_ID_PK = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientLabImageResult", "PPRM_ID_PK");	
			
				
				
				// Radiology image URLs, each tied to a radiology row through
				// PRRM_ProcedureRequestID_FK at the same index.
				ArrayList<String> PPRID_ImagePath = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"RISImageResult", "PPRID_ImagePath");	
				ArrayList<String> PRRM_ProcedureRequestID_FK = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"RISImageResult", "PRRM_ProcedureRequestID_FK");
				

				_arrayRadiologyDate = com.alteto.blueline.utils.Utils.getDate(_oDecodedtext,"RISResult", "PRRM_EnteredDate");
				_arrayRadiologyName = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"RISResult", "GPL_Name");
				_arrayRadiologyIDPK = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"RISResult", "PRRM_ID_PK");
				
				ArrayList<String> PPRM_Comments = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"RISResult", "PPRM_Comments");	
				
				// For each radiology row, this request id is compared with every image's link id
				// when thumbnails are attached.
				ArrayList<String> sPRRM_ProcedureRequestID_FK = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"RISResult", "PRRM_ProcedureRequestID_FK");
				
				com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientDocs", "DD_Patient_FK");	
				// Document rows and their images are joined later where DID_Document_FK equals
				// DD_ID_PK.
				ArrayList<String> DD_Title = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientDocs", "DD_Title");	
				ArrayList<String> DD_ID_PK = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientDocs", "DD_ID_PK");	
				ArrayList<String> DD_Description = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientDocs", "DD_Description");	
				com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientDocs", "DD_Date");	
				ArrayList<String> DD_DateFormat = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientDocs", "DD_DateFormat");	
				com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientDocs", "DD_StateID_FK");	
				com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientDocs", "DD_Active");
				
				ArrayList<String> DID_Document_FK = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientDocImage", "DID_Document_FK");	
				ArrayList<String> DID_Url = com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientDocImage", "DID_Url");	
				com.alteto.blueline.utils.Utils.getText(_oDecodedtext,"PatientDocImage", "DID_ID_PK");	
				
				
				// The physician line is set only for a non-empty name, while the hospital line is
				// set in every case.
				if(!strPhysicianName.equals(""))
				{
				cc_physname.setText("Identified by Dr."+strPhysicianName);
				}
				cc_hospname.setText(strHospitalName);
				
				
				// The patient header is filled only when at least one patient name came back; the
				// card number list is then read at index 0 as well.
				if(hodo_name_array!=null && hodo_name_array.size()>0)
				{
				hodo_name = (TextView) findViewById(R.id. hodo_name);
				hodo_card_no = (TextView) findViewById(R.id. hodo_card_no);
				hodo_profile_img = (ImageView) findViewById(R.id. hodo_profile_img);
				
				hodo_name.setText(hodo_name_array.get(0));
				hodo_card_no.setText(hodo_card_no_array.get(0));
					
				
				
				// Any exception while loading the profile picture is caught and ignored, so the
				// remaining sections still render.
				try
        	    {
					if(!hodo_profile_img_array.get(0).equals(""))
                    {
                    imgLoader.DisplayImage(hodo_profile_img_array.get(0),hodo_profile_img);
                    }
        	   }catch(Exception e)
        	   {
           	   }
				
				
				}
				ArrayList<String> _arraySymptomsData = new ArrayList<String>();
				int _oSymptomsLenght = _arraySymptomsDate.size();
				
				
				for (int i = 0; i < _oSymptomsLenght; i++) {
				
					_arraySymptomsData.add(_arraySymptomsName.get(i)
							+ "\t" + " On " + "\t" + _arraySymptomsDate.get(i));
					
				}
				

				LinearLayout _layoutSymptoms = (LinearLayout) findViewById(R.id.home_symptoms_details);

				// The symptoms section is hidden when there are no names, and the same name list
				// drives the row loop below.
				if (_arraySymptomsName.size() == 0) {
					_layoutSymptoms.setVisibility(View.GONE);
				}
				
				LinearLayout symptom_layout = (LinearLayout) findViewById(R.id.symptom_layout);
				// removeAllViews empties the container before new rows are added; each section
				// below follows the same clear, then add pattern.
				symptom_layout.removeAllViews();
				
				for (int i = 0; i < _arraySymptomsName.size(); i++) {
					
					View symptomlistlayout=getLayoutInflater().inflate(R.layout.emr_symptoms_inflate, symptom_layout, false);
					TextView emr_symptom = ((TextView)symptomlistlayout.findViewById(R.id.emr_symptom));
				    TextView emr_symptom_date = ((TextView)symptomlistlayout.findViewById(R.id.emr_symptom_date));
				    
				    emr_symptom.setText(_arraySymptomsName.get(i));
				    emr_symptom_date.setText(_arraySymptomsDate.get(i));
				    
				    symptom_layout.addView(symptomlistlayout);
	}
				
				
				LinearLayout hpi_layout = (LinearLayout) findViewById(R.id.hpi_layout);
				hpi_layout.removeAllViews();
				// The HPI row count comes from the date list, while the visibility check below
				// tests the name list.
				for (int i = 0; i < _arrayPresentIllnessDate.size(); i++) {
					
					View hpilistlayout=getLayoutInflater().inflate(R.layout.emr_hpi_inflate, hpi_layout, false);
					TextView emr_hpi = ((TextView)hpilistlayout.findViewById(R.id.emr_hpi));
				    TextView emr_hpi_date = ((TextView)hpilistlayout.findViewById(R.id.emr_hpi_date));
				    
				    // Html.fromHtml renders markup in the illness text as styled text instead of
				    // showing the raw tags.
				    emr_hpi.setText(Html.fromHtml(_arrayPresentIllnessName.get(i)));
				    emr_hpi_date.setText(_arrayPresentIllnessDate.get(i));
				    
				    hpi_layout.addView(hpilistlayout);
				
				}
				
				LinearLayout _layoutHPI = (LinearLayout) findViewById(R.id.home_hpi_details);

				if (_arrayPresentIllnessName.size() == 0) {
					_layoutHPI.setVisibility(View.GONE);
				}
				
				
				LinearLayout onexmation_layout = (LinearLayout) findViewById(R.id.onexmation_layout);
				onexmation_layout.removeAllViews();
				// On-examination rows are driven by the ID list, and each row pairs content and
				// entered date at the same index.
				for (int i = 0; i < _arrayOED_ID_PK.size(); i++) {
					
					View onexaminationlistlayout=getLayoutInflater().inflate(R.layout.emr_onexamination_inflate, hpi_layout, false);
					TextView emr_onexaminationcontent = ((TextView)onexaminationlistlayout.findViewById(R.id.emr_onexaminationcontent));
				    TextView emr_onexaminationcontent_date = ((TextView)onexaminationlistlayout.findViewById(R.id.emr_onexaminationcontent_date));
				    
				    emr_onexaminationcontent.setText(_arrayOED_Content.get(i));
				    emr_onexaminationcontent_date.setText(_arrayOED_EnteredDate.get(i));
				    
				    onexmation_layout.addView(onexaminationlistlayout);
				
				}
				
				
				LinearLayout home_onexmation_details_layout = (LinearLayout) findViewById(R.id.home_onexmation_details);

				// The on-examination section is hidden when the reply holds no examination IDs.
				if (_arrayOED_ID_PK.size() == 0) {
					home_onexmation_details_layout.setVisibility(View.GONE);
				}
				
				
				
				
				//third section active problems
				ArrayList<String> _arrayActiveProblemsData = new ArrayList<String>();
				int _oActiveProblemsLenght = _arrayActiveProblemsDate.size();

				for (int i = 0; i < _oActiveProblemsLenght; i++) {
					_arrayActiveProblemsData.add(_arrayActiveProblemsName
							.get(i) +"\t"+ " On " +"\t" + _arrayActiveProblemsDate.get(i) +"\t"+ _arrayActiveProblemsDateText
							.get(i));
				}

				LinearLayout _layoutActiveProblems = (LinearLayout) findViewById(R.id.home_problems_details);

				// The active problems section is hidden when no onset dates came back, which is
				// also when the loop below adds no rows.
				if (_arrayActiveProblemsDate.size()==0) {
					_layoutActiveProblems.setVisibility(View.GONE);
				}
				
				
				LinearLayout problems_layout = (LinearLayout) findViewById(R.id.problems_layout);
				problems_layout.removeAllViews();
				for (int i = 0; i < _arrayActiveProblemsDate.size(); i++) {
					
					View problemlistlayout=getLayoutInflater().inflate(R.layout.emr_problem_inflate, problems_layout, false);
					TextView emr_problem_name = ((TextView)problemlistlayout.findViewById(R.id.emr_problem_name));
				    TextView emr_problem_date = ((TextView)problemlistlayout.findViewById(R.id.emr_problem_date));
				    
				    emr_problem_name.setText(_arrayActiveProblemsName.get(i));
				    emr_problem_date.setText(_arrayActiveProblemsDate.get(i));
				    
				    problems_layout.addView(problemlistlayout);
				}
				
				
				LinearLayout _layoutVitals = (LinearLayout) findViewById(R.id.home_vitals_details);

				if (_arrayVitalsDate.size()==0) 
				{
					_layoutVitals.setVisibility(View.GONE);
				}
				LinearLayout vitals_layout = (LinearLayout) findViewById(R.id.vitals_layout);
				vitals_layout.removeAllViews();
				// One vitals card is inflated per date; each card reads all the PVM_ column lists
				// at index i.
				for (int i = 0; i < _arrayVitalsDate.size(); i++) {
					
					View vitallistlayout=getLayoutInflater().inflate(R.layout.emr_vitals_inflate, vitals_layout, false);
					
					
					TextView datetext = ((TextView)vitallistlayout.findViewById(R.id.datetext));
					
					TextView _txtBPSystolic= (TextView) vitallistlayout.findViewById(R.id.bp_systolic_titlev);
					TextView _txtBPDiastolic= (TextView) vitallistlayout.findViewById(R.id.bp_diastolic_titlev);
					
					TextView _txtHeartRate= (TextView) vitallistlayout.findViewById(R.id.Heart_rate_titlev);
					TextView _txtLocation_Heart= (TextView) vitallistlayout.findViewById(R.id.heart_location_titlev);
					TextView _txtQuality_HR= (TextView) vitallistlayout.findViewById(R.id.heart_quality_titlev);
					//third section
					TextView _txtRespiration= (TextView) vitallistlayout.findViewById(R.id.respiration_titlev);
					TextView _txtQuality_res= (TextView) vitallistlayout.findViewById(R.id.res_quality_titlev);
					
					TextView _txtHeight= (TextView) vitallistlayout.findViewById(R.id.height_titlev);
					TextView _txtWeight= (TextView) vitallistlayout.findViewById(R.id.weight_titlev);
					TextView _txtBMI= (TextView) vitallistlayout.findViewById(R.id.BMI_titlev);
					TextView _txtO2Saturation= (TextView) vitallistlayout.findViewById(R.id.O_saturation_titlev);
					TextView _txtBlood_glucose= (TextView) vitallistlayout.findViewById(R.id.blood_gluecose_titlev);
					TextView _txtBlood_glucose_method= (TextView) vitallistlayout.findViewById(R.id.gluecose_method_titlev);
					
					_txtBPSystolic.setText(PVM_PressureSystolic.get(i));
					_txtBPDiastolic.setText(PVM_PressureDiastolic.get(i));
					_txtHeartRate.setText(PVM_HeartRate.get(i));
					_txtLocation_Heart.setText(PVM_HeartRateLocation.get(i));
					_txtQuality_HR.setText(PVM_HeartRateQuality.get(i));
					_txtRespiration.setText(PVM_RespirationRate.get(i));
					_txtQuality_res.setText(PVM_RespirationQuality.get(i));
					// Value and unit are joined with no space between them: "170" and "cm" give
					// "170cm", and weight is built the same way.
					_txtHeight.setText(PVM_Height.get(i)+PVM_HeightUnit.get(i));
					_txtWeight.setText(PVM_Weight.get(i)+PVM_WeightUnit.get(i));
					_txtBMI.setText(PVM_BMI.get(i));
					_txtO2Saturation.setText(PVM_O2Saturation.get(i));
					_txtBlood_glucose.setText(PVM_BloodGlucose.get(i));
					_txtBlood_glucose_method.setText(PVM_BloodGlucoseMethod.get(i));
					
				    // The time line is date, " - ", hour, ":" and minute with no padding, so hour
				    // "9" and minute "5" show as "9:5".
				    datetext.setText(_arrayVitalsDate.get(i) +" - "+_arrayVitalsHour.get(i) +":"+_arrayVitalsMinute.get(i));
				    
				    vitals_layout.addView(vitallistlayout);
				
				}
				
				
				LinearLayout _layoutLabRecords = (LinearLayout) findViewById(R.id.home_lab_details);

				// The lab section's visibility depends on the lab request names, not on the lab
				// result lists.
				if (lab_req_GPL_Name.size()==0) {
					_layoutLabRecords.setVisibility(View.GONE);
				}
				
				
				LinearLayout lab_layout = (LinearLayout) findViewById(R.id.lab_layout);
				lab_layout.removeAllViews();
				// Holds the id of the previous request that produced a row; a request whose id
				// equals it is skipped, so only adjacent duplicates collapse. For example, ids 7,
				// 7, 9 give rows for entries 0 and 2, while 7, 9, 7 give three rows.
				String sPLRM_ProcedureRequestID_FK="";
				System.out.println("PatientLabReqData:"+lab_req_GPL_Name.size());
				for (int i = 0; i < lab_req_GPL_Name.size(); i++) {
					if (!sPLRM_ProcedureRequestID_FK.equals(lab_req_PPRM_ID_PK.get(i))) {
						View lablistlayout=getLayoutInflater().inflate(R.layout.emr_lab_inflate, lab_layout, false);
						TextView emr_lab_test = ((TextView)lablistlayout.findViewById(R.id.emr_lab_test));
					    TextView emr_lab_test_date = ((TextView)lablistlayout.findViewById(R.id.emr_lab_test_date));
					    
					    emr_lab_test.setText(lab_req_GPL_Name.get(i));
					    // The view named for a date receives the request's comments.
					    emr_lab_test_date.setText(lab_req_PPRM_Comments.get(i));
				
					    // j is declared outside the loop so that its final value, the total number
					    // of result parameters, can still be read by the empty check after the
					    // image loop.
					    int j;
					    for (j = 0; j < PLRM_Parameter.size(); j++) {
					    	
					
					    System.out.println("adding LARECORD 3ab "+PLRM_ProcedureRequestID_FK.size()+","+PLRM_Parameter.size() );
						// A result belongs to this request when its request key equals the request
						// id; each match adds one text line, "parameter value unit", such as "Hb
						// 13.5 g/dL".
						if(lab_req_PPRM_ID_PK.get(i).equals(PLRM_ProcedureRequestID_FK.get(j)))
						{
							
						 TextView _textLabRecords = new TextView(getApplicationContext());
							_textLabRecords
									.setText(PLRM_Parameter.get(j)
											+ " " + PLRM_ResultValue.get(j)
											+ " " + PLRM_ResultUnitText.get(j));
							_textLabRecords.setTextSize(12f);
							// The container is looked up and set to vertical on every match; the
							// repetition has no further effect.
							LinearLayout _layoutlinearLabRecords = (LinearLayout) lablistlayout
									.findViewById(R.id.labRecord_textviews);

							_layoutlinearLabRecords.setOrientation(LinearLayout.VERTICAL);
							_layoutlinearLabRecords.addView(_textLabRecords);
							
						}
					    
							
				
					}
					    
					    
					    
					    // Records this request's id so the next entry with the same id is skipped
					    // by the check above.
					    sPLRM_ProcedureRequestID_FK=lab_req_PPRM_ID_PK.get(i);
					    
					    
					    int len1=lab_PPRID_ImagePath.size();
					    System.out.println("adding lab_PPRID_ImagePath 3ab "+len1);
					    
					   
					     LinearLayout lytresultImage= (LinearLayout)lablistlayout.findViewById(R.id.lab_resultimage_lyt);
						
					    int k;
					    // k is kept after this loop as well, and it ends equal to len1.
					    for(k=0;k<len1;k++){
					    	 String s_PRRM_ProcedureRequestID_FK = lab_image_PPRM_ID_PK.get(k);
							    String s_sPRRM_ProcedureRequestID_FK = lab_req_PPRM_ID_PK.get(i);
							    System.out.println("populate lab image 2:"+k +"  :: "+s_PRRM_ProcedureRequestID_FK+" "+s_sPRRM_ProcedureRequestID_FK);
					    	// An image is attached to this row only when its request key matches
					    	// this request's id.
					    	if (s_sPRRM_ProcedureRequestID_FK.equals(s_PRRM_ProcedureRequestID_FK) )
							{
					    		try{
								String imgURL=lab_PPRID_ImagePath.get(k);
					    	
					    		
								System.out.println("populate lab image 3:"+k +" "+imgURL);
								 // The thumbnail is 150 by 150 pixels, because LayoutParams takes
								 // raw pixels, with a 10 pixel left margin.
								 LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(150,150);
								 
								 
								 lpImage.setMargins(10, 0, 0, 0);
			                     ImageView _oResultImage = new ImageView(getApplicationContext());
			                     // The id is the image's index in the whole image list, not its
			                     // position within this row.
			                     _oResultImage.setId(k);
			                     _oResultImage.setLayoutParams(lpImage);
			                     
			                     UrlImageViewHelper.setUrlDrawable(_oResultImage, imgURL);
			                     
			                    _oResultImage.setAdjustViewBounds(true);
			                    _oResultImage.setScaleType(ImageView.ScaleType.FIT_XY);
			                    
			                    // The URL stored as the tag is what the click handler reads back,
			                    // so each thumbnail opens its own image full screen.
			                    _oResultImage.setTag(imgURL);
			                    _oResultImage.setOnClickListener(new View.OnClickListener() {
			                        public void onClick(View v) {
			                        	Intent fullScreenIntent=new Intent(v.getContext(),FullImageActivity.class);
										fullScreenIntent.putExtra("url", v.getTag().toString());
										startActivity(fullScreenIntent);
									
			                            
			                        }
			                    });
			                    
			                   lytresultImage.addView(_oResultImage, lpImage);
			                  
					    		}catch (Exception e) {
									// An error while building one thumbnail is caught so the loop
									// moves on to the next image; the posted runnable does
									// nothing.
									runOnUiThread(new Runnable() {
										public void run() {
										}
									});
								}
							}
					    }
					    
					    
					    // Neither result values nor result images exist
					    if(j==0 && k==0){
					    	
					    
						 // After the loops, j equals PLRM_Parameter.size() and k equals len1, so
						 // this line runs only when the reply has no lab result parameters and no
						 // lab images at all. With 3 parameters that all belong to other requests,
						 // j is 3 and no message is added.
						 TextView _textLabRecords = new TextView(getApplicationContext());
							_textLabRecords
									.setText("No result entered or uploaded for this test");
							_textLabRecords.setTextSize(12f);
							LinearLayout _layoutlinearLabRecords = (LinearLayout) lablistlayout
									.findViewById(R.id.labRecord_textviews);

							_layoutlinearLabRecords.setOrientation(LinearLayout.VERTICAL);
							_layoutlinearLabRecords.addView(_textLabRecords);
							
					    }
					    
					    
					    
					    
					    // The row is added only after all of its result lines and thumbnails have
					    // been attached.
					    lab_layout.addView(lablistlayout);
					}
				}
				
				
				LinearLayout _layoutDocs = (LinearLayout) findViewById(R.id.home_docs_details);

				// The documents section is hidden when no document IDs came back.
				if (DD_ID_PK.size()==0) {
					_layoutDocs.setVisibility(View.GONE);
				}
				
				
				LinearLayout docs_layout = (LinearLayout) findViewById(R.id.docs_layout);
				docs_layout.removeAllViews();
				// One document row per DD_ID_PK, each showing the title, description and formatted
				// date at the same index.
				for (int i = 0; i < DD_ID_PK.size(); i++) {
					View doclistlayout=getLayoutInflater().inflate(R.layout.emr_doc_inflate, docs_layout, false);
					TextView emr_doc_title = ((TextView)doclistlayout.findViewById(R.id.emr_doc_title));		
				    TextView emr_doc_description = ((TextView)doclistlayout.findViewById(R.id.emr_doc_description));
				    TextView emr_doc_date = ((TextView)doclistlayout.findViewById(R.id.emr_doc_date));
				    
				    emr_doc_title.setText(DD_Title.get(i));
				    emr_doc_description.setText(DD_Description.get(i));
				    emr_doc_date.setText(DD_DateFormat.get(i));
				    
				    LinearLayout  doc_image_lyt= (LinearLayout)doclistlayout.findViewById(R.id.doc_image_lyt);
					
				    for (int k = 0; k < DID_Url.size(); k++) {
				    	String s_DID_Document_FK = DID_Document_FK.get(k);
					    String s_sDID_Document_FK = DD_ID_PK.get(i);
				    	
				    	// A document image goes into this row when its DID_Document_FK equals the
				    	// row's DD_ID_PK; thumbnails are sized, tagged and made clickable the same
				    	// way as the lab images.
				    	if (s_DID_Document_FK.equals(s_sDID_Document_FK) )
						{
				    		try{
							String imgURL=DID_Url.get(k);
							 LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(150,150);
							 
							
							 lpImage.setMargins(10, 0, 0, 0);
		                     ImageView _oResultImage = new ImageView(getApplicationContext());
		                     // As in the lab section, the id is the index in the whole document
		                     // image list.
		                     _oResultImage.setId(k);
		                     _oResultImage.setLayoutParams(lpImage);
		                     
		                     UrlImageViewHelper.setUrlDrawable(_oResultImage, imgURL);
		                     
		                    _oResultImage.setAdjustViewBounds(true);
		                    _oResultImage.setScaleType(ImageView.ScaleType.FIT_XY);
		                    
		                    _oResultImage.setTag(imgURL);
		                    _oResultImage.setOnClickListener(new View.OnClickListener() {
		                        public void onClick(View v) {
		                        	Intent fullScreenIntent=new Intent(v.getContext(),FullImageActivity.class);
									fullScreenIntent.putExtra("url", v.getTag().toString());
									startActivity(fullScreenIntent);
								
		                            
		                        }
		                    });
		                    
		                   doc_image_lyt.addView(_oResultImage, lpImage);
		                  
				    		}catch (Exception e) {
								runOnUiThread(new Runnable() {
									public void run() {
									}
								});
							}
						}
				    }
				    
				    docs_layout.addView(doclistlayout);
				    
				    }
				
				
				LinearLayout _layoutRadiology = (LinearLayout) findViewById(R.id.home_radiology_details);

				// The radiology section is hidden when there are no radiology names, which also
				// means the loop below adds no rows.
				if (_arrayRadiologyName.size()==0) {
					_layoutRadiology.setVisibility(View.GONE);
				}
				
				LinearLayout ris_layout = (LinearLayout) findViewById(R.id.ris_layout);
				ris_layout.removeAllViews();
				for (int i = 0; i < _arrayRadiologyName.size(); i++) {
					
					View rislistlayout=getLayoutInflater().inflate(R.layout.emr_ris_inflate, ris_layout, false);
					TextView emr_ris_test = ((TextView)rislistlayout.findViewById(R.id.emr_ris_test));
					TextView emr_ris_test_comments = ((TextView)rislistlayout.findViewById(R.id.emr_ris_test_comments));
				    TextView emr_ris_test_date = ((TextView)rislistlayout.findViewById(R.id.emr_ris_test_date));
				    
				    emr_ris_test.setText(_arrayRadiologyName.get(i));
				    emr_ris_test_date.setText(_arrayRadiologyDate.get(i));
				    // Radiology comments come from PPRM_Comments at the same index as the name, so
				    // that list has to be at least as long as the name list.
				    emr_ris_test_comments.setText(PPRM_Comments.get(i));
				    
				    
				    int len1=PPRID_ImagePath.size();
				    
				   
				     LinearLayout lytresultImage= (LinearLayout)rislistlayout.findViewById(R.id.ris_resultimage_lyt);
					
				    for(int k=0;k<len1;k++){
				    	String s_PRRM_ProcedureRequestID_FK = PRRM_ProcedureRequestID_FK.get(k);
					    String s_sPRRM_ProcedureRequestID_FK = sPRRM_ProcedureRequestID_FK.get(i);
				    	// A radiology image belongs to this row when its
				    	// PRRM_ProcedureRequestID_FK equals the row's request id from the
				    	// RISResult list.
				    	if (s_sPRRM_ProcedureRequestID_FK.equals(s_PRRM_ProcedureRequestID_FK) )
						{
				    		try{
							String imgURL=PPRID_ImagePath.get(k);
							 LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(150,150);
							 
							
							 lpImage.setMargins(10, 0, 0, 0);
		                     ImageView _oResultImage = new ImageView(getApplicationContext());
		                     _oResultImage.setId(k);
		                     _oResultImage.setLayoutParams(lpImage);
		                     
		                     UrlImageViewHelper.setUrlDrawable(_oResultImage, imgURL);
		                     
		                    _oResultImage.setAdjustViewBounds(true);
		                    _oResultImage.setScaleType(ImageView.ScaleType.FIT_XY);
		                    
		                    _oResultImage.setTag(imgURL);
		                    _oResultImage.setOnClickListener(new View.OnClickListener() {
		                        public void onClick(View v) {
		                        	Intent fullScreenIntent=new Intent(v.getContext(),FullImageActivity.class);
									fullScreenIntent.putExtra("url", v.getTag().toString());
									startActivity(fullScreenIntent);
								
		                            
		                        }
		                    });
		                    
		                   lytresultImage.addView(_oResultImage, lpImage);
		                  
				    		}catch (Exception e) {
								runOnUiThread(new Runnable() {
									public void run() {
									}
								});
							}
						}
				    }
				    
				    
				    ris_layout.addView(rislistlayout);
				
				}
				
				LinearLayout _layoutPrescritpion = (LinearLayout) findViewById(R.id.home_prescription_details);

				// The prescription section is hidden when no drug names came back.
				if (PNRM_DrugName.size()==0) {
					_layoutPrescritpion.setVisibility(View.GONE);
				}

				
				LinearLayout prescription_layout = (LinearLayout) findViewById(R.id.prescription_layout);
				prescription_layout.removeAllViews();
				// Each prescription row pairs drug name, dose, dose unit and frequency at the same
				// index.
				for (int i = 0; i < PNRM_DrugName.size(); i++) {
					
					View presclistlayout=getLayoutInflater().inflate(R.layout.emr_prescription_inflate, prescription_layout, false);
					TextView emr_pres_drug_name = ((TextView)presclistlayout.findViewById(R.id.emr_pres_drug_name));
				    TextView emr_pres_dose = ((TextView)presclistlayout.findViewById(R.id.emr_pres_dose));
				    TextView emr_pres_unit = ((TextView)presclistlayout.findViewById(R.id.emr_pres_unit));
				    TextView emr_pres_freq = ((TextView)presclistlayout.findViewById(R.id.emr_pres_freq));
				    
				    emr_pres_drug_name.setText(PNRM_DrugName.get(i));
				    emr_pres_dose.setText(PNRM_Dose.get(i));
				    emr_pres_unit.setText(PNRM_DoseUnit.get(i));
				    emr_pres_freq.setText(PNRM_Freq.get(i));
				    
				    prescription_layout.addView(presclistlayout);
				}
				
				
			
			} // Bdata

		} catch (Exception e) {
			// Network or parse errors leave the screen partly filled, and say so
			Utils.Exception(EMRDetailsViewActivity.this);
		}
		// This runs after both the normal path and the catch, so the spinner is closed even when
		// loading stops part way.
		_oProgressDialog_patientdetails.dismiss();
	}
	
	/**
	 * Scales the bitmap into a 50 by 50 ARGB_8888 bitmap clipped to a circle centred at (24.5,
	 * 24.5) with radius 25. clipPath must come before drawBitmap so only pixels inside the circle
	 * are painted. The whole source rectangle is stretched to 50 by 50 without keeping its aspect
	 * ratio, and the corners are left transparent.
	 */
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
	    int targetWidth = 50;
	    int targetHeight = 50;
	    Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,targetHeight,Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(targetBitmap);
	    Path path = new Path();
	    path.addCircle(((float) targetWidth - 1) / 2,((float) targetHeight - 1) / 2,(Math.min(((float) targetWidth), ((float) targetHeight)) / 2),Path.Direction.CCW);

	    canvas.clipPath(path);
	    Bitmap sourceBitmap = scaleBitmapImage;
	    canvas.drawBitmap(sourceBitmap,new Rect(0, 0, sourceBitmap.getWidth(),sourceBitmap.getHeight()),
	        new Rect(0, 0, targetWidth,targetHeight), null);
	    return targetBitmap;
	}
	
	/**
	 * Html.fromHtml drops tags and decodes entities: "<b>a &amp; b</b>" gives "a & b".
	 */
	public String stripHtml(String html) {
	    return Html.fromHtml(html).toString();
	    
	}
	
	//Overlay Menu caliing
		@Override
		public boolean onCreateOptionsMenu(Menu menu) 
		{
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			// Returning true makes the inflated menu visible.
			return true;
		}
		/**
		 * Parses data as XML and returns attrname from the last element named tagname, because
		 * each match overwrites the previous value: Responses elements with Id a and then Id b
		 * give b. It returns null when nothing matches or parsing fails (the stack trace is
		 * printed), and an empty string when the element lacks the attribute, as DOM getAttribute
		 * does.
		 */
		public String getID_PK(String data, String tagname, String attrname) {
			String _DataText = null;
			try {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(data));
				Document doc = dBuilder.parse(is);

				NodeList nodes = doc.getElementsByTagName(tagname);
				for (int i = 0, count = nodes.getLength(); i < count; i++) {
					Node node = nodes.item(i);
					Element e = (Element) node;
					_DataText = e.getAttribute(attrname);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return _DataText;
		}
		
		/**
		 * Network types 0 and 1 are the mobile and Wi-Fi constants. Connected or connecting on
		 * either one passes silently; otherwise a long toast appears if either reports
		 * DISCONNECTED. With mobile DISCONNECTED and Wi-Fi CONNECTED the first test passes and
		 * nothing is shown; if both are in some other state, such as SUSPENDED, no toast appears
		 * either.
		 */
		public void isInternetOn() {

			ConnectivityManager connec = (ConnectivityManager) getBaseContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (connec.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED
					|| connec.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTING
					|| connec.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTING
					|| connec.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {

			} else if (connec.getNetworkInfo(0).getState() == NetworkInfo.State.DISCONNECTED
					|| connec.getNetworkInfo(1).getState() == NetworkInfo.State.DISCONNECTED) {
				Toast.makeText(
						this,
						" Cannot connect to Acme Health please check your Internet connection",
						Toast.LENGTH_LONG).show();

			}
		}
		
		/**
		 * Encodes the bitmap as JPEG at quality 70 into memory and returns the bytes; JPEG has no
		 * alpha channel, so transparency is not kept.
		 */
		public byte[] getBytesFromBitmap(Bitmap bitmap) 
		{

			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);

			return stream.toByteArray();

		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
			// The two cases handled here return true; any other item returns whatever the
			// superclass decides.
			boolean result = true;
			switch (item.getItemId()) 
			{  
		    case R.id.menu_item_share:
		    	Share data = new Share();
				// The share payload uses flag 2 and this record's StateID as its id, so a null
				// StateID is passed on as a null id.
				data.setFlag(2);
				String hid="0";
				try {
					hid = _oStateID;
				} catch (Exception e) {
				}
				data.setID(hid);
				View v = findViewById(R.id.menu_item_share);
				// The share popup is anchored to the share item's own view in the action bar.
				com.alteto.blueline.utils.Utils.sharePopup(v,data,EMRDetailsViewActivity.this);
		    	break;


		    case android.R.id.home:
		        // Up always targets MainAppActivity. When shouldUpRecreateTask reports that this
		        // screen runs outside the app's task, a new task is started with that parent on
		        // its back stack; otherwise the screen just finishes and returns to whatever is
		        // beneath it.
		        Intent upIntent = new Intent(this, MainAppActivity.class);
		        if (NavUtils.shouldUpRecreateTask(this, upIntent)) 
			    {
			        // This activity is NOT part of this app's task, so create a new task
			        // when navigating up, with a synthesized back stack.
			        TaskStackBuilder.from(this)
			                // Add all of this activity's parents to the back stack
			                .addNextIntent(upIntent)
			                // Navigate up to the closest parent
			                .startActivities();

			        // Finishing after starting the synthesized stack removes this screen so it
			        // does not stay above the new parent.
			        finish();
			    } 
			    else 
			    {
			        // This activity is part of this app's task, so simply
			        // navigate up to the logical parent activity.
			        finish();
			    }
		        break;
		        
		    default:
				result = super.onOptionsItemSelected(item);
			}
			return result;
		}

		// Google Analytics
		@Override
		protected void onStart() {
			super.onStart();
			// This is paired with reportActivityStop in onStop, which marks the end of the same
			// visible span.
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}
		
		@Override
	    public boolean onPrepareOptionsMenu(Menu menu) 
	    {
			// Visibility of the share item is decided by Utils.showShareMenu for this class's
			// simple name and is checked again each time the menu is prepared.
			MenuItem menu_item_share = menu.findItem(R.id.menu_item_share); 
			if(com.alteto.blueline.utils.Utils.showShareMenu(this.getClass().getSimpleName()))
				menu_item_share.setVisible(true);
			else
				menu_item_share.setVisible(false);
			
	        return true;
	    }
}
