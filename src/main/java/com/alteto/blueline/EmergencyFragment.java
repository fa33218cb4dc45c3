/*
 * Loads a user's emergency record (blood group, relatives, physicians, hospitals and insurance)
 * from one XML response and lets each section be edited in its own activity or have single entries
 * deleted on the server. onCreateView shows a spinner and schedules load half a second later. load
 * posts the request, splits the response into per-attribute lists with Emergency, joins them by
 * index into detail objects kept in the list fields, and calls the four populate methods to draw
 * rows. Edit buttons and empty-section add links pass the current list to an editor started for a
 * result, and onActivityResult swaps in the returned list and redraws. Deletes post their request
 * on a worker thread and change the list and rows only through runOnUiThread, while shared fields
 * such as curindex, strID, _oSoap and the progress dialog carry state from a tap to its later
 * callbacks.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.blueline.objects.HospitalDetails;
import com.alteto.blueline.objects.InsureDetails;
import com.alteto.blueline.objects.PhysicianDetails;
import com.alteto.blueline.objects.RelativeDetails;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.objects.profile;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EmergencyFragment extends Fragment {

	/**
	 * Inflated fragment_emergency_main layout; every findViewById in this class searches it, so
	 * onCreateView must set it before load or any populate method runs.
	 */
	View rootView;
	/**
	 * _oAuthenticationKey and _oHodoID are read from shared preferences once in onCreateView; the
	 * key goes into load and every delete request, the ID is the card number in load, and
	 * encodedimg is sent as the Image attribute by saveImage.
	 */
	String _oFirstName, _oTitle, _oLastName, _oSex, _oAge, _oHodoID,_oAuthenticationKey,_oImage,encodedimg;
	int PIC_CROP;
	/**
	 * Request text, endpoint and response text shared by load and each delete worker thread, so
	 * whichever call runs last overwrites what an earlier one left.
	 */
	String _oResponseID, _oPostURL, _oSoap, _oDecodedtext;

	/**
	 * Blood group key and display name from the response; the key marks the selected blood lookup
	 * entry, and both are sent to and replaced by the primary editor.
	 */
	String Blood_Group_FK, Blood_Group_Name;
	TextView  Blood;
	/**
	 * Each action replaces this field with a new dialog, and every delayed or worker-thread
	 * dismiss acts on whatever dialog the field holds at that moment, not necessarily the one that
	 * action opened.
	 */
	ProgressDialog  _oProgressDialog_mainActivity;
	String _strFirstName,_strLastName,_strTitle,_strMobNo,_strResPhone,_strOfficephone,_strStreet,_strCity,_strState,_strCountry,_strPincode,districtID,_strDistrict,
	_strDOB,_strSex,_strMail,_strOfficephoneExt,countryID;
	
	SQLiteDatabase db;

	EditText FirstName;

	LinearLayout _oLinearlayout;
	int popupWidth;
	int popupHeight;
	int width;
	int height;

	ImageView _btnHome,_btnEmail,_btnSMS,_btnEdit,_btnOkEmail,_btnOkSms,_oMenu;
	/**
	 * saveImage draws the decoded profile bitmap into this view.
	 */
	ImageView _imgPatientimage;

	/**
	 * Request codes for the five editor activities; onActivityResult tells replies apart only by
	 * these values, so they must stay distinct from each other and from TAKE_PHOTO and
	 * FROM_GALLERY.
	 */
	int HOSPITAL = 10;
	int DOCTOR = 11;
	int INSURANCE = 12;
	int RELATIVES = 13;
	int PRIMARY = 14;
	/**
	 * Server ID of the row chosen for deletion; set on the UI thread when a delete icon is tapped
	 * and read by the worker thread only when it builds its request.
	 */
	String strID = "";

	

	/**
	 * Shared by all four sections; the removal runnable reads it after the server replies, so it
	 * holds whichever delete icon was tapped last at that time.
	 */
	int curindex = 0; // index of the entry being deleted

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		rootView = inflater.inflate(R.layout.fragment_emergency_main, container, false);
		_oAuthenticationKey = Utils.getSharedPeference(getActivity(), "AuthenticationKey");
		_oHodoID = Utils.getSharedPeference(getActivity(), "HODO_ID");

		// This cancelable spinner covers the 500 ms delay and the whole of load, which dismisses
		// it at its end.
		_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
		_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_oProgressDialog_mainActivity.setCancelable(true);
		_oProgressDialog_mainActivity.show();

		// The Handler is created on the UI thread, so load runs there 500 ms later; onCreateView
		// can return first and the empty layout appears. getActivity must still be non-null when
		// it fires, since load uses it throughout.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				load();
			}
		}, 500);

		return rootView;
	}

	/**
	 * Fetches the record and lookups in one request, fills the list fields, draws all four
	 * sections, then wires the five edit buttons. The buttons are wired after the try block, so
	 * they work even when fetching or parsing throws, in which case sections not yet drawn stay
	 * blank. The lists are appended to, never cleared, so a second call would add duplicate
	 * entries.
	 */
	public void load() {
		// The auth key and card number are spliced into single-quoted attributes; the Lookup
		// element asks for the Emergency lookup, from which the Blood and Relatives item lists are
		// read below.
		_oSoap = "<?xml version=\"1.0\"?>";
		_oSoap += "<Request  RequestID=" + "\"131\"" + " AuthenticationKey=" + "'" + _oAuthenticationKey + "'" + ">";
		_oSoap += "<Params>";
		_oSoap += "<EmegencyData Card_number =" + "'" + _oHodoID
				+ "'/>";
		_oSoap += "<Lookup Name = 'Emergency' />";
		_oSoap += "</Params>";
		_oSoap += "</Request>";

		if (_oSoap != "") {
			try {
				
				_oPostURL = "https://myhodo.com/webservices/index.php/emr/execute/";
				// doInBackground is called directly and its returned text is parsed on the next
				// lines, so the request finishes on this thread before load continues.
				_oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);
				
					// EmegencyData must match the response element name exactly, as in the request
					// above; Utils.xmlParse reads one attribute of it.
					Blood_Group_FK = Utils.xmlParse(_oDecodedtext, "EmegencyData", "Blood_Group_FK");
					Blood_Group_Name = Utils.xmlParse(_oDecodedtext, "EmegencyData", "Blood_Group_Name");
					Blood = (TextView) rootView.findViewById(R.id.Blood);
					Blood.setText(Blood_Group_Name);

					// Each call reparses the full response and returns one attribute value per
					// child element in document order, so lists for the same section share length
					// and index: item i of every relatives list describes the same relative.
					ArrayList<String> _arrayPERD_Number_Status = Emergency(_oDecodedtext, "RelativesDetails", "RelativeDetails","PERD_Number_Status");

					ArrayList<String> _arrayRelativesIDPK = Emergency(_oDecodedtext, "RelativesDetails", "RelativeDetails","PERD_ID_PK");
					ArrayList<String> _arrayPERD_GenRelatives_FK = Emergency(_oDecodedtext, "RelativesDetails", "RelativeDetails","PERD_GenRelatives_FK");
					ArrayList<String> _arrayRelativeName = Emergency(_oDecodedtext, "RelativesDetails", "RelativeDetails","PERD_Relatives_Name");
					ArrayList<String> _arryRelativeContact = Emergency(_oDecodedtext, "RelativesDetails", "RelativeDetails","PERD_Relatives_Contact_No");
					ArrayList<String> _arryPERD_Relation = Emergency(_oDecodedtext, "RelativesDetails", "RelativeDetails","PERD_Relation");

					ArrayList<String> _arrayInsuranceIDPK = Emergency(_oDecodedtext, "InsuranceDetails", "InsureDetails","PEID_ID_PK");

					ArrayList<String> _arrayPhysicianIDPK = Emergency(_oDecodedtext, "PhysiciansDetails", "PhysicianDetails","PEPD_ID_PK");
					ArrayList<String> _arrayPhysicianName = Emergency(_oDecodedtext, "PhysiciansDetails", "PhysicianDetails","PEPD_Doctor_Name");
					ArrayList<String> _arrayPhysicianNumber = Emergency(_oDecodedtext, "PhysiciansDetails", "PhysicianDetails","PEPD_Doctor_Contact_No");

					ArrayList<String> _arrayInsuranceCompany = Emergency(_oDecodedtext, "InsuranceDetails", "InsureDetails","PEID_Insurance_Company_Name");
					ArrayList<String> _arrayInsuranceContact = Emergency(_oDecodedtext, "InsuranceDetails", "InsureDetails","PEID_Insurance_Company_Contact_No");
					ArrayList<String> _arryInsurancePolicyNo = Emergency(_oDecodedtext, "InsuranceDetails", "InsureDetails","PEID_Insurance_Policy_No");

					ArrayList<String> _arrayHospitalName = Emergency(_oDecodedtext, "HospitalsDetails", "HospitalDetails","PEHD_Hospital_Name");
					ArrayList<String> _arrayHospitalPlace = Emergency(_oDecodedtext, "HospitalsDetails", "HospitalDetails","PEHD_Hospital_City");
					ArrayList<String> _arrayHospitalContact = Emergency(_oDecodedtext, "HospitalsDetails", "HospitalDetails","PEHD_Hospital_Contact_No");
					ArrayList<String> _arrayHospitalMrno = Emergency(_oDecodedtext, "HospitalsDetails", "HospitalDetails","PEHD_Hospital_MR_No");
					ArrayList<String> _arrayHospitalIDPK = Emergency(_oDecodedtext, "HospitalsDetails", "HospitalDetails","PEHD_ID_PK");
					
					// ID and Text lists for one lookup group are read separately and paired by
					// index in the loops below, which assume both lists have the same length.
					ArrayList<String> BloodLookupId = Utils.getLOOKUPDATAID(_oDecodedtext, "Blood", "Item", "ID", "Nil");
					ArrayList<String> BloodLookupText = Utils.getLOOKUPDATAID(_oDecodedtext, "Blood", "Item", "Text",	"Nil");
					
					ArrayList<String> RelativesId = Utils.getLOOKUPDATAID(_oDecodedtext, "Relatives", "Item", "ID", "Nil");
					ArrayList<String> RelativesText = Utils.getLOOKUPDATAID(_oDecodedtext, "Relatives", "Item", "Text","Nil");

					// Builds the blood lookup and flags the entry whose ID equals Blood_Group_FK;
					// e.g. FK "3" with IDs ["1","3"] marks the second item. setSelected after add
					// still takes effect because the list holds the same object.
					for (int i = 0; i < BloodLookupId.size(); i++) {
						XmlLookup value = new XmlLookup();
						value.setId(BloodLookupId.get(i));
						value.setText(BloodLookupText.get(i));
						BloodLookupArray.add(value);
						if (Blood_Group_FK != null && Blood_Group_FK.equals(BloodLookupId.get(i))) {
							value.setSelected(1);
						}
					}
					// No entry is flagged here; each RelativeDetails keeps its own
					// PERD_GenRelatives_FK instead.
					for (int i = 0; i < RelativesId.size(); i++) {
						XmlLookup value = new XmlLookup();
						value.setId(RelativesId.get(i));
						value.setText(RelativesText.get(i));
						RelativeLookupArray.add(value);
						
					}
					
					db = getActivity().openOrCreateDatabase(getString(R.string.db_name), getActivity().MODE_PRIVATE, null);

					// Each loop is bounded by one attribute list and indexes the others with the
					// same i, relying on the equal lengths that come from reading the same
					// elements.
					for (int i = 0; i < _arrayPERD_Number_Status.size(); i++) {
						RelativeDetails value = new RelativeDetails();
				    	value.setPERD_GenRelatives_FK(_arrayPERD_GenRelatives_FK.get(i));
						value.setPERD_Number_Status(_arrayPERD_Number_Status.get(i));
						value.setPERD_ID_PK(_arrayRelativesIDPK.get(i));
						value.setPERD_Relation(_arryPERD_Relation.get(i));
						value.setPERD_Relatives_Name(_arrayRelativeName.get(i));
						value.setPERD_Relatives_Contact_No(_arryRelativeContact.get(i));
						RelativeDetailsList.add(value);

					}
					for (int i = 0; i < _arrayPhysicianIDPK.size(); i++) {
						PhysicianDetails value = new PhysicianDetails();
				    	value.setPEPD_ID_PK(_arrayPhysicianIDPK.get(i));
						value.setPEPD_Doctor_Contact_No(_arrayPhysicianNumber.get(i));
						value.setPEPD_Doctor_Name(_arrayPhysicianName.get(i));


						PhysicianList.add(value);

					}
					// The hospital city is stored as its place; populateHospitalLayout shows it in
					// the address field.
					for (int i = 0; i < _arrayHospitalName.size(); i++) {
						HospitalDetails value = new HospitalDetails();
						
						value.setPEHD_Hospital_City(_arrayHospitalPlace.get(i));
						value.setPEHD_Hospital_Contact_No(_arrayHospitalContact.get(i));
						value.setPEHD_Hospital_MR_No((_arrayHospitalMrno.get(i)));
						value.setPEHD_Hospital_Name(_arrayHospitalName.get(i));
						value.setPEHD_ID_PK(_arrayHospitalIDPK.get(i));
				    

						HospitalList.add(value);

					}

					// Bounded by company names, though ID, contact and policy lists come from the
					// same InsureDetails elements and so have the same length.
					for (int i = 0; i < _arrayInsuranceCompany.size(); i++) {
						InsureDetails value = new InsureDetails();
						value.setPEID_ID_PK(_arrayInsuranceIDPK.get(i));
						
						value.setPEID_Insurance_Company_Name(_arrayInsuranceCompany.get(i));
					    value.setPEID_Insurance_Company_Contact_No((_arrayInsuranceContact.get(i)));
					    value.setPEID_Insurance_Policy_No(_arryInsurancePolicyNo.get(i));
				    

						InsureDetailsList.add(value);

					}

					// Drawing happens only after all lists are filled; populateRelativeLayout goes
					// first because it caches _oLinearlayout, which the other three pass as the
					// inflate parent.
					populateRelativeLayout();
					populatePhysicianLayout();
					populateHospitalLayout();
					populateInsuranceLayout();
				
			} catch (Exception e) {
				// Any failure in fetching, parsing or drawing lands here; sections already drawn
				// stay as they are and later ones are skipped.
				Utils.Exception(getActivity().getApplicationContext());
			}
		}

		// Each edit button passes its current list to an editor by Intent extra and starts it for
		// a result, and onActivityResult picks up the reply by the same request code. The
		// non-cancelable spinner is closed by a 5 s timer, not by the editor's return.
		ImageButton editbutton2 = (ImageButton) rootView.findViewById(R.id.editbutton2);
		editbutton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
				_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
				_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_oProgressDialog_mainActivity.setCancelable(false);
				_oProgressDialog_mainActivity.show();

				Intent i = new Intent(getActivity(), EmergencyHospitalActivity.class);
				i.putExtra("HospitalList", HospitalList);
				startActivityForResult(i, HOSPITAL);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						_oProgressDialog_mainActivity.dismiss();
					}
				}, 5000);

			}
		});
		ImageButton editbutton = (ImageButton) rootView.findViewById(R.id.editbutton);
		editbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
				_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
				_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_oProgressDialog_mainActivity.setCancelable(false);
				_oProgressDialog_mainActivity.show();

				Intent i = new Intent(getActivity(), EmergencyRelativeActivity.class);
				i.putExtra("RelativeDetailsList", RelativeDetailsList);
				// The relatives editor also gets the relation lookup list built in load.
				i.putExtra("RelativeLookupArray", RelativeLookupArray);
				startActivityForResult(i, RELATIVES);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						_oProgressDialog_mainActivity.dismiss();
					}
				}, 5000);

			}
		});
		ImageButton editbutton1 = (ImageButton) rootView.findViewById(R.id.editbutton1);
		editbutton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
				_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
				_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_oProgressDialog_mainActivity.setCancelable(false);
				_oProgressDialog_mainActivity.show();

				Intent i = new Intent(getActivity(), EmergencyDoctorActivity.class);
				i.putExtra("PhysicianList", PhysicianList);
				startActivityForResult(i, DOCTOR);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						_oProgressDialog_mainActivity.dismiss();
					}
				}, 5000);
			}
		});
		ImageButton editbutton3 = (ImageButton) rootView.findViewById(R.id.editbutton3);
		editbutton3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
				_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
				_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_oProgressDialog_mainActivity.setCancelable(false);
				_oProgressDialog_mainActivity.show();

				Intent i = new Intent(getActivity(), EmergencyInsuranceActivity.class);
				i.putExtra("InsureDetailsList", InsureDetailsList);
				startActivityForResult(i, INSURANCE);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						_oProgressDialog_mainActivity.dismiss();
					}
				}, 5000);
			}
		});

		// The primary editor gets the current key and name plus the lookup list flagged in load,
		// and returns the new key and name under the same extra names.
		ImageButton edit_icon = (ImageButton) rootView.findViewById(R.id.BloodEdit);
		edit_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
				_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
				_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_oProgressDialog_mainActivity.setCancelable(false);
				_oProgressDialog_mainActivity.show();

				Intent i = new Intent(getActivity(), EmergencyPrimaryActivity.class);
				
				i.putExtra("Blood_Group_FK", Blood_Group_FK);
				i.putExtra("Blood_Group_Name", Blood_Group_Name);
				i.putExtra("BloodLookupArray", BloodLookupArray);
				startActivityForResult(i, PRIMARY);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						_oProgressDialog_mainActivity.dismiss();
					}
				}, 5000);
			}
		});
		// Dismisses the onCreateView spinner; load runs on the UI thread without yielding, so no
		// button can have replaced the field's dialog yet.
		_oProgressDialog_mainActivity.dismiss();
	}

	/**
	 * Parses data and returns the first space-separated token of attributeName from the last
	 * tagName element, e.g. "A B" gives "A". Returns null when no element matches or parsing
	 * throws, and an empty string when the attribute is absent, since getAttribute gives "" and
	 * "".split(" ") is [""].
	 */
	public String getLookupDate(String data, String tagName, String attributeName) {

		String lookupDate = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = dBuilder.parse(is);
			NodeList nodes = doc.getElementsByTagName(tagName);

			final int count = nodes.getLength();
			for (int i = 0; i < count; i++) {
				Node node = nodes.item(i);
				Element e = (Element) node;

				String attributeValue = e.getAttribute(attributeName);
				String dateTime = attributeValue;
				lookupDate = dateTime.split(" ")[0];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return lookupDate;
	}

	int poss = 0;
	profile profiledata = new profile();
	XmlLookup TitleLookup = new XmlLookup();
	/**
	 * One ServiceCall shared by load, saveImage and every delete thread; its doInBackground is
	 * called directly each time.
	 */
	ServiceCall asyncTask = new ServiceCall();
	
	/**
	 * Request codes for the photo picker; FROM_GALLERY has no initializer, so it is 0.
	 */
	int TAKE_PHOTO = 1;
	int FROM_GALLERY;
	
	Uri selectedImage;
	/**
	 * Offers camera or gallery, matching the tapped item by its label, so renaming an entry in
	 * items requires changing the comparisons too. The camera branch asks for output in temp.jpg
	 * at the external storage root via EXTRA_OUTPUT, so the image is at that path rather than in
	 * the result Intent; the gallery branch wraps ACTION_PICK on external images in a chooser.
	 */
	private void selectImage() {
	    final CharSequence[] items = { "Take Photo", "Choose from Gallery" };
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle("Add Photo!");
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int item) {
	            if (items[item].equals("Take Photo")) {
	                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                intent.putExtra(MediaStore.EXTRA_OUTPUT,
	                        Uri.fromFile(new File(Environment
	                                .getExternalStorageDirectory(), "temp.jpg")));
	                startActivityForResult(intent, TAKE_PHOTO);
	            } else if (items[item].equals("Choose from Gallery")) {
	                Intent intent = new Intent(
	                        Intent.ACTION_PICK,
	                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                intent.setType("image/*");
	                startActivityForResult(Intent.createChooser(intent, "Select File"), FROM_GALLERY);
	            }
	        }
	    });
	    builder.show();
	}
	
	/**
	 * Asks whether to keep a changed profile picture; on Save it uploads encodedimg with a jpg
	 * extension, stores the returned URL under PatientImage, draws it and starts MainAppActivity.
	 */
	public void saveImage() {
        final CharSequence[] options = { "Save", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Profile picture changed");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Save")) {
                    // This local _oSoap, like _oPostURL below, shadows the field, but the response
                    // still goes into the shared _oDecodedtext field.
                    String _oSoap = "<?xml version=\"1.0\"?>";
        		    // Auth key and user ID are read from preferences again here rather than taken
        		    // from the fields set in onCreateView.
        		    _oSoap += "<Request RequestID=\"1250\" AuthenticationKey=" + "'" + Utils.getSharedPeference(getActivity(),"AuthenticationKey") + "'>";
        		    _oSoap += "<Params>";
        		    _oSoap += "<ProfileImageData HODO_ID =" + "'" + Utils.getSharedPeference(getActivity(),"HODO_ID") + "'"+"  Ext ='" + "jpg" + "'" + " Image =" + "'" + encodedimg + "'" + " />";
        		    _oSoap += "</Params>";
        		    _oSoap += "</Request>";
        		    if (_oSoap != "")
                    {
                        try
                        {
                        	String _oPostURL = "https://myhodo.com/webservices/index.php/emr/execute/";
                               _oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);
                               
                               // The new image location comes from the URL attribute of the
                               // Response element.
                               String URL = Utils.xmlParse(_oDecodedtext, "Response", "URL");
                               
                               Utils.setSharedPreferences(getActivity(), "PatientImage", URL);
                               // decodeFile returns null when the path holds no decodable image,
                               // and setImageBitmap(null) leaves the view empty.
                               Bitmap bmap = BitmapFactory.decodeFile(URL);
                    	      _imgPatientimage.setImageBitmap(bmap);
                    	      // The selectedtab extra "2" is passed as a string for
                    	      // MainAppActivity to read.
                    	      Intent mainIntent = new Intent(getActivity(), MainAppActivity.class);
          			        mainIntent.putExtra("selectedtab","2");
          			        startActivity(mainIntent);
                    	      

                         }
                           catch (Exception e)
                           {
                               Context con = getActivity().getApplicationContext();
                               // Upload and parsing failures are reported through Utils.Exception;
                               // PatientImage keeps its old value only if the failure came before
                               // setSharedPreferences.
                               Utils.Exception(con);

                           }

                       }	
                	  	
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();

    }
	
	public byte[] getBytesFromBitmap(Bitmap bitmap) {
	    // Compresses in memory at JPEG quality 70 and returns the bytes; the bitmap itself is not
	    // changed.
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
	    return stream.toByteArray();
	}

	// Collects the given attribute of every nodeTagname element under the first elementTagname element
	public ArrayList<String> Emergency(String data, String elementTagname, String nodeTagname, String attribute) {

		// Starts empty and is returned as is on any failure, so callers get an empty list both for
		// a missing section, where item(0) is null and the next call throws, and for unparsable
		// data.
		ArrayList<String> arrayEmergencyData = new ArrayList<String>();

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder;

			dBuilder = dbFactory.newDocumentBuilder();

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = dBuilder.parse(is);

			// Only the first elementTagname element is searched, but getElementsByTagName on it
			// also matches nested descendants. E.g. InsuranceDetails holding InsureDetails
			// elements with PEID_ID_PK 5 and 9 gives ["5","9"] for that attribute.
			Node node = doc.getElementsByTagName(elementTagname).item(0);
			Element e = (Element) node;
			NodeList nameList = e.getElementsByTagName(nodeTagname);
			final int count = nameList.getLength();
			for (int i = 0; i < count; i++) {
				Element nameElement = (Element) nameList.item(i);
				// getAttribute returns "" for an absent attribute, so each matched element adds
				// exactly one entry and index alignment across calls holds.
				final String value = nameElement.getAttribute(attribute);

				arrayEmergencyData.add(value);

			}
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

		return arrayEmergencyData;
	}

	// Relatives
	public void populateRelativeLayout() {

		// The relatives container is looked up once and cached in the field, so this method also
		// sets up the parent the other sections inflate against.
		if (_oLinearlayout == null) {
			_oLinearlayout = (LinearLayout) rootView.findViewById(R.id.relatives_layout);
		}

		try {
			// Clears earlier rows so a redraw after a delete or editor return does not stack rows;
			// any exception here is ignored.
			_oLinearlayout.removeAllViews();
		} catch (Exception e) {
		}

		// An empty list gets one placeholder whose add link opens the same editor as the edit
		// button; the loop below then adds nothing.
		if (RelativeDetailsList.size() == 0) {
			View relativelayout = getActivity().getLayoutInflater().inflate(R.layout.default_add_old_inflate,_oLinearlayout, false);

			TextView add_link = (TextView) relativelayout.findViewById(R.id.add_link);
			add_link.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
					_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
					_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					_oProgressDialog_mainActivity.setCancelable(false);
					_oProgressDialog_mainActivity.show();

					Intent i = new Intent(getActivity(), EmergencyRelativeActivity.class);
					i.putExtra("RelativeDetailsList", RelativeDetailsList);
					i.putExtra("RelativeLookupArray", RelativeLookupArray);
					startActivityForResult(i, RELATIVES);

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							_oProgressDialog_mainActivity.dismiss();
						}
					}, 5000);

				}
			});

			// runOnUiThread runs at once when already on the UI thread, which is where every
			// caller shown here invokes this method, so rows are added in list order.
			getActivity().runOnUiThread(new Runnable() {
		         @Override
		         public void run() {
		        	 _oLinearlayout.addView(relativelayout);
		         }
		     });
		           
		}

		for (int i = 0; i < RelativeDetailsList.size(); i++) {
			// The container's tag ends up holding the last row index; each row and delete icon
			// carries its own index tag.
			_oLinearlayout.setTag(i);
			final RelativeDetails relativeDetails = RelativeDetailsList.get(i);
			View relativelayout = getActivity().getLayoutInflater().inflate(R.layout.emergencyrelatives_inflate,
					_oLinearlayout, false);
			relativelayout.setTag(i);

			TextView relationship_value = (TextView) relativelayout.findViewById(R.id.relationship_value);
			TextView relative_name_value = (TextView) relativelayout.findViewById(R.id.relative_name_value);
			TextView relative_contact_value = (TextView) relativelayout.findViewById(R.id.relative_contact_value);
			TextView relative_status_value = (TextView) relativelayout.findViewById(R.id.relative_status_value);

			relationship_value.setText(relativeDetails.getPERD_Relation());
			relative_name_value.setText(relativeDetails.getPERD_Relatives_Name());
			relative_contact_value.setText(relativeDetails.getPERD_Relatives_Contact_No());
			// Status "10" shows Active; null is first mapped to "0" so equals cannot throw, and
			// any other value, e.g. "0" or "11", shows Inactive.
			String status = relativeDetails.getPERD_Number_Status();
			if (status == null) {
				status = "0";
			}
			if (status.equals("10")) {
				status = "Active";
			} else {
				status = "Inactive";
			}
			relative_status_value.setText(status);

			ImageView delete_button = (ImageView) relativelayout.findViewById(R.id.delete_button);
			// The icon's tag stores the row index; the click reads it back with toString and
			// parseInt, e.g. tag 2 selects the third relative.
			delete_button.setTag(i);
			delete_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					String strTag = v.getTag().toString();
					curindex = Integer.parseInt(v.getTag().toString());
					RelativeDetails addressData = RelativeDetailsList.get(Integer.parseInt(strTag));
					 strID = addressData.getPERD_ID_PK();
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setTitle("Delete");
					alertDialog.setMessage("Do you want to delete this ?");
					// On confirm the delete request runs on a new thread because the service call
					// returns its response directly; only a FunctionStatus of "1" removes the row
					// locally.
					alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
							_oProgressDialog_mainActivity.setMessage(getString(R.string.processing_msg));
							_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							_oProgressDialog_mainActivity.setCancelable(false);
							_oProgressDialog_mainActivity.show();

							new Thread(new Runnable() {
								public void run() {
									
									// Built into the shared _oSoap field; strID is read here when
									// the thread runs, not when the icon was tapped.
									_oSoap = "<?xml version=\"1.0\"?>";
									_oSoap += "<Request RequestID=\"1265\" AuthenticationKey=" + "'" + _oAuthenticationKey + "'" + ">";
									_oSoap += "<Params>";
									_oSoap += "<RelativesDetails ID =" + "'" + strID + "'" + " />";
									_oSoap += "</Params>";
									_oSoap += "</Request>";

									if (_oSoap != "") {
											_oPostURL = "https://myhodo.com/webservices/index.php/emr/execute/";
											_oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);
											Utils.xmlParse(_oDecodedtext, "Response","Message");
											String success = Utils.xmlParse(_oDecodedtext, "Response","FunctionStatus");
											Utils.xmlParse(_oDecodedtext, "Response","TransactionID");
											// Removal and redraw are posted to the UI thread; the
											// redraw rebuilds every row, so tags are renumbered
											// from 0 after the removal.
											if (success.equals("1")) {

													// the list and its rows belong to the UI thread
													getActivity().runOnUiThread(new Runnable() {
														public void run() {
													RelativeDetailsList.remove(curindex);
													populateRelativeLayout();
														}
													});
											} 
										
									}

									// The spinner is dismissed after the status check whether or
									// not the row was removed.
									_oProgressDialog_mainActivity.dismiss();

								}
							}).start();

						}
					});
					alertDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					alertDialog.show();

				}
			});
			
			getActivity().runOnUiThread(new Runnable() {
		         @Override
		         public void run() {
		        	 _oLinearlayout.addView(relativelayout);
		         }
		     });

		}
	}

	// physician
	public void populatePhysicianLayout() {

		// Unlike the relatives section, the physician container is looked up again on each call.
		LinearLayout _oLinearlayout2 = (LinearLayout) rootView.findViewById(R.id.physician_layout);

		try {
			_oLinearlayout2.removeAllViews();
		} catch (Exception e) {
		}

		// Same placeholder pattern as relatives, with the add link opening the doctor editor.
		if (PhysicianList.size() == 0) {
			View relativelayout = getActivity().getLayoutInflater().inflate(R.layout.default_add_old_inflate,_oLinearlayout2, false);

			TextView add_link = (TextView) relativelayout.findViewById(R.id.add_link);
			add_link.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
					_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
					_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					_oProgressDialog_mainActivity.setCancelable(false);
					_oProgressDialog_mainActivity.show();

					Intent i = new Intent(getActivity(), EmergencyDoctorActivity.class);
					i.putExtra("PhysicianList", PhysicianList);
					startActivityForResult(i, DOCTOR);

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							_oProgressDialog_mainActivity.dismiss();
						}
					}, 5000);
				}
			});

			getActivity().runOnUiThread(new Runnable() {
		         @Override
		         public void run() {
		        	 _oLinearlayout2.addView(relativelayout);
		         }
		     });
		}

		for (int i = 0; i < PhysicianList.size(); i++) {
			_oLinearlayout2.setTag(i);
			final PhysicianDetails physicianDetails = PhysicianList.get(i);
			View relativelayout = getActivity().getLayoutInflater()
					.inflate(R.layout.emergencyprimaryphyscn_inflate, _oLinearlayout, false);
			relativelayout.setTag(i);

			TextView Emergencyprimaryphysician_contact = (TextView) relativelayout.findViewById(R.id.Emergencyprimaryphysician_contact);
			TextView Emergencyprimaryphysician_name = (TextView) relativelayout.findViewById(R.id.Emergencyprimaryphysician_name);

			Emergencyprimaryphysician_name.setText(physicianDetails.getPEPD_Doctor_Name());
			Emergencyprimaryphysician_contact.setText(physicianDetails.getPEPD_Doctor_Contact_No());

			ImageView delete_button = (ImageView) relativelayout.findViewById(R.id.delete_button);
			// The tag holds the row index, read back on click to pick the PhysicianDetails whose
			// PEPD_ID_PK is sent.
			delete_button.setTag(i);
			delete_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					String strTag = v.getTag().toString();
					curindex = Integer.parseInt(v.getTag().toString());
					PhysicianDetails addressData = PhysicianList.get(Integer.parseInt(strTag));
					strID = addressData.getPEPD_ID_PK();
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setTitle("Delete");
					alertDialog.setMessage("Do you want to delete this ?");
					alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
							_oProgressDialog_mainActivity.setMessage(getString(R.string.processing_msg));
							_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							_oProgressDialog_mainActivity.setCancelable(false);
							_oProgressDialog_mainActivity.show();

							// Same worker-thread delete as relatives, sending a DoctorsDetails
							// element with its own RequestID and removing curindex from
							// PhysicianList on status "1".
							new Thread(new Runnable() {
								public void run() {
									
										_oSoap = "<?xml version=\"1.0\"?>";
										_oSoap += "<Request RequestID=\"1266\" AuthenticationKey=" + "'" + _oAuthenticationKey + "'" + ">";
										_oSoap += "<Params>";
										_oSoap += "<DoctorsDetails ID =" + "'" + strID + "'" + " />";
										_oSoap += "</Params>";
										_oSoap += "</Request>";
										if (_oSoap != "") {
												_oPostURL = "https://myhodo.com/webservices/index.php/emr/execute/";
												_oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);
												Utils.xmlParse(_oDecodedtext, "Response","Message");
												String success = Utils.xmlParse(_oDecodedtext, "Response",
														"FunctionStatus");
												Utils.xmlParse(_oDecodedtext, "Response","TransactionID");
												if (success.equals("1")) {
														// the list and its rows belong to the UI thread
														getActivity().runOnUiThread(new Runnable() {
															public void run() {
														PhysicianList.remove(curindex);
														populatePhysicianLayout();
															}
														});
												} 
										}

									_oProgressDialog_mainActivity.dismiss();

								}
							}).start();

						}
					});
					alertDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					alertDialog.show();

				}
			});
			
			getActivity().runOnUiThread(new Runnable() {
		         @Override
		         public void run() {
		        	 _oLinearlayout2.addView(relativelayout);
		         }
		     });

		}
	}

	// Hospital
	public void populateHospitalLayout() {
		// The hospital container is looked up on each call; the remove, placeholder and row steps
		// mirror the other sections.
		LinearLayout _oLinearlayout3 = (LinearLayout) rootView.findViewById(R.id.hospital_layout);

		try {
			_oLinearlayout3.removeAllViews();
		} catch (Exception e) {
		}

		// The placeholder's add link opens the hospital editor with the empty list.
		if (HospitalList.size() == 0) {
			View relativelayout = getActivity().getLayoutInflater().inflate(R.layout.default_add_old_inflate,_oLinearlayout3, false);

			TextView add_link = (TextView) relativelayout.findViewById(R.id.add_link);
			add_link.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
					_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
					_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					_oProgressDialog_mainActivity.setCancelable(false);
					_oProgressDialog_mainActivity.show();

					Intent i = new Intent(getActivity(), EmergencyHospitalActivity.class);
					i.putExtra("HospitalList", HospitalList);
					startActivityForResult(i, HOSPITAL);

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							_oProgressDialog_mainActivity.dismiss();
						}
					}, 5000);

				}
			});
			 getActivity().runOnUiThread(new Runnable() {
		         @Override
		         public void run() {
		        	 _oLinearlayout3.addView(relativelayout);
		         }
		     });
		}

		for (int i = 0; i < HospitalList.size(); i++) {
			_oLinearlayout3.setTag(i);
			final HospitalDetails hospitalDetails = HospitalList.get(i);
			View relativelayout = getActivity().getLayoutInflater()
					.inflate(R.layout.emergencyprimaryhsptl_inflate, _oLinearlayout, false);
			relativelayout.setTag(i);

			TextView Emergencyprimaryhospital_name = (TextView) relativelayout.findViewById(R.id.Emergencyprimaryhospital_name);
			TextView Emergencyprimaryhospital_contactno = (TextView) relativelayout.findViewById(R.id.Emergencyprimaryhospital_contactno);
			TextView Emergencyprimaryhospital_address = (TextView) relativelayout.findViewById(R.id.Emergencyprimaryhospital_address);
			TextView Emergencyprimaryhospital_mrno = (TextView) relativelayout.findViewById(R.id.Emergencyprimaryhospital_mrno);

			// The city is shown in the address field and the MR number in its own field.
			Emergencyprimaryhospital_name.setText(hospitalDetails.getPEHD_Hospital_Name());
			Emergencyprimaryhospital_contactno.setText(hospitalDetails.getPEHD_Hospital_Contact_No());
			Emergencyprimaryhospital_address.setText(hospitalDetails.getPEHD_Hospital_City());
			Emergencyprimaryhospital_mrno.setText(hospitalDetails.getPEHD_Hospital_MR_No());

			ImageView delete_button = (ImageView) relativelayout.findViewById(R.id.delete_button);
			delete_button.setTag(i);
			delete_button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					String strTag = v.getTag().toString();
					curindex = Integer.parseInt(v.getTag().toString());
					HospitalDetails addressData = HospitalList.get(Integer.parseInt(strTag));
					// The hospital's PEHD_ID_PK becomes strID for the delete request built on the
					// worker thread.
					strID = addressData.getPEHD_ID_PK();
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setTitle("Delete");
					alertDialog.setMessage("Do you want to delete this ?");
					alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
							_oProgressDialog_mainActivity.setMessage(getString(R.string.processing_msg));
							_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							_oProgressDialog_mainActivity.setCancelable(false);
							_oProgressDialog_mainActivity.show();

							new Thread(new Runnable() {
								public void run() {

										_oSoap = "<?xml version=\"1.0\"?>";
										_oSoap += "<Request RequestID=\"1267\" AuthenticationKey=" + "'" + _oAuthenticationKey + "'" + ">";
										_oSoap += "<Params>";
										// Sends a HospitalDetails element with the chosen ID under
										// its own RequestID.
										_oSoap += "<HospitalDetails ID =" + "'" + strID + "'" + " />";
										_oSoap += "</Params>";
										_oSoap += "</Request>";

										if (_oSoap != "") {
												
											_oPostURL = "https://myhodo.com/webservices/index.php/emr/execute/";
											_oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);
											Utils.xmlParse(_oDecodedtext, "Response","Message");
											String success = Utils.xmlParse(_oDecodedtext, "Response","FunctionStatus");
											Utils.xmlParse(_oDecodedtext, "Response","TransactionID");

											// Checking if deleted successfully
											if (success.equals("1")) {

													// the list and its rows belong to the UI thread
													getActivity().runOnUiThread(new Runnable() {
														public void run() {
													// Runs on the UI thread and removes the index in
													// curindex at this moment, then rebuilds all
													// hospital rows.
													HospitalList.remove(curindex);
													populateHospitalLayout();
														}
													});
											}
										}

									_oProgressDialog_mainActivity.dismiss();

								}
							}).start();

						}
					});
					alertDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					alertDialog.show();

				}
			});
			
			getActivity().runOnUiThread(new Runnable() {
		         @Override
		         public void run() {
		        	 _oLinearlayout3.addView(relativelayout);
		         }
		     });

		}
	}

	// Insurance
	ArrayList<PhysicianDetails> PhysicianList = new ArrayList<PhysicianDetails>();
	/**
	 * Section lists filled by load and replaced wholesale by onActivityResult; the populate
	 * methods and delete callbacks use whichever instance the field holds when they run.
	 */
	ArrayList<HospitalDetails> HospitalList = new ArrayList<HospitalDetails>();
	ArrayList<InsureDetails> InsureDetailsList = new ArrayList<InsureDetails>();
	/**
	 * Lookup lists built in load and passed to the primary and relatives editors.
	 */
	ArrayList<XmlLookup>BloodLookupArray = new ArrayList<XmlLookup>();
	ArrayList<XmlLookup>RelativeLookupArray = new ArrayList<XmlLookup>();
	ArrayList<RelativeDetails> RelativeDetailsList = new ArrayList<RelativeDetails>();

	/**
	 * Draws insurance rows like the other sections: clear, placeholder when empty, then one row
	 * per entry.
	 */
	public void populateInsuranceLayout() {
		LinearLayout _oLinearlayout4 = (LinearLayout) rootView.findViewById(R.id.insurance_layout);

		try {
			_oLinearlayout4.removeAllViews();
		} catch (Exception e) {
		}

		if (InsureDetailsList.size() == 0) {
			View relativelayout = getActivity().getLayoutInflater().inflate(R.layout.default_add_old_inflate,_oLinearlayout4, false);

			TextView add_link = (TextView) relativelayout.findViewById(R.id.add_link);
			add_link.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
					_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
					_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					_oProgressDialog_mainActivity.setCancelable(false);
					_oProgressDialog_mainActivity.show();

					Intent i = new Intent(getActivity(), EmergencyInsuranceActivity.class);
					i.putExtra("InsureDetailsList", InsureDetailsList);
					startActivityForResult(i, INSURANCE);

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							_oProgressDialog_mainActivity.dismiss();
						}
					}, 5000);
				}
			});
			
			getActivity().runOnUiThread(new Runnable() {
		         @Override
		         public void run() {
		        	 _oLinearlayout4.addView(relativelayout);
		         }
		     });
		}

		for (int i = 0; i < InsureDetailsList.size(); i++) {
			_oLinearlayout4.setTag(i);
			final InsureDetails insureDetails = InsureDetailsList.get(i);
			// Each row shows company name, contact number and policy number.
			View relativelayout = getActivity().getLayoutInflater().inflate(R.layout.emergencyinsurance_inflate, _oLinearlayout,
					false);
			relativelayout.setTag(i);

			TextView Emergencyinsurance_company_name = (TextView) relativelayout
					.findViewById(R.id.Emergencyinsurance_company_name);
			TextView Emergencyinsurance_company_phno = (TextView) relativelayout
					.findViewById(R.id.Emergencyinsurance_company_phno);
			TextView Emergencyinsurance_company_mrno = (TextView) relativelayout
					.findViewById(R.id.Emergencyinsurance_company_mrno);

			Emergencyinsurance_company_name.setText(insureDetails.getPEID_Insurance_Company_Name());
			Emergencyinsurance_company_phno.setText(insureDetails.getPEID_Insurance_Company_Contact_No());
			Emergencyinsurance_company_mrno.setText(insureDetails.getPEID_Insurance_Policy_No());

			ImageView delete_button = (ImageView) relativelayout.findViewById(R.id.delete_button);
			delete_button.setTag(i);
			delete_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				
					String strTag = v.getTag().toString();
					curindex = Integer.parseInt(v.getTag().toString());
					InsureDetails addressData = InsureDetailsList.get(Integer.parseInt(strTag));
					// The policy's PEID_ID_PK becomes strID for the delete request.
					strID = addressData.getPEID_ID_PK();
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setTitle("Delete");
					alertDialog.setMessage("Do you want to delete this ?");
					alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
							_oProgressDialog_mainActivity.setMessage(getString(R.string.processing_msg));
							_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							_oProgressDialog_mainActivity.setCancelable(false);
							_oProgressDialog_mainActivity.show();

							new Thread(new Runnable() {
								public void run() {

										_oSoap = "<?xml version=\"1.0\"?>";
										_oSoap += "<Request RequestID=\"1268\" AuthenticationKey=" + "'" + _oAuthenticationKey + "'" + ">";
										_oSoap += "<Params>";
										// Sends an InsuranceDetails element with the chosen ID
										// under its own RequestID; success is judged only by
										// FunctionStatus "1".
										_oSoap += "<InsuranceDetails ID =" + "'" + strID + "'" + " />";
										_oSoap += "</Params>";
										_oSoap += "</Request>";

										if (_oSoap != "") {
												
											_oPostURL = "https://myhodo.com/webservices/index.php/emr/execute/";
											_oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);
											Utils.xmlParse(_oDecodedtext, "Response",
													"Message");
											String success = Utils.xmlParse(_oDecodedtext, "Response",
													"FunctionStatus");
											Utils.xmlParse(_oDecodedtext, "Response",
													"TransactionID");
											// Checking if deleted successfully
											if (success.equals("1")) {

													// the list and its rows belong to the UI thread
													getActivity().runOnUiThread(new Runnable() {
														public void run() {
													// Runs on the UI thread, removes the index held in
													// curindex at that time and rebuilds every insurance
													// row.
													InsureDetailsList.remove(curindex);
													populateInsuranceLayout();
														}
													});

											} 
										} 

									_oProgressDialog_mainActivity.dismiss();

								}
							}).start();

						}
					});
					alertDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					alertDialog.show();

				}
			});
			
			getActivity().runOnUiThread(new Runnable() {
		         @Override
		         public void run() {
		        	 _oLinearlayout4.addView(relativelayout);
		         }
		     });

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are handled; a cancelled editor leaves its list and rows
		// unchanged. TAKE_PHOTO and FROM_GALLERY codes match no branch here.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == DOCTOR) {

				// Each branch replaces its whole list with the editor's copy and redraws, so the
				// editor must send back the full list under the same extra name it received.
				PhysicianList = (ArrayList<PhysicianDetails>) data
						.getSerializableExtra("PhysicianList");

				populatePhysicianLayout();
			}

			else if (requestCode == HOSPITAL) {

				HospitalList = (ArrayList<HospitalDetails>) data
						.getSerializableExtra("HospitalList");

				populateHospitalLayout();

			} else if (requestCode == INSURANCE) {

				InsureDetailsList = (ArrayList<InsureDetails>) data
						.getSerializableExtra("InsureDetailsList");
				
				populateInsuranceLayout();

			} else if (requestCode == RELATIVES) {

				RelativeDetailsList = (ArrayList<RelativeDetails>) data
						.getSerializableExtra("RelativeDetailsList");

				populateRelativeLayout();

			}

			else if (requestCode == PRIMARY) {

				// Both values are kept so the next tap on the blood edit button sends the new
				// choice; only the name is shown.
				Blood_Group_Name = data.getStringExtra("Blood_Group_Name");
				Blood_Group_FK = data.getStringExtra("Blood_Group_FK");
				Blood.setText(Blood_Group_Name);
				
			}

		}

	}
}
