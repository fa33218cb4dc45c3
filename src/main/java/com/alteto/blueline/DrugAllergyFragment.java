/*
 * Shows a patient's drug allergies and lets the user edit or delete them. After a short delay it
 * sends request 129 with the stored authentication key and card number. It parses the XML reply
 * into index-aligned attribute lists, combines them into DrugAllergy objects and ID/text lookup
 * lists, and draws one row per allergy. The edit button and the add link both open
 * DrugAllerrgyActivity with these lists, and its result replaces DrugAllergyList and redraws the
 * rows. A row's delete button asks for confirmation, sends request 132 on a worker thread and,
 * when FunctionStatus is "1", removes the entry and redraws.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.alteto.blueline.objects.DrugAllergy;
import com.alteto.blueline.objects.XmlLookup;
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

/**
 * The fields are shared by the load, redraw, edit and delete paths; the progress dialog field is
 * reassigned by each action that shows a spinner.
 */
public class DrugAllergyFragment extends Fragment {
	ImageView _oMenu, _imgPatientimage, _btnHome, _btnEdit, _btnEmail, _btnSMS,
			_btnOkEmail, _btnOkSms;
	TextView Blood;
	String _oAuthenticationKey, encodedimg, _oTitle,
			_oFirstName, _oLastName, _oImage, _oAge, _oSex, _oHodoID,
			_oResponseID, _oDecodedtext, _oSoap, _oPostURL;
	View rootView;
	/**
	 * The request code passed to startActivityForResult; onActivityResult only accepts a result
	 * that carries this same code.
	 */
	int DRUG = 16;
	ProgressDialog _oProgressDialog_mainActivity;
	EditText FirstName;
	/**
	 * Index of the last row whose delete button was tapped; the delete worker reads it after the
	 * reply arrives to choose which entry to remove.
	 */
	int curindex = 0;
	int TAKE_PHOTO = 1;
	/**
	 * Primary key of the allergy chosen for deletion, inserted as the ID attribute of request 132.
	 */
	String strID = "";
	LinearLayout _oLinearlayout;
	/**
	 * Its doInBackground is called directly as an ordinary method, so each call returns the reply
	 * text in the thread that calls it.
	 */
	ServiceCall asyncTask = new ServiceCall();
	/**
	 * The allergy rows shown on screen; this list is sent to the edit activity and replaced by the
	 * list that activity returns.
	 */
	ArrayList<DrugAllergy> DrugAllergyList = new ArrayList<DrugAllergy>();
	ArrayList<String> _arryAllergyName = new ArrayList<String>();
	ArrayList<String> _arrayAllergyDate = new ArrayList<String>();
	ArrayList<String> _arrayNonDrugAllergyDelete = new ArrayList<String>();
	ArrayList<String> _arrayNonDrugAllergyDeleteDisplay = new ArrayList<String>();
	/**
	 * ID/text pairs for allergens and reactions, built from the lookup section of the reply and
	 * handed to the edit activity.
	 */
	ArrayList<XmlLookup> AllergyNameArray = new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> ReactionNameArray = new ArrayList<XmlLookup>();
	/**
	 * These text and ID lists are paired by position, so entry i of each ID list belongs to entry
	 * i of the matching text list.
	 */
	ArrayList<String> _arryAllergyName_lookup = new ArrayList<String>();
	ArrayList<String> _arryAllergyName_lookupID = new ArrayList<String>();
	ArrayList<String> _arrayAllergyReaction_lookup = new ArrayList<String>();
	ArrayList<String> _arrayAllergyReaction_lookupID = new ArrayList<String>();
	ArrayList<String> _arrayARL_Reaction = new ArrayList<String>();
	ArrayList<String> _arrayPAD_Comment = new ArrayList<String>();
	ArrayList<String> _arrayPAD_Severity = new ArrayList<String>();
	ArrayList<String> _arrayPAD_ReactionID = new ArrayList<String>();
	ArrayList<String> _arrayPAD_AllergenID_FK = new ArrayList<String>();
	ArrayList<String> _arrayPAD_ID_PK = new ArrayList<String>();
	String _strFirstName, _strLastName, _strMail, _strTitle, _strSex, _strDOB, _strStreet,
			districtID, _strDistrict, _strCity, _strState, _strPincode, _strCountry, countryID, _strMobNo,
			_strOfficephoneExt, _strOfficephone, _strResPhone;
	int height, width, popupWidth, popupHeight, poss = 0;
	Uri selectedImage;
	int PIC_CROP, FROM_GALLERY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated before the data arrives so that the view can be returned at once.
		rootView = inflater.inflate(R.layout.fragment_drug_allergy, container, false);

		_oAuthenticationKey = Utils.getSharedPeference(getActivity(),
				"AuthenticationKey");
		_oHodoID = Utils.getSharedPeference(getActivity(), "HODO_ID");
		_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
		_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_oProgressDialog_mainActivity.setCancelable(true);
		_oProgressDialog_mainActivity.show();
		// The Handler is created on the UI thread, so load also runs there. The 500 ms delay lets
		// the fragment return its view and show the spinner first.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				load();
			}
		}, 500);
		return rootView;

	}

	public void load() {
		// One request carries two parts: the AllergyList (Selection 2) for the card number, and
		// the AllergyLookups lookup tables.
		_oSoap = "<?xml version=\"1.0\"?>";
		_oSoap = _oSoap + "<Request  RequestID=\"129\" AuthenticationKey='"
				+ _oAuthenticationKey + "'>";
		_oSoap = _oSoap + "<Params>";
		_oSoap = _oSoap + "<AllergyList Card_number ='" + _oHodoID
				+ "' Selection =\"2\" />";
		_oSoap = _oSoap + "<Lookup Name = 'AllergyLookups' />";
		_oSoap = _oSoap + "</Params>";
		_oSoap = _oSoap + "</Request>";

		if (_oSoap != "") {
			try {
				_oPostURL = "https://emr-service.example/webservices/index.php/emr/execute/";
				// The whole reply is kept as text, and each extraction call below parses it again
				// from the start.
				_oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);
				// Each getData call returns one value per AllergyList element in document order,
				// or "" where that element lacks the attribute. Because of this, entry i of every
				// list belongs to the same allergy.
				_arryAllergyName = getData(_oDecodedtext, "AllergyList",
						"AllergenName");
				// getDate keeps only the text before the first space of DateIdentified, so any
				// time part after the date is dropped.
				_arrayAllergyDate = getDate(_oDecodedtext,"AllergyList","DateIdentified");
				_arrayARL_Reaction = getData(_oDecodedtext, "AllergyList",
						"ARL_Reaction");
				_arrayPAD_Comment = getData(_oDecodedtext, "AllergyList",
						"PAD_Comment");
				_arrayPAD_Severity = getData(_oDecodedtext, "AllergyList",
						"PAD_Severity");
				_arrayPAD_ReactionID = getData(_oDecodedtext, "AllergyList",
						"PAD_ReactionID");
				_arrayPAD_AllergenID_FK = getData(_oDecodedtext, "AllergyList",
						"PAD_AllergenID_FK");
				_arrayPAD_ID_PK = getData(_oDecodedtext, "AllergyList",
						"PAD_ID_PK");
				_arrayNonDrugAllergyDelete = getData(_oDecodedtext,
						"AllergyList", "PAD_ID_PK");
				_arrayNonDrugAllergyDeleteDisplay = getData(_oDecodedtext,
						"AllergyList", "Is_Editable");
				_arryAllergyName_lookup = Utils.getLOOKUPDATA(_oDecodedtext,
						"DrugFormulation", "Item", "Text");
				_arryAllergyName_lookupID = Utils.getLOOKUPDATA(_oDecodedtext,
						"DrugFormulation", "Item", "ID");
				_arrayAllergyReaction_lookup = Utils.getLOOKUPDATA(_oDecodedtext,
						"AllergyReaction", "Item", "Text");
				_arrayAllergyReaction_lookupID = Utils.getLOOKUPDATA(_oDecodedtext,
						"AllergyReaction", "Item", "ID");

				// The loop runs to the length of the text list, so the ID list must have at least
				// as many entries. The pairs are appended to the lists built at field creation.
				for (int i = 0; i < _arryAllergyName_lookup.size(); i++) {
					XmlLookup value = new XmlLookup();
					value.setId(_arryAllergyName_lookupID.get(i));
					value.setText(_arryAllergyName_lookup.get(i));
					AllergyNameArray.add(value);
				}
				for (int i = 0; i < _arrayAllergyReaction_lookup.size(); i++) {
					XmlLookup value = new XmlLookup();
					value.setId(_arrayAllergyReaction_lookupID.get(i));
					value.setText(_arrayAllergyReaction_lookup.get(i));
					ReactionNameArray.add(value);
				}

				// The loop runs to the length of the allergen-name list, and every other list is
				// read at the same index i to fill one DrugAllergy.
				for (int i = 0; i < _arryAllergyName.size(); i++) {
					DrugAllergy value = new DrugAllergy();
					value.setAllergenName(_arryAllergyName.get(i));
					value.setARL_Reaction(_arrayARL_Reaction.get(i));
					value.setAllergenID_FK(_arrayPAD_AllergenID_FK.get(i));
					
					value.setPAD_Comment(_arrayPAD_Comment.get(i));
					value.setPAD_ID_PK(_arrayPAD_ID_PK.get(i));
					value.setDateIdentified(_arrayAllergyDate.get(i));
					
					DrugAllergyList.add(value);
				}

				populateDrugAllergyListLayout();

			} catch (Exception e) {
				Context con = getActivity().getApplicationContext();
				Utils.Exception(con);
			}
		}

		// The edit button is wired whether or not loading succeeded, so it can open the editor
		// with partial or empty lists.
		ImageButton editbutton = (ImageButton) rootView
				.findViewById(R.id.editbutton);
		editbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new spinner replaces the shared field and is dismissed after 5 seconds,
				// whether or not the edit activity has returned.
				_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
				_oProgressDialog_mainActivity
						.setMessage(getString(R.string.loading_msg));
				_oProgressDialog_mainActivity
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_oProgressDialog_mainActivity.setCancelable(false);
				_oProgressDialog_mainActivity.show();
				Intent i = new Intent(getActivity(), DrugAllerrgyActivity.class);
				i.putExtra("DrugAllergyList", DrugAllergyList);
				i.putExtra("ReactionNameArray", ReactionNameArray);
				i.putExtra("AllergyNameArray",AllergyNameArray);
				// Index 0 tells the edit activity which entry to start from.
				i.putExtra("index", 0);
				startActivityForResult(i, DRUG);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						_oProgressDialog_mainActivity.dismiss();
					}
				}, 5000);
			}
		});
		// Dismisses the spinner shown in onCreateView, on both the success and the failure path.
		_oProgressDialog_mainActivity.dismiss();
	}
	
	
	/**
	 * Parses the XML and returns the text before the first space of the attribute from the last
	 * matching element, because each loop pass overwrites the result. With three matches, only the
	 * third element's value is returned. It returns null when nothing matches or parsing fails.
	 */
	public String getLookupDate(String data, String tagName, String attributeName) {
		String lookupDate = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));

			Document doc = dBuilder.parse(is);
			NodeList nodes = doc.getElementsByTagName(tagName);
			int nodeCount = nodes.getLength();
			for (int i = 0; i < nodeCount; i++) {

				Node node = nodes.item(i);
				Element e = (Element) node;
				String attributeValue = e.getAttribute(attributeName);
				String dateTime = attributeValue;
				lookupDate = dateTime.split(" ")[0];

			}
			return lookupDate;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return lookupDate;
	}

	
	/**
	 * Rebuilds every row from DrugAllergyList. It is called after load, after the edit activity
	 * returns, and after a successful delete. Rows are added through runOnUiThread, which runs
	 * them immediately when already on the UI thread, so they appear in list order.
	 */
	public void populateDrugAllergyListLayout() {
		if (DrugAllergyList != null) {

			// The container is looked up only on the first call and reused after that.
			if (_oLinearlayout == null)
				_oLinearlayout = (LinearLayout) rootView
						.findViewById(R.id.relatives_layout);

			try {

				// Old rows are cleared so that a redraw never shows duplicates; any failure here
				// is ignored.
				_oLinearlayout.removeAllViews();
			} catch (Exception e) {

			}
			// With no allergies, a single placeholder row offers an add link that opens the same
			// editor as the edit button.
			if (DrugAllergyList.size() == 0) {

				final View relativelayout = getActivity()
						.getLayoutInflater()
						.inflate(R.layout.default_add_old_inflate,
								_oLinearlayout, false);

				TextView add_link = (TextView) relativelayout
						.findViewById(R.id.add_link);
				add_link.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						_oProgressDialog_mainActivity = new ProgressDialog(
								getActivity());
						_oProgressDialog_mainActivity
								.setMessage(getString(R.string.loading_msg));
						_oProgressDialog_mainActivity
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						_oProgressDialog_mainActivity.setCancelable(false);
						_oProgressDialog_mainActivity.show();
						Intent i = new Intent(getActivity(),
								DrugAllerrgyActivity.class);
						i.putExtra("DrugAllergyList", DrugAllergyList);
						i.putExtra("ReactionNameArray", ReactionNameArray);
						i.putExtra("AllergyNameArray",AllergyNameArray);
						i.putExtra("index", 0);
						startActivityForResult(i, DRUG);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								_oProgressDialog_mainActivity.dismiss();
							}
						}, 5000);
					}

				});
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						_oLinearlayout.addView(relativelayout);
					}
				});

			}

			for (int i = 0; i < DrugAllergyList.size(); i++) {
				final DrugAllergy drugallergyDetails = DrugAllergyList
						.get(i);
				final View allergylistlayout = getActivity()
						.getLayoutInflater().inflate(
								R.layout.drug_allergy_list_inflate,
								_oLinearlayout, false);
				// The row tag and the delete tag hold the list index. Every change to the list
				// triggers a full redraw, so the tags are reassigned each time.
				allergylistlayout.setTag(i);
				TextView date_identified = (TextView) allergylistlayout
						.findViewById(R.id.date_identified);
				TextView reaction_name = (TextView) allergylistlayout
						.findViewById(R.id.reaction_name);
				TextView allery_name = (TextView) allergylistlayout
						.findViewById(R.id.allery_name);

				// An empty date hides the text with INVISIBLE rather than GONE, so the row keeps
				// its layout space. getDate never yields null, so equals is always safe for dates
				// loaded here.
				if ( !drugallergyDetails.getDateIdentified().equals("")) {
					date_identified
					.setText(drugallergyDetails.getDateIdentified());	
				} else {
					date_identified.setVisibility(View.INVISIBLE);
				}
				                
				reaction_name.setText(drugallergyDetails.getARL_Reaction());
				allery_name.setText(drugallergyDetails.getAllergenName());

				ImageView delete_button = (ImageView) allergylistlayout
						.findViewById(R.id.delete_button);
				delete_button.setTag(i);
				delete_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// The index is read back from the tag, because the loop variable i cannot
						// be used inside the listener.
						String pstrTag = v.getTag().toString();
						curindex = Integer.parseInt(v.getTag().toString());
						DrugAllergy drugallergyDetails = DrugAllergyList
								.get(Integer.parseInt(pstrTag));
						// The primary key is saved in a field so the worker thread started after
						// confirmation can build the delete request.
						strID = drugallergyDetails.getPAD_ID_PK();
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								getActivity());
						alertDialog.setTitle("Delete");
						alertDialog.setMessage("Do you want to delete this ?");
						alertDialog.setPositiveButton("Confirm",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										_oProgressDialog_mainActivity = new ProgressDialog(
												getActivity());
										_oProgressDialog_mainActivity
												.setMessage(getString(R.string.processing_msg));
										_oProgressDialog_mainActivity
												.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										_oProgressDialog_mainActivity
												.setCancelable(false);
										_oProgressDialog_mainActivity.show();
										// The delete request runs off the UI thread because
										// doInBackground returns only after the server replies.
										new Thread(new Runnable() {
											public void run() {
												_oSoap = "<?xml version=\"1.0\"?>";
												_oSoap = _oSoap
														+ "<Request RequestID=\"132\" AuthenticationKey='"
														+ _oAuthenticationKey
														+ "'>";
												_oSoap = _oSoap + "<Params>";
												_oSoap = _oSoap
														+ "<Allergy ID ='"
														+ strID + "' />";
												_oSoap = _oSoap + "</Params>";
												_oSoap = _oSoap + "</Request>";
												if (_oSoap != "") {
													_oPostURL = "https://emr-service.example/webservices/index.php/emr/execute/";
													_oDecodedtext = asyncTask
															.doInBackground(
																	_oSoap,
																	_oPostURL);
													Utils.xmlParse(
															_oDecodedtext,
															"Response",
															"Message");
													String FunctionStatus = Utils
															.xmlParse(
																	_oDecodedtext,
																	"Response",
																	"FunctionStatus");
													Utils.xmlParse(
															_oDecodedtext,
															"Response",
															"TransactionID");
													// Only a FunctionStatus of "1" removes the entry.
													// Any other status leaves the list as it is, and the
													// spinner is still dismissed below.
													if (FunctionStatus
															.equals("1")) {
														// the list and its rows belong to the UI thread
														getActivity().runOnUiThread(new Runnable() {
															public void run() {
														DrugAllergyList
																.remove(curindex);
														populateDrugAllergyListLayout();
															}
														});
														
													}
												}
												_oProgressDialog_mainActivity
														.dismiss();
											}
										}).start();
									}

								});

						// Cancel closes the dialog and sends no request.
						alertDialog.setNeutralButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
						alertDialog.show();
					}
				});
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						_oLinearlayout.addView(allergylistlayout);
					}
				});
			}
		}
	}

	/**
	 * Handles the edit activity's return: an OK result with the DRUG code installs the returned
	 * list and redraws it, and any other result keeps the current list.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == DRUG) {
			// Only the allergy list is replaced; the lookup lists stay as load built them.
			DrugAllergyList = (ArrayList<DrugAllergy>) data
					.getSerializableExtra("DrugAllergyList");

			populateDrugAllergyListLayout();
		}
	}
	
	/**
	 * Creates a new parser for each call and collects the attribute from every element with
	 * tagName in document order, using "" for elements that lack it. If parsing fails, the empty
	 * list is returned.
	 */
	public ArrayList<String> getData(String data, String tagName, String attributeName) {
		ArrayList<String> value = new ArrayList<String>();
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));

			Document doc = dBuilder.parse(is);
			NodeList nodes = doc.getElementsByTagName(tagName);
			int nodeCount = nodes.getLength();
			for (int i = 0; i < nodeCount; i++) {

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
	 * Works like getData but keeps only the text before the first space of each value. "A B C"
	 * becomes "A", a value with no space is unchanged, and "" stays "", so the result never holds
	 * null.
	 */
	public ArrayList<String> getDate(String data, String tagName, String attributeName) {
		ArrayList<String> dates = new ArrayList<String>();

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));

			Document doc = dBuilder.parse(is);
			NodeList nodes = doc.getElementsByTagName(tagName);
			int nodeCount = nodes.getLength();
			for (int i = 0; i < nodeCount; i++) {

				Node node = nodes.item(i);
				Element e = (Element) node;
				String attributeValue = e.getAttribute(attributeName);
				String dateTime = attributeValue;
				String date =  dateTime.split(" ")[0];
				dates.add(date);
			}
			return dates;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dates;
	}
	
}
