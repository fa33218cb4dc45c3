/*
 * Shows a pull-to-refresh list of doctors, backed by a local SQLite table that holds the last
 * search result. When the view is created the stored rows are loaded first, and a network search
 * runs only when none are found; pulling the list runs the search again. A search posts an XML
 * request, reads the reply into one list per field, joins those lists by index into DoctorProfile
 * objects, replaces the table's rows and refreshes the adapter. DoctorsList is the shared state:
 * both loaders clear and refill it, and the inner Adapter reads rows from it by position. Tapping
 * a row opens DoctorProfileViewActivity for a result, and a matching result reloads the list from
 * the table.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dexetra.pulltorefresh.CustomProgressBar;
import com.dexetra.pulltorefresh.PullToRefreshListView;
import com.alteto.blueline.objects.DoctorProfile;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.utils.DownloadImageTask;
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
import org.xml.sax.InputSource;

public class AppointmentSearchFragment extends Fragment{
	
	/**
	 * _oSoap holds the XML request that callSearch builds, and _oDecodedtext holds the service
	 * reply that the same call then parses.
	 */
	String _oAuthenticationKey,_oHodoID,_oSoap,_oPostURL,_oDecodedtext;
	
	/**
	 * Opened in onCreateView and opened again in callSearch. Every table read and write in this
	 * class goes through this handle, so it must be set before genSearchDcotrsfromTable or
	 * insertSearchDoctors runs.
	 */
	SQLiteDatabase db;

	ImageView _oMenu;
		
	ImageView _btnEdit, _btnHome, _btnOkSms, _btnOkEmail;

	ImageView _btnSMS, _btnEmail;

	/**
	 * Set in onCreateView before the adapter is attached, because Adapter.getView inflates each
	 * new row with it.
	 */
	LayoutInflater layoutInflater;
	
	int width , height;
	
	/**
	 * Problem is the request code used when a row opens a doctor profile, and onActivityResult
	 * compares against it to decide whether to reload the list.
	 */
	int Problem=18,Pres=19,TAKE_PHOTO=1;
	
	TextView Blood;
	
	int popupWidth, popupHeight;

	LinearLayout _oLinearlayout;

	String _oImage,_oTitle,_oFirstName,_oLastName,_oSex,_oAge,_oResponseID;

	ImageView _imgPatientimage;
	/**
	 * Created fresh on each row tap and dismissed by a runnable posted 5000 ms later.
	 */
	ProgressDialog _oProgressDialog_mainActivity;	
	
	String _strTitle,_strFirstName,_strLastName,_strDOB,_strSex,_strMobNo,_strMail,_strResPhone,_strOfficephone,_strOfficephoneExt,_strStreet,_strCity,_strDistrict,_strState,_strPincode,_strCountry;
	EditText FirstName;
	String countryID,districtID;

	 int  poss=0,curindex=0;
	
	/**
	 * callSearch calls doInBackground on this object directly and uses the string it returns, so
	 * the reply is available before callSearch goes on.
	 */
	ServiceCall asyncTask = new ServiceCall();

	
	
	/**
	 * Sent as the City attribute of the SearchDoctors request. As initialised, it is empty, so the
	 * request carries City=''.
	 */
	String City="";
	
	
	/**
	 * Kept after onCreateView returns so that the pull callbacks and the delayed runnables can
	 * still find the progress bar and the list.
	 */
	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		 rootView = inflater.inflate(R.layout.fragment_appointment_home,container, false);
		
		// The database must be open before genSearchDcotrsfromTable runs below, since that method
		// creates and reads the table through db.
		db = getActivity().openOrCreateDatabase(getString(R.string.db_name),  getActivity().MODE_PRIVATE, null);

		layoutInflater = LayoutInflater.from(getActivity());
		
		
		PullToRefreshListView listView=(PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView1);
		Adapter adapter=new Adapter();
		listView.setAdapter(adapter);
		// The screen width in pixels is handed to setPullToRefresh. It is held in a local
		// variable, so the width field keeps its default of zero.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		Log.d("Scroll","width: "+width);
		listView.setPullToRefresh(width,new PullToRefreshListView.PullToRefresh() {
			
			// A pull refresh passes flag 1, so callSearch also schedules the end of the refresh
			// animation.
			@Override
			public void onRefresh() {
				callSearch(1);	
			}
			
			@Override
			public void onPullStarted() {}
			
			// Each pull step is forwarded to the custom progress bar.
			@Override
			public void onPull(int progress) {
				((CustomProgressBar)rootView.findViewById(R.id.pb)).setProgress(progress);
			}
			
			// A cancelled pull puts the progress bar back to zero.
			@Override
			public void onCancel() {
				((CustomProgressBar)rootView.findViewById(R.id.pb)).setProgress(0);
			}
		});
		
		// The stored result is loaded first. This call also creates search_doctor if it is
		// missing, and callSearch needs that table to exist for its delete.
		genSearchDcotrsfromTable();

		// The network is used only when the table gave no rows. Flag 0 means no delayed stop is
		// scheduled, because no pull animation is running.
		if(DoctorsList!=null && DoctorsList.size()==0)
		{
			callSearch(0);
		}
		
			return rootView;
	}	
	
	//Lookup Values
	ArrayList<String> 	_arryDept_lookup=new ArrayList<String>(),	_arryDept_lookupID=new ArrayList<String>();

	//SearchDoctor
	ArrayList<String>
	EM_EmployeeID_PKArray=new ArrayList<String>(),
			PI_Image_URLArray=new ArrayList<String>(),
			TL_NameArray=new ArrayList<String>(),
			EM_FirstNameArray=new ArrayList<String>(),
			EM_MiddleNameArray=new ArrayList<String>(),
			EM_LastNameArray=new ArrayList<String>(),
			SL_Specialisation_NameArray=new ArrayList<String>(),
			DepartmentArray=new ArrayList<String>(),
			EMEx_AddressLineArray=new ArrayList<String>(),
			EMEx_StreetArray=new ArrayList<String>(),
			EMEx_CountryArray=new ArrayList<String>(),
			EMEx_StateArray=new ArrayList<String>(),
			EMEx_DistrictArray=new ArrayList<String>(),
			PostNameArray=new ArrayList<String>(),
			CityArray=new ArrayList<String>(),
			HL_Hodo_UserType_FKArray=new ArrayList<String>(),
			Hospital_NameArray=new ArrayList<String>(),
			EM_QualificationArray =new ArrayList<String>(),
			PPD_AboutMeArray=new ArrayList<String>(),
			Consultation_ChargeArray=new ArrayList<String>(),
			PSM_Hodo_Service_ChargeArray=new ArrayList<String>(),
			PPD_ExperienceArray=new ArrayList<String>(),
			PPD_Show_ExperienceArray=new ArrayList<String>(),
			PPD_Experience_TextArray=new ArrayList<String>(),
			PPD_EducationArray=new ArrayList<String>(),
			PPD_Show_EducationArray=new ArrayList<String>(),
			PPD_Awards_RecognitionsArray=new ArrayList<String>(),
			PPD_Show_Awards_RecognitionsArray=new ArrayList<String>(),
			PPD_Show_RegistrationsArray=new ArrayList<String>(),
			PPD_RegistrationsArray =new ArrayList<String>(),
			PPD_MembershipsArray=new ArrayList<String>(),
			PPD_Show_MembershipsArray=new ArrayList<String>(),
			PSM_Collect_Payment_OnlineArray=new ArrayList<String>(),
			PSM_NoReVisit_Charge_DaysArray=new ArrayList<String>(),
			PSM_AutoConfirmArray=new ArrayList<String>()
	;
	
	/**
	 * The rows the Adapter shows. Each loader clears this list and refills it, then the adapter is
	 * notified or first attached.
	 */
	ArrayList<DoctorProfile> DoctorsList=new ArrayList<DoctorProfile>();

	/**
	 * Department ID/text pairs built in callSearch. Entries are appended, and the list is never
	 * cleared here, so repeated searches add more pairs.
	 */
	ArrayList<XmlLookup> DeptArray=new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> MedicationUnitArray=new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> FrequencyArray=new ArrayList<XmlLookup>();
	
	//ProblemStatus
		ArrayList<String> _arryProblemStatus_lookup=new ArrayList<String>(),	_arryProblemStatus_lookupID=new ArrayList<String>();
	
	ArrayList<String> _arrayFrequency_lookup=new ArrayList<String>(),	_arrayFrequency_lookupID=new ArrayList<String>();
		
	ArrayList<String> _arrayMedicationUnit_lookup=new ArrayList<String>(),	_arrayMedicationUnit_lookupID=new ArrayList<String>();
	
	/**
	 * Parses strData as XML and returns the first space-separated token of strAttribute from the
	 * last element named strNode. It returns null when no such element exists or when parsing
	 * throws.
	 */
	public String getLookupDate(String strData, String strNode, String strAttribute) {

		String lookupDate = null;

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(strData));
			Document doc = dBuilder.parse(is);

			Node node;
			String val, Date = "";
			NodeList nodes = doc.getElementsByTagName(strNode);
			int nodeCount = nodes.getLength();
			// Each pass overwrites lookupDate, so only the last matching element in document order
			// counts.
			for (int i = 0; i < nodeCount; i++) {
				node = nodes.item(i);
				Element e = (Element) node;

				val = e.getAttribute(strAttribute);
				// A value of "ab cd" gives "ab". A missing attribute reads as "", and "".split("
				// ") yields [""], so the result is then "".
				Date = val.split(" ")[0];
				lookupDate = Date;
			}

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return lookupDate;

	}
	
	/**
	 * Fetches the doctor list from the service and rebuilds both DoctorsList and the search_doctor
	 * table from it. flag 1 means the call came from a pull refresh and the refresh animation must
	 * be ended afterwards.
	 */
	public void callSearch(int flag)
	{
		// The list is cleared before the request, so during the call, and after a failure, the
		// adapter sees only the rows added by this call.
		if(DoctorsList!=null)
		{
			DoctorsList.clear();
		}
		
		// Both values come from shared preferences. The authentication key is written into the
		// request twice below.
		_oAuthenticationKey=Utils.getSharedPeference(getActivity(), "AuthenticationKey");
		_oHodoID=Utils.getSharedPeference(getActivity(), "HODO_ID");
		
		_oSoap="<?xml version=\"1.0\"?>";
		// Values are concatenated into single-quoted attributes. The request asks for
		// SearchDoctors with an empty Department and the City field, plus a SearchDoctors lookup.
		_oSoap=_oSoap+"<Request  RequestID=\"500\" AuthenticationKey='"+_oAuthenticationKey+"'>";

		_oSoap=_oSoap+"<Params>";

		
		_oSoap=_oSoap+"<SearchDoctors Department ='' City='"+City+"'  />";
		
		_oSoap=_oSoap+"<Lookup Name = 'SearchDoctors' Key='"+_oAuthenticationKey+"' />";
		_oSoap=_oSoap+"</Params>";		
		_oSoap=_oSoap+"</Request>";
	
		//////////////////////webservice call
		if (_oSoap != "") {
			try {
				_oPostURL="https://clinic-api.example/webservices/index.php/emr/execute/";
				// The reply is returned directly. Every parse step below works on this one string.
				_oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);
				
				
				// One list is filled per DoctorList field. The build loop below reads all of them
				// with the same index i, so entry i of each list must belong to the same doctor.
				EM_EmployeeID_PKArray = Utils.getText(_oDecodedtext,"DoctorList","EM_EmployeeID_PK");
				PI_Image_URLArray = Utils.getText(_oDecodedtext,"DoctorList","PI_Image_URL");
				TL_NameArray = Utils.getText(_oDecodedtext,"DoctorList","TL_Name");
				EM_FirstNameArray = Utils.getText(_oDecodedtext,"DoctorList","EM_FirstName");
				EM_MiddleNameArray = Utils.getText(_oDecodedtext,"DoctorList","EM_MiddleName");
				EM_LastNameArray = Utils.getText(_oDecodedtext,"DoctorList","EM_LastName");
				SL_Specialisation_NameArray = Utils.getText(_oDecodedtext,"DoctorList","SL_Specialisation_Name");
				DepartmentArray = Utils.getText(_oDecodedtext,"DoctorList","Department");
				EMEx_AddressLineArray = Utils.getText(_oDecodedtext,"DoctorList","EMEx_AddressLine");
				EMEx_StreetArray = Utils.getText(_oDecodedtext,"DoctorList","EMEx_Street");
				EMEx_CountryArray = Utils.getText(_oDecodedtext,"DoctorList","EMEx_Country");
				EMEx_StateArray = Utils.getText(_oDecodedtext,"DoctorList","EMEx_State");
				EMEx_DistrictArray = Utils.getText(_oDecodedtext,"DoctorList","EMEx_District");
				PostNameArray = Utils.getText(_oDecodedtext,"DoctorList","PostName");
				CityArray = Utils.getText(_oDecodedtext,"DoctorList","City");
				HL_Hodo_UserType_FKArray = Utils.getText(_oDecodedtext,"DoctorList","HL_Hodo_UserType_FK");
				Hospital_NameArray = Utils.getText(_oDecodedtext,"DoctorList","Hospital_Name");
				EM_QualificationArray  = Utils.getText(_oDecodedtext,"DoctorList","EM_Qualification");
				PPD_AboutMeArray = Utils.getText(_oDecodedtext,"DoctorList","PPD_AboutMe");
				Consultation_ChargeArray = Utils.getText(_oDecodedtext,"DoctorList","Consultation_Charge");
				PSM_Hodo_Service_ChargeArray = Utils.getText(_oDecodedtext,"DoctorList","PSM_Hodo_Service_Charge");
				PPD_ExperienceArray = Utils.getText(_oDecodedtext,"DoctorList","PPD_Experience");
				PPD_Show_ExperienceArray = Utils.getText(_oDecodedtext,"DoctorList","PPD_Show_Experience");
				PPD_Experience_TextArray = Utils.getText(_oDecodedtext,"DoctorList","PPD_Experience_Text");
				PPD_EducationArray = Utils.getText(_oDecodedtext,"DoctorList","PPD_Education");
				PPD_Show_EducationArray = Utils.getText(_oDecodedtext,"DoctorList","PPD_Show_Education");
				PPD_Awards_RecognitionsArray = Utils.getText(_oDecodedtext,"DoctorList","PPD_Awards_Recognitions");
				PPD_Show_RegistrationsArray = Utils.getText(_oDecodedtext,"DoctorList","PPD_Show_Registrations");
				PPD_RegistrationsArray = Utils.getText(_oDecodedtext,"DoctorList","PPD_Registrations");
				PPD_MembershipsArray = Utils.getText(_oDecodedtext,"DoctorList","PPD_Memberships");
				PPD_Show_MembershipsArray = Utils.getText(_oDecodedtext,"DoctorList","PPD_Show_Memberships");
				PSM_Collect_Payment_OnlineArray = Utils.getText(_oDecodedtext,"DoctorList","PSM_Collect_Payment_Online");
				PSM_NoReVisit_Charge_DaysArray = Utils.getText(_oDecodedtext,"DoctorList","PSM_NoReVisit_Charge_Days");
				PSM_AutoConfirmArray = Utils.getText(_oDecodedtext,"DoctorList","PSM_AutoConfirm");
				
	            //Lookup Values
				_arryDept_lookup = Utils.getLOOKUPDATA(_oDecodedtext,"Department","Item","Text");
				// Text and ID use the same node path, so index i in each list describes the same
				// department.
				_arryDept_lookupID = Utils.getLOOKUPDATA(_oDecodedtext,"Department","Item","ID");
				
				// Reassigns db. insertSearchDoctors, called in the loop below, writes through this
				// handle.
				db = getActivity().openOrCreateDatabase(getString(R.string.db_name),  getActivity().MODE_PRIVATE, null);

				// Old rows are deleted first, so the table ends up holding only this reply. This
				// relies on genSearchDcotrsfromTable having created the table.
				db.execSQL("delete from search_doctor");
				
				// The loop runs over the ID list length. If there are more IDs than texts, get(i)
				// throws and control jumps to the catch below before any doctor is built.
				for (int i = 0; i < _arryDept_lookupID.size(); i++) 
				{		
					 XmlLookup  value=new XmlLookup();
					 value.setId(_arryDept_lookupID.get(i));
					 value.setText(_arryDept_lookup.get(i));
					 DeptArray.add(value);
				}
				
				// The loop runs over the employee ID count, and every other list is read at i.
				// With 3 IDs but only 2 first names, i = 2 throws IndexOutOfBoundsException,
				// leaving 2 doctors in the table and in the list.
				for (int i = 0; i < EM_EmployeeID_PKArray.size(); i++) 
				{		
					DoctorProfile  value=new DoctorProfile();

				value.setEM_EmployeeID_PK(EM_EmployeeID_PKArray.get(i));

				value.setPI_Image_URL(PI_Image_URLArray.get(i));
				value.setTL_Name(TL_NameArray.get(i));
				value.setEM_FirstName(EM_FirstNameArray.get(i));

				value.setEM_MiddleName(EM_MiddleNameArray.get(i));
				value.setEM_LastName(EM_LastNameArray.get(i));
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
				
				value.setEM_Qualification(EM_QualificationArray .get(i));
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
				value.setPPD_Registrations(PPD_RegistrationsArray .get(i));
				
				value.setPPD_Memberships(PPD_MembershipsArray.get(i));
				value.setPPD_Show_Memberships(PPD_Show_MembershipsArray.get(i));
				value.setPSM_Collect_Payment_Online(PSM_Collect_Payment_OnlineArray.get(i));
				value.setPSM_NoReVisit_Charge_Days(PSM_NoReVisit_Charge_DaysArray.get(i));
				
				value.setPSM_AutoConfirm(PSM_AutoConfirmArray.get(i));
			
				// Each doctor is written to the table before it is added to the list. If an insert
				// throws, that doctor is in neither place, but the earlier doctors remain in both.
				insertSearchDoctors(value);
				
				DoctorsList.add(value);

				}
			} catch (Exception e) {
				// Any failure while calling, parsing or storing ends up here. The adapter is still
				// notified on the next line, so it shows whatever was added before the failure.
				Utils.Exception(getActivity().getApplicationContext());
			}
			((BaseAdapter) ((ListView) rootView.findViewById(R.id.pullToRefreshListView1)).getAdapter()).notifyDataSetChanged();
			// Only a pull refresh has a running animation to stop.
			if(flag==1)
			{


				Handler handler = new Handler();
				// The stop is posted 5000 ms ahead on the handler of the current thread. The list
				// has already been refreshed by then, so the wait only delays the end of the
				// animation.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						((CustomProgressBar)rootView.findViewById(R.id.pb)).stopLoading();
						((PullToRefreshListView)rootView.findViewById(R.id.pullToRefreshListView1)).setRefreshDone();
					}
				}, 5000);
			}
		}
	
	
	}
	/**
	 * Inserts one row into search_doctor. The column list, the placeholders and the Object array
	 * are matched by position, so adding a column means adding its name, a placeholder and its
	 * getter at the same place in all three.
	 */
	public void insertSearchDoctors(DoctorProfile value) {

		String createQuery = "insert into search_doctor(EM_EmployeeID_PK,PI_Image_URL,TL_Name,EM_FirstName,EM_MiddleName,EM_LastName," +
		  		" SL_Specialisation_Name,Department,EMEx_AddressLine,EMEx_Street,EMEx_Country,EMEx_State,EMEx_District," +
		  		"PostName,City,HL_Hodo_UserType_FK,Hospital_Name,EM_Qualification,PPD_AboutMe,Consultation_Charge,PSM_Hodo_Service_Charge," +
		  		"PPD_Show_Experience,PPD_Experience,PPD_Experience_Text,PPD_Show_Education,PPD_Education,PPD_Awards_Recognitions," +
		  		"PPD_Show_Registrations,PPD_Registrations,PPD_Memberships,PPD_Show_Memberships,PSM_Collect_Payment_Online," +
		  		"PSM_NoReVisit_Charge_Days,PSM_AutoConfirm) " +
		  		"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Values are passed as bind arguments rather than joined into the SQL, so quotes inside
		// names or texts don't change the statement.
		db.execSQL(createQuery, new Object[] {
				value.getEM_EmployeeID_PK(), value.getPI_Image_URL(), value.getTL_Name(), value.getEM_FirstName(),
				value.getEM_MiddleName(), value.getEM_LastName(), value.getSL_Specialisation_Name(), value.getDepartment(),
				value.getEMEx_AddressLine(),
				value.getEMEx_Street(), value.getEMEx_Country(), value.getEMEx_State(),
				value.getEMEx_District(), value.getPostName(),
				value.getCity(), value.getHL_Hodo_UserType_FK(), value.getHospital_Name(),
				value.getEM_Qualification (), value.getPPD_AboutMe(),
				value.getConsultation_Charge(), value.getPSM_Hodo_Service_Charge(),
				value.getPPD_Show_Experience(),
				value.getPPD_Experience(), value.getPPD_Experience_Text(),
				value.getPPD_Show_Education(),
				value.getPPD_Education(), value.getPPD_Awards_Recognitions(),
				value.getPPD_Show_Registrations(), value.getPPD_Registrations (),
				value.getPPD_Memberships(), value.getPPD_Show_Memberships(),
				value.getPSM_Collect_Payment_Online(), value.getPSM_NoReVisit_Charge_Days(), value.getPSM_AutoConfirm() });
	}
	
	/**
	 * Shows a cancelable alert with a title and a message and no buttons.
	 */
	public void showMessage(String Title,String message)
	{
		  AlertDialog.Builder  popup=new AlertDialog.Builder(getActivity());
		  popup.setCancelable(true);
		  popup.setTitle(Title);
		  popup.setMessage(message);
		  
		  popup.show();
	}
	
	/**
	 * Creates search_doctor if it is missing, then replaces DoctorsList with every row in the
	 * table, in the order SQLite returns them. It doesn't notify the adapter, so callers outside
	 * onCreateView must do that themselves for the screen to change.
	 */
	public void genSearchDcotrsfromTable() {
		
		if(DoctorsList!=null)
		{
			DoctorsList.clear();
		}
		Cursor c ;

		// IF NOT EXISTS makes this a no-op once the table exists, so the schema here only takes
		// effect on the first run.
		db.execSQL("CREATE TABLE IF NOT EXISTS search_doctor(EM_EmployeeID_PK bigint NULL,PI_Image_URL varchar(120) null," +
				"TL_Name varchar(60) null,EM_FirstName varchar(60) null,EM_MiddleName varchar(60) null," +
				"EM_LastName varchar(60) null ," +
				"SL_Specialisation_Name varchar(60) null,Department varchar(60) null,EMEx_AddressLine varchar(60) null," +
				"EMEx_Street varchar(60) null,EMEx_Country varchar(60) null,EMEx_State varchar(60) null,EMEx_District varchar(60) null," +
				"PostName varchar(60) null,City varchar(60) null,HL_Hodo_UserType_FK varchar(4) null,Hospital_Name varchar(60) null,EM_Qualification text null," +
				"PPD_AboutMe textnull,Consultation_Charge varchar(20) null,PSM_Hodo_Service_Charge varchar(20) null," +
				"PPD_Show_Experience varchar(4) null,PPD_Experience text null,PPD_Experience_Text text null," +
				"PPD_Show_Education varchar(4) null,PPD_Education text null,PPD_Awards_Recognitions text null," +
				"PPD_Show_Registrations varchar(4),PPD_Registrations text null,PPD_Memberships text null," +
				"PPD_Show_Memberships varchar(4),PSM_Collect_Payment_Online varchar(4),PSM_NoReVisit_Charge_Days varchar(4)," +
				"PSM_AutoConfirm varchar(4) null)");
		String selectQuery = "select * from search_doctor";
		c = db.rawQuery(selectQuery, null);
		// With an empty table, DoctorsList stays empty, which makes onCreateView start a network
		// search.
		if (c.getCount() != 0){

			while (c.moveToNext()){
				
				DoctorProfile detail = new DoctorProfile();

				
				// Columns are found by name, so their order in the table doesn't matter. The
				// bigint ID is read back as its text form.
				detail.setEM_EmployeeID_PK(c.getString(c.getColumnIndex("EM_EmployeeID_PK")));
				
				detail.setEM_EmployeeID_PK(c.getString(c.getColumnIndex("EM_EmployeeID_PK")));
				detail.setPI_Image_URL(c.getString(c.getColumnIndex("PI_Image_URL")));
				detail.setTL_Name(c.getString(c.getColumnIndex("TL_Name")));
				detail.setEM_FirstName(c.getString(c.getColumnIndex("EM_FirstName")));
				detail.setEM_MiddleName(c.getString(c.getColumnIndex("EM_MiddleName")));
				detail.setEM_LastName(c.getString(c.getColumnIndex("EM_LastName")));
				detail.setSL_Specialisation_Name(c.getString(c.getColumnIndex("SL_Specialisation_Name")));
				detail.setDepartment(c.getString(c.getColumnIndex("Department")));
				detail.setEMEx_AddressLine(c.getString(c.getColumnIndex("EMEx_AddressLine")));
				detail.setEMEx_Street(c.getString(c.getColumnIndex("EMEx_Street")));
				detail.setEMEx_Country(c.getString(c.getColumnIndex("EMEx_Country")));
				detail.setEMEx_State(c.getString(c.getColumnIndex("EMEx_State")));
				detail.setEMEx_District(c.getString(c.getColumnIndex("EMEx_District")));
				detail.setPostName(c.getString(c.getColumnIndex("PostName")));
				detail.setCity(c.getString(c.getColumnIndex("City")));
				detail.setHL_Hodo_UserType_FK(c.getString(c.getColumnIndex("HL_Hodo_UserType_FK")));
				detail.setHospital_Name(c.getString(c.getColumnIndex("Hospital_Name")));
				detail.setEM_Qualification(c.getString(c.getColumnIndex("EM_Qualification")));
				detail.setPPD_AboutMe(c.getString(c.getColumnIndex("PPD_AboutMe")));
				detail.setConsultation_Charge(c.getString(c.getColumnIndex("Consultation_Charge")));
				detail.setPSM_Hodo_Service_Charge(c.getString(c.getColumnIndex("PSM_Hodo_Service_Charge")));
				detail.setPPD_Show_Experience(c.getString(c.getColumnIndex("PPD_Show_Experience")));
				detail.setPPD_Experience(c.getString(c.getColumnIndex("PPD_Experience")));
				detail.setPPD_Experience_Text(c.getString(c.getColumnIndex("PPD_Experience_Text")));
				detail.setPPD_Show_Education(c.getString(c.getColumnIndex("PPD_Show_Education")));
				detail.setPPD_Education(c.getString(c.getColumnIndex("PPD_Education")));
				detail.setPPD_Awards_Recognitions(c.getString(c.getColumnIndex("PPD_Awards_Recognitions")));
				detail.setPPD_Show_Registrations(c.getString(c.getColumnIndex("PPD_Show_Registrations")));
				detail.setPPD_Registrations(c.getString(c.getColumnIndex("PPD_Registrations")));
				detail.setPPD_Memberships(c.getString(c.getColumnIndex("PPD_Memberships")));
				detail.setPPD_Show_Memberships(c.getString(c.getColumnIndex("PPD_Show_Memberships")));
				detail.setPSM_Collect_Payment_Online(c.getString(c.getColumnIndex("PSM_Collect_Payment_Online")));
				detail.setPSM_NoReVisit_Charge_Days(c.getString(c.getColumnIndex("PSM_NoReVisit_Charge_Days")));
				detail.setPSM_AutoConfirm(c.getString(c.getColumnIndex("PSM_AutoConfirm")));
				
				DoctorsList.add(detail);
			}
		}
	}
	Uri selectedImage;
	String encodedimg;
	int FROM_GALLERY;
	int PIC_CROP;
	
	/**
	 * Reloads from the table when a profile opened with request code Problem comes back with
	 * RESULT_OK and carries a ProblemsList extra.
	 */
	@Override
	public  void onActivityResult(int requestCode, int resultCode, final Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity=getActivity();
		if (resultCode == activity.RESULT_OK) {

			
					// Other request codes and results that aren't OK leave the list as it is.
					if (requestCode==Problem) {
						if (data.getSerializableExtra("ProblemsList")!=null) {
							genSearchDcotrsfromTable();
						}
					}
					
		}
	}

	/**
	 * Binds DoctorsList to the rows of the pull-to-refresh list and opens a profile when a row is
	 * tapped.
	 */
	class Adapter extends BaseAdapter
	{
		

		@Override
		public int getCount() {
			// The row count follows DoctorsList, which is why both loaders must notify the adapter
			// after refilling it.
			return DoctorsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position. Rows read DoctorsList directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row ID.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A recycled row is reused as it is, so every field below must be set on each call, or
			// it keeps the previous doctor's values.
			if(convertView == null)
			{ 
				convertView = layoutInflater.inflate(R.layout.searchdoctor_inflate, null, false);
			}

			TextView name=(TextView) convertView.findViewById(R.id.doctor_name);
			TextView qualification=(TextView) convertView.findViewById(R.id.qualification);
			TextView place=(TextView) convertView.findViewById(R.id.place);
			ImageView dr_profile_img=(ImageView) convertView.findViewById(R.id.dr_profile_img);
	
			DoctorProfile det=DoctorsList.get(position);
			
			try
			{
				// A null URL throws here. The empty catch then skips only the image step, and the
				// text fields below are still set.
				if (!det.getPI_Image_URL().equals("")) {
							
					// 72 dp is turned into pixels by the screen density, so a density of 2.0 gives
					// a 144 × 144 px image.
					int wdpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
					int htpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
					
					// The image loads in the background and is set into this ImageView later. With
					// recycling, that may happen after the row already shows another doctor.
					new DownloadImageTask(dr_profile_img).execute(det.getPI_Image_URL());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(wdpx,htpx);
					dr_profile_img.setLayoutParams(layoutParams);
					
				}
				else
					// a recycled row drops the photo of the doctor it showed before
					dr_profile_img.setImageDrawable(null);
			}
			catch(Exception e)
			{	
				
			}
					
	
			name.setText(det.getEM_FirstName());
			qualification.setText(det.getEM_Qualification());
			place.setText(det.getEMEx_AddressLine());
			// The position is stored on the view, so the click handler finds the doctor the row
			// shows now, not the one it was first inflated for.
			convertView.setTag(position);

            convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					

					// A non-cancelable spinner covers the screen while the profile activity
					// starts.
					_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
					_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
					_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					_oProgressDialog_mainActivity.setCancelable(false);
					_oProgressDialog_mainActivity.show();
					
					// The tag set during binding is turned back into an index into DoctorsList.
					DoctorProfile det=DoctorsList.get(Integer.parseInt(v.getTag().toString()));

					Intent i=new Intent(getActivity(),DoctorProfileViewActivity.class);
					// The whole DoctorProfile travels as an extra under the key SearchDoctorDet.
					i.putExtra("SearchDoctorDet", det); 
					// Request code Problem routes the result to the reload branch in
					// onActivityResult.
					startActivityForResult(i, Problem);
					Handler handler = new Handler();
					// The spinner is removed after a fixed 5000 ms, whether or not the activity
					// has appeared.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							_oProgressDialog_mainActivity.dismiss();
						}
					}, 5000);
				}
			});
			
			return convertView;
		}
		
		

	}
	
	/**
	 * Parses strData and returns strAttribute from every element named strNode, in document order.
	 * A missing attribute adds "", and a parse failure returns an empty list.
	 */
	public ArrayList<String> getData(String strData, String strNode, String strAttribute) {

		ArrayList<String> value = new ArrayList<String>();

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(strData));
			Document doc = dBuilder.parse(is);

			Node node;
			String val = "";
			NodeList nodes = doc.getElementsByTagName(strNode);
			int nodeCount = nodes.getLength();
			for (int i = 0; i < nodeCount; i++) {
				node = nodes.item(i);
				Element e = (Element) node;

				val = e.getAttribute(strAttribute);
				value.add(val);

			}

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return value;

	}
	
	/**
	 * Works like getData, but keeps only the first space-separated token of each value, so "ab cd"
	 * adds "ab".
	 */
	public ArrayList<String> getDate(String strData, String strNode, String strAttribute) {

		ArrayList<String> value = new ArrayList<String>();

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(strData));
			Document doc = dBuilder.parse(is);

			Node node;
			String val, Date = "";
			NodeList nodes = doc.getElementsByTagName(strNode);
			int nodeCount = nodes.getLength();
			for (int i = 0; i < nodeCount; i++) {
				node = nodes.item(i);
				Element e = (Element) node;

				val = e.getAttribute(strAttribute);
				Date = val.split(" ")[0];
				
				value.add(Date);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return value;

	}
	/**
	 * Ends the loading animation and marks the refresh done, like the runnable posted in
	 * callSearch. This one looks up the list by R.id.pullToRefreshListView.
	 */
	public void stopLoading(View view) {
		Log.d(MainAppActivity.class.getName(), "Stop Loading");
		
		((CustomProgressBar)rootView.findViewById(R.id.pb)).stopLoading();
		
		((PullToRefreshListView)rootView.findViewById(R.id.pullToRefreshListView)).setRefreshDone();
	}

}
