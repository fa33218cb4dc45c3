/*
 * Shows a pull-to-refresh list of doctors, backed by a local SQLite table that holds the last
 * search result. On creation the stored rows are read into DoctorsList, and only if none exist
 * does callSearch post an XML request to the web service. callSearch parses the reply into one
 * list per field, empties and refills the table, and rebuilds DoctorsList from the same rows. The
 * Adapter reads DoctorsList directly, so each reload must be followed by notifyDataSetChanged. The
 * db field is shared: the two loaders each open it, and insertSearchDoctors uses whatever
 * connection callSearch has open.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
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

public class AppointmentSearchActivity extends Activity {


    /**
     * Request code checked in onActivityResult; a result with this code, RESULT_OK and a
     * ProblemsList extra makes the screen reload the list from the table.
     */
    int Problem = 18;
    int Pres = 19;
    int TAKE_PHOTO = 1;
    int poss = 0;
    int curindex = 0;
    TextView Blood;

    ImageView _btnEdit;
    ImageView _btnSMS;
    ImageView _btnEmail;
    ImageView _btnHome;
    ImageView _oMenu;

    ProgressDialog _oProgressDialog_mainActivity;
    String _strMobNo;
    String _strMail;
    String _strTitle;
    EditText FirstName;
    String _strFirstName;
    String _strLastName;
    String _strSex;
    String _strDOB;
    String _strCity;
    String _strState;
    String _strOfficephoneExt;
    String _strOfficephone;
    String _strResPhone;
    String _strDistrict;
    String _strPincode;
    String _strCountry;

    LinearLayout _oLinearlayout;
    LayoutInflater layoutInflater;

    /**
     * Its doInBackground is called directly in callSearch, so the request runs on the thread that
     * called callSearch and returns the response text before parsing starts.
     */
    ServiceCall asyncTask = new ServiceCall();

    String _oResponseID;
    String _oAuthenticationKey;
    String _oTitle;
    String _oFirstName;
    String _oLastName;
    String _oSex;
    String _oAge;
    String _oImage;
    String _oHodoID;
    SQLiteDatabase db;
    ImageView  _btnOkEmail;
    ImageView  _btnOkSms;
    String _oDecodedtext ;
    String _oSoap;
    String _oPostURL;

    /**
     * Sent as the City attribute of the SearchDoctors request; it starts empty, so unless set the
     * request carries City=''.
     */
    String City ="";

    /**
     * Department names and their IDs from the lookup section of the response; entry i of the text
     * list belongs with entry i of the ID list.
     */
    ArrayList<String> _arryDept_lookup = new ArrayList<String>();
    ArrayList<String> _arryDept_lookupID = new ArrayList<String>();

    /**
     * One list per doctor field, replaced on each search; entry i of every list describes the same
     * doctor, and callSearch pairs them by index into one DoctorProfile.
     */
    ArrayList<String> EM_EmployeeID_PKArray = new ArrayList<String>();
    ArrayList<String> PI_Image_URLArray = new ArrayList<String>();
    ArrayList<String> TL_NameArray = new ArrayList<String>();
    ArrayList<String> EM_FirstNameArray = new ArrayList<String>();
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

    /**
     * The list the Adapter displays. Both loaders clear it first and then append, so after a
     * failed search it holds only the doctors built before the failure.
     */
    ArrayList<DoctorProfile> DoctorsList = new ArrayList<DoctorProfile>();
    /**
     * callSearch appends department entries here without clearing the list, so each search adds
     * the full set again.
     */
    ArrayList<XmlLookup> DeptArray = new ArrayList<XmlLookup>();

    String encodedimg;
    int PIC_CROP;
    int FROM_GALLERY;

    ArrayList<XmlLookup> MedicationUnitArray = new ArrayList<XmlLookup>();
    ArrayList<XmlLookup> FrequencyArray = new ArrayList<XmlLookup>();

    String _strStreet;
    Uri selectedImage;

    ImageView _imgPatientimage;


    ArrayList<String> _arryProblemStatus_lookup = new ArrayList<String>();
    ArrayList<String> _arryProblemStatus_lookupID= new ArrayList<String>();

    ArrayList<String> _arrayFrequency_lookup = new ArrayList<String>();
    ArrayList<String> _arrayFrequency_lookupID= new ArrayList<String>();

    ArrayList<String> _arrayMedicationUnit_lookup= new ArrayList<String>();
    ArrayList<String> _arrayMedicationUnit_lookupID= new ArrayList<String>();

    String countryID;
    String districtID;
    int width,height;
    int popupWidth,popupHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // The layout must be set before any findViewById call below or in the pull callbacks.
        setContentView( R.layout.fragment_appointment_home);

        // Stored rows are shown first, so the network is used at startup only when the table is
        // empty, for example on first launch when the table was just created.
        genSearchDcotrsfromTable();

        if(DoctorsList != null){
            if(DoctorsList.size() == 0){
                // Argument 0 marks the startup load, which skips the delayed stop of the refresh
                // animation.
                callSearch(0);
            }
        }

        // getView inflates rows with this inflater, so it must be set before the adapter is
        // attached.
        layoutInflater = LayoutInflater.from( this );
        PullToRefreshListView listView = (PullToRefreshListView) findViewById( R.id.pullToRefreshListView1 );
        // The adapter keeps no copy of the data; it reads the activity's DoctorsList on every
        // call.
        Adapter adapter = new Adapter();
        listView.setAdapter( adapter );

        // The screen width in pixels is passed to setPullToRefresh and logged as the pull limit;
        // on a 1080-pixel-wide screen the limit value is 1080.
        int width = getResources().getDisplayMetrics().widthPixels;
        Log.d( "Scroll", "width: " + width );
        listView.setPullToRefresh( width, new PullToRefreshListView.PullToRefresh() {
            @Override
            public void onRefresh() {
                Log.d( "Scroll", "onRefresh" );
                // callSearch returns only after the request, parsing and table rewrite have
                // finished, so the notify below sees the new list.
                callSearch(1);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPullStarted() {
                Log.d( "Scroll", "onPullStarted, limit: " + width );
            }

            @Override
            public void onPull(int progress) {
                // Pull progress goes straight to the progress bar, so the bar tracks the finger
                // while dragging.
                Log.d( "Scroll", "onPull: " + progress );
                ((CustomProgressBar) findViewById( R.id.pb )).setProgress( progress );

            }

            @Override
            public void onCancel() {
                // A released pull that does not trigger a refresh resets the bar to zero.
                Log.d( "Scroll", "onCancel: " );
                ((CustomProgressBar) findViewById( R.id.pb )).setProgress( 0 );

            }
        } );

    }

    /**
     * Parses the XML text, finds every element with the given tag and reads attribute s, keeping
     * only the part before the first space; an attribute "2 Tablets" gives "2". Each match
     * overwrites the last, so the value from the last matching element is returned. It returns
     * null when no element matches or parsing fails, and an empty string when the attribute is
     * absent, since DOM getAttribute returns "" then.
     */
    public String getLookupDate(String data,String type,String s){
        String lookupID = null;
        try{

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(data));
            Document doc = db.parse(is);
            NodeList nodes = doc.getElementsByTagName(type);
            int count = nodes.getLength();
            for(int i = 0; i < count; i++){
                Node node = nodes.item(i);
                Element e = (Element) node;
                String val = e.getAttribute(s);
                String[] space = val.split(" ");
                lookupID = space[0];

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return lookupID;
    }

    /**
     * Runs a full search: builds the request, posts it, rebuilds the search_doctor table and
     * DoctorsList from the reply. n is 1 when called from a pull refresh, which also schedules the
     * end of the refresh animation.
     */
    public void callSearch(int n)
    {

        if(DoctorsList != null){
            // Clearing first means a request that fails leaves an empty or partial list rather
            // than the previous result.
            DoctorsList.clear();
        }

        // Both values are read from shared preferences on each call, so a key saved after sign-in
        // is picked up on the next search.
        _oAuthenticationKey = Utils.getSharedPeference( AppointmentSearchActivity.this, "AuthenticationKey" );
        _oHodoID   = Utils.getSharedPeference(AppointmentSearchActivity.this, "HODO_ID");

        _oSoap ="<?xml version=\"1.0\"?>";
        // The authentication key is sent twice: as an attribute of Request and as the Key of the
        // Lookup element below.
        _oSoap = _oSoap + "<Request  RequestID=\"" +500 + "\" AuthenticationKey='"+_oAuthenticationKey+"'>";
        _oSoap = _oSoap + "<Params>";
        _oSoap = _oSoap + "<SearchDoctors Department ='' City='"+City+"'  />";
        _oSoap = _oSoap + "<Lookup Name = 'SearchDoctors' Key='"+_oAuthenticationKey+"' />";
        _oSoap = _oSoap + "</Params>";
        _oSoap = _oSoap + "</Request>";

        if( _oSoap != "")
        {
            try
            {
                _oPostURL = "https://clinic-portal.example/webservices/index.php/emr/execute/";
                // The returned text is the raw response; every extraction below reads from this
                // same string.
                _oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);

                // Each Utils.getText call pulls one field of the DoctorList entries. The loop
                // below indexes all of these lists with the ID list's index, so a field list
                // shorter than EM_EmployeeID_PKArray throws inside the try and ends the rebuild
                // early.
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
                Hospital_NameArray  = Utils.getText(_oDecodedtext,"DoctorList","Hospital_Name");
                EM_QualificationArray = Utils.getText(_oDecodedtext,"DoctorList","EM_Qualification");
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




                // The department lookup yields two lists read from the Item entries; they are
                // zipped by index into DeptArray below.
                _arryDept_lookup = Utils.getLOOKUPDATA(_oDecodedtext, "Department", "Item", "Text");
                _arryDept_lookupID = Utils.getLOOKUPDATA(_oDecodedtext, "Department", "Item", "ID");


                db = openOrCreateDatabase(getString(R.string.db_name), 0, null);
                // The table is emptied before inserts so it holds only the latest result; if a
                // later step throws, it keeps only the rows inserted before the failure.
                db.execSQL("delete from search_doctor");

                // Runs over the ID list's size and reads the text list at the same index, so the
                // text list must be at least as long.
                for(int i=0; i<_arryDept_lookupID.size(); i++)
                {
                    XmlLookup value = new XmlLookup();
                    value.setId(_arryDept_lookupID.get(i));
                    value.setText( _arryDept_lookup.get(i) );


                    DeptArray.add(value);
                }



                // One DoctorProfile is built per employee ID, then inserted into the table and
                // added to the list in the same order, so table rows and list positions match.
                for(int index = 0; index < EM_EmployeeID_PKArray.size(); index++)
                {

                    DoctorProfile value = new DoctorProfile();
                    value.setEM_EmployeeID_PK( EM_EmployeeID_PKArray.get( index ) );
                    value.setPI_Image_URL( PI_Image_URLArray.get(index) );
                    value.setTL_Name( TL_NameArray.get(index) );
                    value.setEM_FirstName( EM_FirstNameArray.get(index) );
                    value.setEM_MiddleName(EM_MiddleNameArray.get(index) );
                    value.setEM_LastName( EM_LastNameArray.get(index) );
                    value.setSL_Specialisation_Name( SL_Specialisation_NameArray.get(index) );
                    value.setDepartment( DepartmentArray.get(index) );
                    value.setEMEx_AddressLine( EMEx_AddressLineArray.get(index) );
                    value.setEMEx_AddressLine( EMEx_AddressLineArray.get(index) );
                    value.setEMEx_Street(EMEx_StreetArray.get(index));
                    value.setEMEx_Country( EMEx_CountryArray.get(index) );
                    value.setEMEx_State(EMEx_StateArray.get(index));
                    value.setEMEx_Street(EMEx_StreetArray.get(index));
                    value.setEMEx_District(EMEx_DistrictArray.get(index));
                    value.setPostName(PostNameArray.get(index));
                    value.setCity(CityArray.get(index));
                    value.setHL_Hodo_UserType_FK(HL_Hodo_UserType_FKArray.get(index));
                    value.setHospital_Name(Hospital_NameArray.get(index));
                    value.setEM_Qualification(EM_QualificationArray.get(index));
                    value.setPPD_AboutMe(PPD_AboutMeArray.get(index));
                    value.setConsultation_Charge(Consultation_ChargeArray.get(index));
                    value.setPSM_Hodo_Service_Charge(PSM_Hodo_Service_ChargeArray.get(index));
                    value.setPPD_Show_Experience(PPD_Show_ExperienceArray.get(index));
                    value.setPPD_Experience(PPD_ExperienceArray.get(index));
                    value.setPPD_Experience_Text(PPD_Experience_TextArray.get(index));
                    value.setPPD_Show_Education(PPD_Show_EducationArray.get(index));
                    value.setPPD_Education(PPD_EducationArray.get(index));
                    value.setPPD_Awards_Recognitions(PPD_Awards_RecognitionsArray.get(index));
                    value.setPPD_Show_Registrations(PPD_Show_RegistrationsArray.get(index));
                    value.setPPD_Registrations(PPD_RegistrationsArray.get(index));
                    value.setPPD_Memberships(PPD_MembershipsArray.get(index));
                    value.setPPD_Show_Memberships(PPD_Show_MembershipsArray.get(index));
                    value.setPSM_Collect_Payment_Online(PSM_Collect_Payment_OnlineArray.get(index));
                    value.setPSM_NoReVisit_Charge_Days(PSM_NoReVisit_Charge_DaysArray.get(index));
                    value.setPSM_AutoConfirm(PSM_AutoConfirmArray.get(index));

                    // Uses the db connection opened above; inserting before adding keeps the table
                    // complete up to the last doctor added.
                    insertSearchDoctors(value);

                    DoctorsList.add(value);

                }

                db.close();

            }
            catch (Exception e)
            {
                // Any failure in the request, parsing or database steps is reported through
                // Utils.Exception with the application context, and the method carries on to the
                // refresh step.
                Context con = this.getApplicationContext();
                Utils.Exception(con);
            }

            if(n == 1){
                // The Handler is bound to the calling thread's looper, here the main thread, so
                // the Runnable can touch views.
                Handler handler = new Handler();
                // After 5000 ms the bar stops and the list leaves refresh state, whether or not
                // the search succeeded.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((CustomProgressBar) findViewById( R.id.pb )).stopLoading();
                        ((PullToRefreshListView) findViewById( R.id.pullToRefreshListView1 )).setRefreshDone();
                    }
                }, 5000);
            }
        }

    }

    /**
     * Requires db to be open, as callSearch arranges. Columns, placeholders and bound values are
     * matched by position, so adding a field means adding it to all three at the same place.
     */
    public void insertSearchDoctors(DoctorProfile value)
    {
        String Query = null;
        Query ="insert into search_doctor(EM_EmployeeID_PK,PI_Image_URL,TL_Name,EM_FirstName,EM_MiddleName,EM_LastName,SL_Specialisation_Name,Department,EMEx_AddressLine,EMEx_Street,EMEx_Country,EMEx_State,EMEx_District,PostName,City,HL_Hodo_UserType_FK,Hospital_Name,EM_Qualification,PPD_AboutMe,Consultation_Charge,PSM_Hodo_Service_Charge,PPD_Show_Experience,PPD_Experience,PPD_Experience_Text,PPD_Show_Education,PPD_Education,PPD_Awards_Recognitions,PPD_Show_Registrations,PPD_Registrations,PPD_Memberships,PPD_Show_Memberships,PSM_Collect_Payment_Online,PSM_NoReVisit_Charge_Days,PSM_AutoConfirm)" ;
        Query = Query + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // Values are bound as parameters so quotes in the server data can't alter the statement
        db.execSQL( Query, new Object[] {
                value.getEM_EmployeeID_PK(),
                value.getPI_Image_URL(),
                value.getTL_Name(),
                value.getEM_FirstName(),
                value.getEM_MiddleName(),
                value.getEM_LastName(),
                value.getSL_Specialisation_Name(),
                value.getDepartment(),
                value.getEMEx_AddressLine(),
                value.getEMEx_Street(),
                value.getEMEx_Country(),
                value.getEMEx_State(),
                value.getEMEx_District(),
                value.getPostName(),
                value.getCity(),
                value.getHL_Hodo_UserType_FK(),
                value.getHospital_Name(),
                value.getEM_Qualification(),
                value.getPPD_AboutMe(),
                value.getConsultation_Charge(),
                value.getPSM_Hodo_Service_Charge(),
                value.getPPD_Show_Experience(),
                value.getPPD_Experience(),
                value.getPPD_Experience_Text(),
                value.getPPD_Show_Education(),
                value.getPPD_Education(),
                value.getPPD_Awards_Recognitions(),
                value.getPPD_Show_Registrations(),
                value.getPPD_Registrations(),
                value.getPPD_Memberships(),
                value.getPPD_Show_Memberships(),
                value.getPSM_Collect_Payment_Online(),
                value.getPSM_NoReVisit_Charge_Days(),
                value.getPSM_AutoConfirm() } );
    }


    /**
     * Builds and shows a dialog with a title and message but no buttons; setCancelable(true) is
     * what lets the user close it with the back key.
     */
    public void showMessage(String title,String message){
        AlertDialog.Builder builder=new  AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }

    /**
     * Clears DoctorsList and refills it from every row of search_doctor, one DoctorProfile per row
     * in the order the query returns them. The table is created if missing, so on first launch the
     * query returns no rows and the list stays empty.
     */
    public void genSearchDcotrsfromTable() {


        if(DoctorsList != null){
            DoctorsList.clear();
        }


        // Leaves db pointing at an open connection that later code in this class may use.
        db = openOrCreateDatabase( getString(R.string.db_name), 0, null );

        db.execSQL("CREATE TABLE IF NOT EXISTS search_doctor(EM_EmployeeID_PK bigint NULL,PI_Image_URL varchar(120) null,TL_Name varchar(60) null,EM_FirstName varchar(60) null,EM_MiddleName varchar(60) null,EM_LastName varchar(60) null ,SL_Specialisation_Name varchar(60) null,Department varchar(60) null,EMEx_AddressLine varchar(60) null,EMEx_Street varchar(60) null,EMEx_Country varchar(60) null,EMEx_State varchar(60) null,EMEx_District varchar(60) null,PostName varchar(60) null,City varchar(60) null,HL_Hodo_UserType_FK varchar(4) null,Hospital_Name varchar(60) null,EM_Qualification text null,PPD_AboutMe textnull,Consultation_Charge varchar(20) null,PSM_Hodo_Service_Charge varchar(20) null,PPD_Show_Experience varchar(4) null,PPD_Experience text null,PPD_Experience_Text text null,PPD_Show_Education varchar(4) null,PPD_Education text null,PPD_Awards_Recognitions text null,PPD_Show_Registrations varchar(4),PPD_Registrations text null,PPD_Memberships text null,PPD_Show_Memberships varchar(4),PSM_Collect_Payment_Online varchar(4),PSM_NoReVisit_Charge_Days varchar(4),PSM_AutoConfirm varchar(4) null)");



        // Columns are read below by name through getColumnIndex, so the order of columns in the
        // table does not matter.
        String selectQuery = "select * from search_doctor";
        Cursor c = db.rawQuery(selectQuery, null);


        if(c.getCount() != 0 )
        {
            // A new cursor sits before the first row, so moveToNext visits each row exactly once
            // and stops after the last.
            while(c.moveToNext())
            {
                DoctorProfile detail = new DoctorProfile();

                // EM_EmployeeID_PK is declared bigint but read with getString, which returns the
                // number as text.
                detail.setEM_EmployeeID_PK(c.getString(c.getColumnIndex("EM_EmployeeID_PK")));
                detail.setEM_EmployeeID_PK( c.getString(c.getColumnIndex("EM_EmployeeID_PK") ));
                detail.setPI_Image_URL(c.getString(c.getColumnIndex("PI_Image_URL")));
                detail.setTL_Name(c.getString(c.getColumnIndex("TL_Name")));
                detail.setEM_FirstName( c.getString( c.getColumnIndex("EM_FirstName") ));
                detail.setEM_MiddleName( c.getString( c.getColumnIndex("EM_MiddleName") ) );
                detail.setEM_LastName(c.getString(c.getColumnIndex("EM_LastName")));

                detail.setSL_Specialisation_Name( c.getString( c.getColumnIndex("SL_Specialisation_Name")) );
                detail.setDepartment( c.getString( c.getColumnIndex("Department") ) );
                detail.setEMEx_AddressLine( c.getString( c.getColumnIndex("EMEx_AddressLine") ) );
                detail.setEMEx_Street( c.getString( c.getColumnIndex("EMEx_Street") ) );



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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Problem ) {
                // Only this request code with RESULT_OK and a non-null ProblemsList extra reloads
                // the list; other results are ignored.
                if (data.getSerializableExtra("ProblemsList") != null) {
                    // The reload reads from the table, not the network, and the adapter is
                    // notified right after so rows match the new list.
                    genSearchDcotrsfromTable();
                    ((BaseAdapter) ((ListView) findViewById( R.id.pullToRefreshListView1 )).getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Parses the XML text and returns attribute att of every element named tagname, in document
     * order. Elements without the attribute contribute an empty string, since DOM getAttribute
     * returns "" then. If parsing throws, the trace is printed and an empty list is returned.
     */
    public ArrayList<String> getData(String data,String tagname,String att){
        ArrayList<String> val = new ArrayList<String>();
        try{
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(data));
            Document doc = db.parse(is);
            NodeList nodes = doc.getElementsByTagName(tagname);
            int count = nodes.getLength();
            for(int i = 0; i < count; i++){
                Node node = nodes.item(i);
                Element e = (Element) node;
                String value = e.getAttribute(att);
                val.add(value);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Same walk as getData, but keeps only the text before the first space of each value: "A B"
     * becomes "A", a value with no space is kept whole, and an empty value stays empty because
     * splitting "" yields one empty string.
     */
    public ArrayList<String> getDate(String data,String tagName,String attr){
        ArrayList<String> list = new ArrayList<String>();
        try{
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(data));
            Document doc = db.parse(is);
            NodeList nodes = doc.getElementsByTagName(tagName);
            int count = nodes.getLength();
            for(int i = 0; i < count; i++){
                Node node = nodes.item(i);
                Element e = (Element) node;
                String val = e.getAttribute(attr);
                String[] space = val.split(" ");
                String date = space[0];
                list.add(date);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Has the public void method(View) form that a layout's onClick attribute calls. It stops the
     * progress bar and ends the refresh state of the list view with the id used here.
     */
    public void stopLoading(View view) {
        Log.d( MainAppActivity.class.getName(), "Stop Loading" );
        ((CustomProgressBar) findViewById( R.id.pb )).stopLoading();
        ((PullToRefreshListView) findViewById( R.id.pullToRefreshListView )).setRefreshDone();
    }


    /**
     * Presents DoctorsList as rows; the count is read live from the list, so the view must be
     * notified after each change to the list.
     */
    class Adapter extends  BaseAdapter{

        @Override
        public int getCount() {
            return DoctorsList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id names a row only until the list is next reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView name,qualification,place;


            // A recycled row is reused as is; only a missing one is inflated, without attaching it
            // to the parent.
            if( convertView == null )
                convertView = layoutInflater.inflate( R.layout.searchdoctor_inflate, null, false );

            name = (TextView)convertView.findViewById( R.id.name );
            qualification =(TextView)convertView.findViewById(R.id.qualification);
            place =(TextView)convertView.findViewById(R.id.place);
            ImageView dr_profile_img = (ImageView)convertView.findViewById( R.id.dr_profile_img );



            try
            {
                // 72 dp is converted to pixels for the current density; at density 2.0 that is 144
                // px for both width and height.
                int wdpx = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics()  );
                int htpx = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics()  );
                // A download is started on every getView call, including for recycled rows, with
                // the target image view passed to the task.
                new DownloadImageTask( dr_profile_img ).execute( DoctorsList.get(position).getPI_Image_URL() );
                dr_profile_img.setLayoutParams( new FrameLayout.LayoutParams( wdpx, htpx ));

            }
            catch( Exception e )
            {}

            // position is below getCount, so the lookup stays in range as long as DoctorsList has
            // not changed since the last notify.
            DoctorProfile det = DoctorsList.get(position);

            name.setText(det.getEM_FirstName());
            qualification.setText(det.getEM_Qualification());
            // The place line shows the doctor's address line from the profile.
            place.setText(det.getEMEx_AddressLine());
            return convertView;
        }
    }

}
