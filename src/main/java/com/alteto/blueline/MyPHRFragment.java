/*
 * Shows a patient's problem list. onCreateView posts an XML request built from the stored
 * authentication key and card number, then reads the attributes of each Problem element and three
 * lookup groups from the reply. It saves the problems in a local SQLite table, which it clears
 * first, and draws one row per problem through populateProblemListLayout. ProblemsList and the
 * lookup lists are the shared state that rows, buttons and intents index or pass on. When
 * MyPHRActivity returns OK with a list, genProblemsfromTable rebuilds ProblemsList from the table
 * and redraws the rows.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.blueline.objects.Problems;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;
import com.software.shell.fab.ActionButton;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MyPHRFragment extends Fragment{
	String _oAuthenticationKey;
	String _oHodoID;
	String _oTitle , _oFirstName ,_oLastName ,_oSex ,_oAge ,_oImage;
	String _oSoap;			
	String _oDecodedtext ;
	ImageView _btnEmail , _btnEdit ,_btnHome , _btnOkEmail , _btnOkSms , _btnSMS ,_oMenu,_imgPatientimage ;			
	String _strFirstName , _strLastName ,_strTitle ,_strMobNo ,_strSex ,_strDOB, _strMail ,_strStreet ,_strPincode ,_strCountry, _strState , _strDistrict ,_strCity , _strResPhone ,_strOfficephone ,_strOfficephoneExt ;
	String countryID , districtID;
	EditText FirstName;
	TextView Blood;
	/**
	 * Request code for MyPHRActivity launches; onActivityResult reacts only to this code.
	 */
	int Problem = 18 ;
	/**
	 * Request code for PrescriptionActivity and DocActivity launches; onActivityResult takes no
	 * action for it.
	 */
	int Pres = 19 ;
	int PIC_CROP;
	int TAKE_PHOTO = 1;
	int FROM_GALLERY;
	int poss = 0 ;
	int curindex = 0 ;
	String _oPostURL ,_oResponseID;	
	ProgressDialog _oProgressDialog_mainActivity;
	View  rootView;
	LinearLayout _oLinearlayout;
	ServiceCall asyncTask = new ServiceCall();
	SQLiteDatabase db;
	/**
	 * Parallel lists filled from the reply, one entry per Problem element; position i in each list
	 * describes the same problem, so they must stay the same length and order.
	 */
	ArrayList<String> oArrayProblemStatusID = new ArrayList<String>() ;
	ArrayList<String> oArrayProblemStatusText = new ArrayList<String>() ;
	ArrayList<String> oArrayProblemID = new ArrayList<String>() ;
	ArrayList<String> oArrayPatientStateID = new ArrayList<String>() ;
	ArrayList<String> oArrayProblemName = new ArrayList<String>() ;
	ArrayList<String> oArrayProblemDate = new ArrayList<String>() ;
	ArrayList<String> oArrayPhysicianName = new ArrayList<String>() ;
	ArrayList<String> _arrayIs_Editable = new ArrayList<String>() ;
	ArrayList<String> oArraySprProblemStatus= new ArrayList<String>() ;
	ArrayList<String> oArraySprProblemStatusID= new ArrayList<String>() ;
	ArrayList<String> oArraySprProblemPhysician= new ArrayList<String>();
	ArrayList<String> oArraySprProblemPhysicianID= new ArrayList<String>() ;
	
	Uri selectedImage ;
	int width ;
	int height ;
	int popupWidth ;
	int popupHeight ;

	/**
	 * Rows, click handlers and outgoing intents all read this list by position, so its order must
	 * match the order of the views built from it.
	 */
	ArrayList<Problems> ProblemsList = new ArrayList<Problems>();
	ArrayList<XmlLookup> ProblemStatusArray = new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> MedicationUnitArray = new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> FrequencyArray = new ArrayList<XmlLookup>();
	/**
	 * Text and ID lookup lists come in pairs whose positions match; onCreateView zips each pair
	 * into an XmlLookup list.
	 */
	ArrayList<String> _arryProblemStatus_lookup = new ArrayList<String>();
	ArrayList<String> _arryProblemStatus_lookupID = new ArrayList<String>();
	ArrayList<String> _arrayFrequency_lookup = new ArrayList<String>();
	ArrayList<String> _arrayFrequency_lookupID = new ArrayList<String>();
	ArrayList<String> _arrayMedicationUnit_lookup = new ArrayList<String>();
	ArrayList<String> _arrayMedicationUnit_lookupID = new ArrayList<String>();
		
	String encodedimg;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		rootView = inflater.inflate(R.layout.fragment_my_phr,
				container, false);								
		
		// Both values come from shared preferences and go straight into the request attributes, so
		// they must be stored before this fragment is shown.
		_oAuthenticationKey = Utils.getSharedPeference(getActivity(),
				"AuthenticationKey");
		_oHodoID = Utils.getSharedPeference(getActivity(), "HODO_ID");
		_oSoap = "<?xml version=\"1.0\"?>";
		_oSoap += "<Request  RequestID=\"410\" AuthenticationKey='"
				+ _oAuthenticationKey + "'>";
		_oSoap += "<Params>";
		_oSoap += "<Problem CardNo ='" + _oHodoID + "'"+" "+" />";
		_oSoap += "<Lookup Name = 'MobileDesk' />";
		_oSoap += "</Params>";
		_oSoap += "</Request>";		
		
		if (_oSoap != "") {
			try {				
				_oPostURL = "https://hodo.example/webservices/index.php/emr/execute/";
				// The call returns the decoded reply text directly, so every parse below runs in
				// this same method on the same string.
				_oDecodedtext = asyncTask.doInBackground(_oSoap,_oPostURL);				
				oArrayPatientStateID = Utils.getText( _oDecodedtext,
						"Problem", "PPM_PatientStateID_FK");
				oArrayProblemID = Utils.getText(_oDecodedtext, "Problem",
						"PPM_ID_PK");
				oArrayProblemStatusID = Utils.getText(_oDecodedtext, "Problem",
						"PPM_ProblemStatus_FK");
				oArrayProblemStatusText = Utils.getText(_oDecodedtext, "Problem", "PPM_ProblemStatus");
				oArrayProblemName = Utils.getText(_oDecodedtext, "Problem",
						"PPM_DiagnosisName");
				oArrayProblemDate = Utils.getDate(_oDecodedtext, "Problem",
						"PPM_OnSetDate");
				oArrayPhysicianName = Utils.getText(_oDecodedtext, "Problem",
						"Physician_Name");
				// Uses the local getData rather than Utils, giving one string per Problem element,
				// or an empty string where the attribute is absent.
				_arrayIs_Editable = getData(_oDecodedtext, "Problem",
						"Is_Editable");
				
				_arryProblemStatus_lookup = Utils.getLOOKUPDATA(_oDecodedtext, "ProblemStatus", "Item", "Text");
				_arryProblemStatus_lookupID = Utils.getLOOKUPDATA(_oDecodedtext, "ProblemStatus", "Item", "ID");
				_arrayFrequency_lookup = Utils.getLOOKUPDATA(_oDecodedtext, "Frequency", "Item", "Text");
				_arrayFrequency_lookupID = Utils.getLOOKUPDATA(_oDecodedtext, "Frequency", "Item", "ID");
				_arrayMedicationUnit_lookup = Utils.getLOOKUPDATA(_oDecodedtext, "MedicationUnit", "Item", "Text");
				_arrayMedicationUnit_lookupID = Utils.getLOOKUPDATA(_oDecodedtext, "MedicationUnit", "Item", "ID");
				
				// The database is opened inside the try, so a failed request or parse skips both
				// the table refresh and populateProblemListLayout.
				db = getActivity().openOrCreateDatabase(getString(R.string.db_name), SQLiteDatabase.OPEN_READWRITE, null);
	        	db.execSQL("CREATE TABLE IF NOT EXISTS problems(PPM_ID_PK bigint NULL,PPM_PatientStateID_FK bigint NULL,PPM_DiagnosisName varchar(100) null,PPM_ProblemStatus_FK smallint null,PPM_OnSetDate varchar(20) null,Physician_Name varchar(60) null,HospitalName varchar(100) null,Is_Editable smallint null ,PPM_ProblemStatus_Text varchar(100) null )");
	        	// Clearing the table first means it holds only the problems from this latest
	        	// reply; genProblemsfromTable later treats it as the source of truth.
	        	db.execSQL("delete from problems");
	        	// Each loop reads the ID list at the same position as the text list, so an ID list
	        	// shorter than its text list throws and lands in the catch below.
	        	for(int i = 0 ; i < _arryProblemStatus_lookup.size() ; i++){
	        		XmlLookup value = new XmlLookup();	
	        		value.setId(_arryProblemStatus_lookupID.get(i));
	        		value.setText(_arryProblemStatus_lookup.get(i));
	        		ProblemStatusArray.add(value);
	        		
	        	}
	        	for(int i = 0 ; i< _arrayFrequency_lookup.size() ; i++){
	        		XmlLookup value = new XmlLookup();	
	        		value.setId(_arrayFrequency_lookupID.get(i));
	        		value.setText(_arrayFrequency_lookup.get(i));
	        		FrequencyArray.add(value);

	        	}
	        	for(int i = 0 ; i< _arrayMedicationUnit_lookup.size() ; i++){
	        		XmlLookup value = new XmlLookup();	
	        		value.setId(_arrayMedicationUnit_lookupID.get(i));
	        		value.setText(_arrayMedicationUnit_lookup.get(i));
	        		MedicationUnitArray.add(value);

	        	}
	        	// The loop count comes from the names list, and every other problem list is read
	        	// at the same index. With 3 names, indexes 0 to 2 are read from all seven lists.
	        	for(int i = 0 ; i< oArrayProblemName.size() ; i++){
	        		Problems value = new Problems();      
	        		value.setPhysician_Name(oArrayPhysicianName.get(i));
	        		value.setPPM_PatientStateID_FK(oArrayPatientStateID.get(i));
	        		value.setPPM_ID_PK(oArrayProblemID.get(i));
	        		value.setPPM_OnSetDate(oArrayProblemDate.get(i));
	        		value.setPPM_DiagnosisName(oArrayProblemName.get(i));
	        		value.setPPM_ProblemStatus_FK(oArrayProblemStatusID.get(i));
	        		value.setPPM_ProblemStatus_Text(oArrayProblemStatusText.get(i));
	        		
	        		String sql = "insert into problems (PPM_ID_PK,PPM_PatientStateID_FK,PPM_DiagnosisName,Physician_Name,PPM_ProblemStatus_FK,PPM_OnSetDate,PPM_ProblemStatus_Text) values(?,?,?,?,?,?,?) ";

	    		    // Bound arguments are used for the insert. HospitalName and Is_Editable are
	    		    // not written, so those columns stay null.
	    		    db.execSQL(sql, new Object[]{oArrayProblemID.get(i), oArrayPatientStateID.get(i), oArrayProblemName.get(i), oArrayPhysicianName.get(i), oArrayProblemStatusID.get(i), oArrayProblemDate.get(i), oArrayProblemStatusText.get(i)});

	        		ProblemsList.add(value);
	        	}
				populateProblemListLayout();
			}
			catch (Exception ex) {
				// Any failure in the request, the parsing or the database work ends here; no rows
				// are drawn in that case.
				Context con = this.getActivity().getApplicationContext();
				Utils.Exception(con);								
			}
			// This runs after the try and catch, so the database is closed whether or not the load
			// succeeded.
			if (db != null) {
				db.close();
			}
		}
		
		ImageButton editbutton= (ImageButton) rootView.findViewById(R.id.editbutton);
		editbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog cannot be cancelled by the user. The Handler closes it 5000 ms after
				// the launch, whether or not the new activity has appeared.
				_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
				_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
				_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    _oProgressDialog_mainActivity.setCancelable(false);
			    _oProgressDialog_mainActivity.show();
				
				Intent i = new Intent(getActivity(), MyPHRActivity.class);
				i.putExtra("ProblemsList", ProblemsList);
				i.putExtra("ProblemStatusArray", ProblemStatusArray);
				// Sends index -1 instead of a row position, unlike row clicks, which send the
				// tapped row's index.
				i.putExtra("index", -1);
				startActivityForResult(i, Problem);
				Handler handler = new Handler(); 
			    handler.postDelayed(new Runnable() { 
			         public void run() { 
			        	 _oProgressDialog_mainActivity.dismiss();
			              
			         } 
			    }, 5000); 
			}
		});
			
		// Does the same as the edit button: the same extras, the same index -1 and the same
		// request code.
		ActionButton actionButton = (ActionButton) rootView.findViewById(R.id.fab_activity_action_button);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
				_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
				_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    _oProgressDialog_mainActivity.setCancelable(false);
			    _oProgressDialog_mainActivity.show();				
				Intent i = new Intent(getActivity(), MyPHRActivity.class);
				i.putExtra("ProblemsList", ProblemsList);
				i.putExtra("ProblemStatusArray", ProblemStatusArray);
				i.putExtra("index", -1);
				startActivityForResult(i, Problem);
				Handler handler = new Handler(); 
			    handler.postDelayed(new Runnable() { 
			         public void run() { 
			        	 _oProgressDialog_mainActivity.dismiss();
			              
			         } 
			    }, 5000); 
			}
		});
		
		return rootView;
	}
	/**
	 * Parses the XML and keeps only the date part of the attribute on the last matching element.
	 * Each loop pass overwrites lookupDate, so earlier elements are ignored.
	 */
	public String getLookupDate(String data, String tagName,
			String attributeName) {
		String lookupDate = null;
		try {
			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = dBuilder.parse(is);
			NodeList nodes = doc.getElementsByTagName(tagName);
			int count = nodes.getLength();
			for (int i = 0; i < count; i++) {
				Node node = nodes.item(i);
				Element e = (Element) node;
				String attributeValue = e.getAttribute(attributeName);
				String dateTime = attributeValue;
				// Splitting on a space drops any time part. A value "abc 12:30" gives "abc", and a
				// value with no space comes back whole.
				String date = dateTime.split(" ")[0];
				lookupDate = date;
				
			}
			return lookupDate;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached only after an exception. It returns null if no element was processed, otherwise
		// the last value set.
		return lookupDate;
	}
	
	public void showMessage(String title, String message) {		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.show();
	}
	/**
	 * Rebuilds ProblemsList from the problems table instead of from the reply, then redraws.
	 * Anything already in the list, including a list just received in onActivityResult, is
	 * discarded by the clear.
	 */
	public void genProblemsfromTable(){
		ProblemsList.clear();
		// the database is closed at the end of onCreateView
		if (db == null || !db.isOpen()) {
			db = getActivity().openOrCreateDatabase(getString(R.string.db_name), SQLiteDatabase.OPEN_READWRITE, null);
		}
		String sql = "select * from problems";  
		Cursor c = db.rawQuery(sql, null);  
		// With an empty table the method returns before redrawing, so ProblemsList is empty but
		// the old rows stay on screen.
		if (c.getCount() == 0) {  
		    return;  
		}  
		
		while (c.moveToNext()) {  
			Problems  detail = new Problems();
			detail.setPPM_ID_PK(c.getString(c.getColumnIndex("PPM_ID_PK")));
			detail.setPPM_PatientStateID_FK(c.getString(c.getColumnIndex("PPM_PatientStateID_FK")));
			detail.setPPM_DiagnosisName(c.getString(c.getColumnIndex("PPM_DiagnosisName")));
			detail.setPhysician_Name(c.getString(c.getColumnIndex("Physician_Name")));
			detail.setPPM_ProblemStatus_FK(c.getString(c.getColumnIndex("PPM_ProblemStatus_FK")));
			detail.setPPM_ProblemStatus_Text(c.getString(c.getColumnIndex("PPM_ProblemStatus_Text")));
			detail.setPPM_OnSetDate(c.getString(c.getColumnIndex("PPM_OnSetDate")));
			ProblemsList.add(detail);
		}
		populateProblemListLayout();

	}
	/**
	 * Redraws every row from ProblemsList. removeAllViews comes first so that repeated calls do
	 * not stack duplicate rows.
	 */
	public void populateProblemListLayout() {
		if (ProblemsList != null) {

			_oLinearlayout = (LinearLayout) rootView.findViewById(R.id.phr_layout);
			_oLinearlayout.removeAllViews();
			for (int i = 0; i < ProblemsList.size(); i++) {
				// Ends holding the last row's index; the click handlers read the view tags instead
				// of this field.
				curindex = i;
				_oLinearlayout.setTag(i);
				Problems Details = ProblemsList.get(i);

				// Inflate a new view from the layout
				// resources.
				View listlayout = getActivity().getLayoutInflater().inflate(
						R.layout.myphr_inflate, _oLinearlayout, false);
				// The row's tag is its position in ProblemsList, which the row click handler
				// parses back into the index it sends.
				listlayout.setTag(i);
				// Get References
				TextView cc_name = (TextView) listlayout
						.findViewById(R.id.cc_name);
				TextView cc_date = (TextView) listlayout
						.findViewById(R.id.cc_date);
				TextView cc_status = (TextView) listlayout
						.findViewById(R.id.cc_status);
				ImageButton PrescriptionButton = (ImageButton) listlayout.findViewById(R.id.PrescriptionButton);
				PrescriptionButton.setTag(i);

				// Set UI values
				cc_name.setText(Details.getPPM_DiagnosisName());
				cc_date.setText(Details.getPPM_OnSetDate());
				
				cc_status.setText(Details.getPPM_ProblemStatus_Text());
				
				listlayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent inten = new Intent(getActivity(), MyPHRActivity.class);
						inten.putExtra("ProblemsList", ProblemsList);
						inten.putExtra("ProblemStatusArray", ProblemStatusArray);
						// The tag was set from an int, so toString yields digits, and parseInt
						// recovers the row position.
						inten.putExtra("index", Integer.parseInt(v.getTag().toString()));
						 startActivityForResult(inten, Problem);
					}
				});
				// The tag indexes ProblemsList, which gives the row's state and name.
				PrescriptionButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 _oProgressDialog_mainActivity = new ProgressDialog(getActivity());
						_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
						_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					    _oProgressDialog_mainActivity.setCancelable(false);
					    _oProgressDialog_mainActivity.show();
						 
						Intent i = new Intent(getActivity(), PrescriptionActivity.class);
							String pstrTag;
							try{
								// A missing or blank tag falls back to "0", which sends the first
								// problem's data; an empty ProblemsList would make the get below
								// throw.
								pstrTag = v.getTag().toString();
								if(pstrTag == null)
									pstrTag = "0";
								if(pstrTag.trim().equals(""))
									pstrTag = "0";
							}catch(Exception e){
								pstrTag = "0";
							}			
							
							String strStateID = ProblemsList.get(Integer.parseInt(pstrTag)).getPPM_PatientStateID_FK();
							i.putExtra("MedicationUnitArray", MedicationUnitArray);
							i.putExtra("FrequencyArray", FrequencyArray);
							// The state ID is sent as an int, so a non-numeric
							// PPM_PatientStateID_FK value throws NumberFormatException at this
							// point.
							i.putExtra("StateID", Integer.parseInt(strStateID));
							i.putExtra("ProblemName", ProblemsList.get(Integer.parseInt(pstrTag)).getPPM_DiagnosisName());
							
							startActivityForResult(i, Pres);
							Handler handler = new Handler(); 
						    handler.postDelayed(new Runnable() { 
						         public void run() { 
						        	 _oProgressDialog_mainActivity.dismiss();
						              
						         } 
						    }, 5000); 
					}
				});
				// The upload button is tagged with the same position as its row and the
				// prescription button.
				ImageButton UploadButton = (ImageButton) listlayout.findViewById(R.id.UploadButton);
				UploadButton.setTag(i);
				UploadButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
						_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
						_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					    _oProgressDialog_mainActivity.setCancelable(false);
					    _oProgressDialog_mainActivity.show();
						 
						// Sends the same extras as the prescription button, but to DocActivity,
						// also under request code Pres.
						Intent i = new Intent(getActivity(), DocActivity.class);
							String pstrTag;
							try{
								pstrTag = v.getTag().toString();
								if(pstrTag == null)
									pstrTag = "0";
								if(pstrTag.trim().equals(""))
									pstrTag = "0";
							}catch(Exception e){
								pstrTag = "0";
							}			
							
							String strStateID = ProblemsList.get(Integer.parseInt(pstrTag)).getPPM_PatientStateID_FK();
							i.putExtra("MedicationUnitArray", MedicationUnitArray);
							i.putExtra("FrequencyArray", FrequencyArray);
							i.putExtra("StateID", Integer.parseInt(strStateID));
							i.putExtra("ProblemName", ProblemsList.get(Integer.parseInt(pstrTag)).getPPM_DiagnosisName());
							
							startActivityForResult(i, Pres);
							Handler handler = new Handler(); 
						    handler.postDelayed(new Runnable() { 
						         public void run() { 
						        	 _oProgressDialog_mainActivity.dismiss();
						              
						         } 
						    }, 5000); 
					}
				});
				
				// Rows are added in list order, so the view order and the tags stay aligned with
				// ProblemsList.
				_oLinearlayout.addView(listlayout);

			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);

		// result of MyPHRActivity with the updated ProblemsList
		if (resultCode == Activity.RESULT_OK && requestCode == Problem
				&& data.getSerializableExtra("ProblemsList") != null) {
			ProblemsList = (ArrayList<Problems>) data
					.getSerializableExtra("ProblemsList");
			// The list assigned just above is cleared here and reloaded from the problems table,
			// so the rows always show what the table holds.
			genProblemsfromTable();
		}
	}
	/**
	 * Parses the whole XML string and returns each matching element's attribute, in document
	 * order. DOM gives an empty string for an absent attribute, so the count always equals the
	 * number of elements when parsing succeeds.
	 */
	public ArrayList<String> getData(String data, String tagName,
			String attributeName) {
		ArrayList<String> value = new ArrayList<String>();
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = dBuilder.parse(is);
			NodeList nodes = doc.getElementsByTagName(tagName);
			int count = nodes.getLength();
			for (int i = 0; i < count; i++) {
				Node node = nodes.item(i);
				Element e = (Element) node;
				String attributeValue = e.getAttribute(attributeName);
				value.add(attributeValue);

			}
			return value;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	/**
	 * Works like getData but cuts each value at the first space. Unlike getLookupDate, it keeps
	 * one entry per element.
	 */
	public ArrayList<String> getDate(String data, String tagName,
			String attributeName) {
		ArrayList<String> values = new ArrayList<String>();
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = dBuilder.parse(is);
			NodeList nodes = doc.getElementsByTagName(tagName);
			int count = nodes.getLength();
			for (int i = 0; i < count; i++) {
				Node node = nodes.item(i);
				Element e = (Element) node;
				String attributeValue = e.getAttribute(attributeName);
				String dateTime = attributeValue;
				String date = dateTime.split(" ")[0];
				values.add(date);
			}
			return values;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}
}
