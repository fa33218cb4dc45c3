/*
 * Loads a patient's non-drug allergies from a web service and shows them as rows, with add, edit
 * and delete actions. onCreateView posts load, which sends an XML request built from the stored
 * authentication key and card number, parses each AllergyList attribute into its own parallel
 * list, and zips those lists by index into DrugAllergy objects. The same response fills the
 * allergen and reaction lookup pairs that the add and edit screens receive.
 * populateDrugAllergyListLayout rebuilds the rows from NonDrugAllergyList, and both
 * onActivityResult and a successful delete redraw through it. A delete stores the tapped position
 * and record ID in fields, sends a second request on a worker thread, and on status "1" removes
 * that entry on the UI thread.
 */
package com.alteto.blueline;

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

public class NonDrugAllergyFragment extends Fragment {
	/**
	 * _oSoap, _oPostURL and _oDecodedtext are shared scratch fields, overwritten both by load and
	 * by the delete worker thread.
	 */
	String _oResponseID, _oSoap, _oDecodedtext, _oPostURL, _oAuthenticationKey, _oHodoID, _oImage, _oFirstName,
			_oLastName, _oAge, _oSex, _oTitle;
	/**
	 * Position of the row whose delete button was tapped most recently; the worker thread's UI
	 * runnable removes the entry at this index.
	 */
	int curindex = 0;
	/**
	 * PAD_ID_PK of the tapped row, sent as the Allergy ID attribute of the delete request.
	 */
	String strID = "";
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	int DRUG = 16;
	View rootView;
	EditText FirstName;
	Uri selectedImage;
	TextView  Blood;
	ImageView _imgPatientimage;
	/**
	 * Each action reassigns this field, and the posted dismiss runnables read it only when they
	 * run, so they close whichever dialog is current at that moment.
	 */
	ProgressDialog _oProgressDialog_mainActivity;
	String encodedimg;
	String countryID;
	String districtID;

	int width;
	int height, PIC_CROP, FROM_GALLERY, TAKE_PHOTO = 1, popupWidth, popupHeight;
	String _strTitle, _strFirstName, _strLastName, _strDOB, _strSex, _strMail,
			_strResPhone, _strOfficephone, _strOfficephoneExt, _strMobNo,
			_strStreet, _strCity, _strCountry, _strDistrict, _strState,
			_strPincode;
	/**
	 * Found once in populateDrugAllergyListLayout and then reused on every redraw.
	 */
	LinearLayout _oLinearlayout;
	/**
	 * Its doInBackground is called directly, and the returned string is used as the response text.
	 */
	ServiceCall asyncTask = new ServiceCall();
	ImageView _oMenu, _btnHome, _btnEdit, _btnEmail, _btnSMS, _btnOkEmail,_btnOkSms;

	public NonDrugAllergyFragment() {

	}

	int poss = 0;

	/**
	 * Reads the key and card number from shared preferences and shows a cancelable spinner. It
	 * then posts load 500 ms later on a Handler bound to this thread's looper, so load runs on the
	 * UI thread after the view has been returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_nondrug_allergy,
				container, false);

		_oAuthenticationKey = Utils.getSharedPeference(getActivity(),
				"AuthenticationKey");
		_oHodoID = Utils.getSharedPeference(getActivity(), "HODO_ID");

		
		_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
		_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_oProgressDialog_mainActivity.setCancelable(true);

		_oProgressDialog_mainActivity.show();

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
	 * Each getData call parses the whole response again and walks the AllergyList elements in
	 * document order, so index i means the same element in every list. For example, two
	 * AllergyList elements give each list two entries, and index 1 in each list belongs to the
	 * second element.
	 */
	public void load() {

		// The key and the card number are placed inside single-quoted attributes.
		_oSoap = "<?xml version=\"1.0\"?>";
		_oSoap = _oSoap
				+ "<Request  RequestID=\"129\" AuthenticationKey='"
				+ _oAuthenticationKey + "'>";
		_oSoap = _oSoap + "<Params>";
		_oSoap = _oSoap + "<AllergyList Card_number ='" + _oHodoID
				+ "' Selection =\"1\" />";
		_oSoap = _oSoap + "<Lookup Name = 'AllergyLookups' />";
		_oSoap = _oSoap + "</Params>";
		_oSoap = _oSoap + "</Request>";

		if (_oSoap != "") {
			try {

				_oPostURL = "https://service.example/webservices/index.php/emr/execute/";
				// Runs the request on the calling thread and returns its response text.
				_oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);
				// An attribute missing from an element gives an empty string, not a skipped entry,
				// which keeps the lists aligned.
				_arryAllergyName = getData(_oDecodedtext, "AllergyList",
						"AllergenName");
				_arrayAllergyDate = getDate(_oDecodedtext, "AllergyList",
						"DateIdentified");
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
				_arrayCausedBy = getData(_oDecodedtext, "AllergyList",
						"PAD_CausedBy");

				
				_arrayNonDrugAllergyDelete = getData(_oDecodedtext,
						"AllergyList", "PAD_ID_PK");
				_arrayNonDrugAllergyDeleteDisplay = getData(_oDecodedtext,
						"AllergyList", "Is_Editable");

				// The Text and ID lists are read separately and paired by index below. An ID list
				// shorter than its Text list throws, and the catch handles it.
				_arryAllergyName_lookup = Utils.getLOOKUPDATA(_oDecodedtext,
						"DrugFormulation", "Item", "Text");
				_arryAllergyName_lookupID = Utils.getLOOKUPDATA(_oDecodedtext,
						"DrugFormulation", "Item", "ID");
				_arrayAllergyReaction_lookup = Utils.getLOOKUPDATA(
						_oDecodedtext, "AllergyReaction", "Item", "Text");
				_arrayAllergyReaction_lookupID = Utils.getLOOKUPDATA(
						_oDecodedtext, "AllergyReaction", "Item", "ID");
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

				// The count comes from the allergen-name list; the other lists are indexed with
				// the same i.
				for (int i = 0; i < _arryAllergyName.size(); i++) {

					DrugAllergy value = new DrugAllergy();
					value.setAllergenName(_arryAllergyName.get(i));
					value.setARL_Reaction(_arrayARL_Reaction.get(i));
					value.setAllergenID_FK(_arrayPAD_AllergenID_FK.get(i));
					value.setPAD_Comment(_arrayPAD_Comment.get(i));
					value.setPAD_ID_PK(_arrayPAD_ID_PK.get(i));
					value.setCausedBy(_arrayCausedBy.get(i));

					// getDate has already cut the value at the first space.
					value.setDateIdentified(_arrayAllergyDate.get(i));

					NonDrugAllergyList.add(value);
				}

				populateDrugAllergyListLayout();
				
			} catch (Exception ex) {

				// Any failure in the request, parsing or pairing ends up here. Entries added to
				// the lists before the failure stay in them.
				Context con = getActivity().getApplicationContext();
				Utils.Exception(con);
			}
		}
		// The edit button is wired after the try, so it works even when loading failed and sends
		// whatever the lists hold.
		ImageButton editbutton = (ImageButton) rootView
				.findViewById(R.id.editbutton);

		editbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-cancelable spinner that the runnable below closes after 5 seconds, whether
				// or not the started activity has returned.
				_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
				_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
				_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_oProgressDialog_mainActivity.setCancelable(false);

				_oProgressDialog_mainActivity.show();
				Intent i = new Intent(getActivity(),
						NonDrugAllerrgyActivity.class);

				// The lists go as Serializable extras, and index is always 0 whatever the list
				// holds.
				i.putExtra("NonDrugAllergyList", NonDrugAllergyList);
				i.putExtra("ReactionNameArray", ReactionNameArray);
				i.putExtra("AllergyNameArray", AllergyNameArray);
				i.putExtra("index", 0);
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult with DRUG.
				startActivityForResult(i, DRUG);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						_oProgressDialog_mainActivity.dismiss();
					}
				}, 5000);

			}
		});
	
		// Closes the spinner from onCreateView once loading and drawing have finished.
		_oProgressDialog_mainActivity.dismiss();

	}

	/**
	 * The list the rows are drawn from; onActivityResult replaces it as a whole.
	 */
	ArrayList<DrugAllergy> NonDrugAllergyList =  new ArrayList<DrugAllergy>();
	ArrayList<String> _arryAllergyName = new ArrayList<String>();
	ArrayList<String> _arrayAllergyDate = new ArrayList<String>();
	ArrayList<String> _arrayNonDrugAllergyDelete = new ArrayList<String>();
	ArrayList<String> _arrayNonDrugAllergyDeleteDisplay = new ArrayList<String>();

	/**
	 * ID and Text pairs from the lookup sections, passed unchanged to the editing activity.
	 */
	ArrayList<XmlLookup> AllergyNameArray = new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> ReactionNameArray = new ArrayList<XmlLookup>();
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
	ArrayList<String> _arrayCausedBy = new ArrayList<String>();

	/**
	 * Returns the part before the first space of the attribute on the last matching element,
	 * because each pass of the loop overwrites the result. It returns null when no element matches
	 * or parsing fails.
	 */
	public String getLookupDate(String data, String tagName, String attributeName) {
		String lookupDate = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			// Leaves entity references as nodes instead of replacing them with their text.
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = dBuilder.parse(is);

			NodeList nodes = doc.getElementsByTagName(tagName);
			final int count = nodes.getLength();
			for (int i = 0; i < count; i++) {

				Node node = nodes.item(i);
				Element e = (Element) node;

				String date = e.getAttribute(attributeName);
				// An empty attribute splits to one empty string, so the result is "" rather than
				// an error.
				String[] dts = date.split(" ");
				lookupDate = dts[0];

			}
			return lookupDate;
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		return lookupDate;
	}

	/**
	 * Clears the container and adds one row per entry; an empty list gets a single placeholder
	 * with an add link instead.
	 */
	public void populateDrugAllergyListLayout() {

		if (NonDrugAllergyList != null) {
			if (_oLinearlayout == null) {
				_oLinearlayout = (LinearLayout) rootView
						.findViewById(R.id.relatives_layout);
			}
			try {

				// Errors from clearing are ignored, and drawing goes on.
				_oLinearlayout.removeAllViews();
			} catch (Exception ex) {

			}
			// With no entries the loop below runs zero times, so the placeholder is the only
			// child.
			if (NonDrugAllergyList.size() == 0) {

				View relativelayout;
				relativelayout = getActivity().getLayoutInflater().inflate(
						R.layout.default_add_old_inflate, _oLinearlayout, false);

				TextView add_link = (TextView) relativelayout
						.findViewById(R.id.add_link);
				// Opens the same editing activity, with the same extras and the same 5-second
				// spinner, as the edit button.
				add_link.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
						_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
						_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						_oProgressDialog_mainActivity.setCancelable(false);

						_oProgressDialog_mainActivity.show();
						Intent i = new Intent(getActivity(),
								NonDrugAllerrgyActivity.class);

						i.putExtra("NonDrugAllergyList", NonDrugAllergyList);
						i.putExtra("ReactionNameArray", ReactionNameArray);
						i.putExtra("AllergyNameArray", AllergyNameArray);
						i.putExtra("index", 0);
						startActivityForResult(i, DRUG);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								_oProgressDialog_mainActivity.dismiss();
							}
						}, 5000);

					}
				});
				final View temp = relativelayout;
				// runOnUiThread adds the view at once when called on the UI thread, which is the
				// case both from load and from the delete runnable.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_oLinearlayout.addView(temp);

					}
				});

			}

			for (int i = 0; i < NonDrugAllergyList.size(); i++) {
				_oLinearlayout.setTag(Integer.valueOf(i));

				final DrugAllergy drugallergyDetails = NonDrugAllergyList.get(i);

				View allergylistlayout;
				allergylistlayout = getActivity().getLayoutInflater().inflate(
						R.layout.nondrug_allergy_list_inflate, _oLinearlayout,
						false);

				// The row's tag is its position in NonDrugAllergyList at draw time.
				allergylistlayout.setTag(Integer.valueOf(i));
				TextView date_identified = (TextView) allergylistlayout
						.findViewById(R.id.date_identified);
									TextView reaction_name = (TextView) allergylistlayout
						.findViewById(R.id.reaction_name);
				TextView allery_name = (TextView) allergylistlayout
						.findViewById(R.id.allery_name);

				// INVISIBLE hides the empty date but keeps its space, so the other fields keep
				// their places.
				if (!drugallergyDetails.getDateIdentified().equals("")) {
					date_identified.setText(drugallergyDetails.getDateIdentified());
				} else {
					date_identified.setVisibility(View.INVISIBLE);
				}

				reaction_name.setText(drugallergyDetails.getARL_Reaction());
				allery_name.setText(drugallergyDetails.getAllergenName());
				
				

				ImageView delete_button = (ImageView) allergylistlayout
						.findViewById(R.id.delete_button);


				// The click handler reads the position from this tag instead of from the loop
				// variable.
				delete_button.setTag(Integer.valueOf(i));
				delete_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Saves the position and record ID in fields, because the dialog and the
						// worker thread read them later.
						String pstrTag = v.getTag().toString();
						curindex = Integer.parseInt(v.getTag().toString());

						final DrugAllergy drugallergyDetails = NonDrugAllergyList
								.get(Integer.parseInt(pstrTag));

						  strID = drugallergyDetails.getPAD_ID_PK();
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

						alertDialog.setTitle("Delete");

						alertDialog.setMessage("Do you want to delete this ?");
						alertDialog.setPositiveButton("Confirm",
								new DialogInterface.OnClickListener() {
									// Shows a non-cancelable spinner and sends the delete request
									// on a new thread, keeping network work off the UI thread.
									public void onClick(DialogInterface dialog,
											int which) {

										_oProgressDialog_mainActivity = new ProgressDialog(
												getActivity());
										_oProgressDialog_mainActivity.setMessage(getString(R.string.processing_msg));
										_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										_oProgressDialog_mainActivity.setCancelable(false);

										_oProgressDialog_mainActivity.show();

										
										
										new Thread(new Runnable() {
											public void run() {
												

												// strID is read when the thread runs, so it is the
												// ID of the most recently tapped row.
												_oSoap = "<?xml version=\"1.0\"?>";
												_oSoap = _oSoap
														+ "<Request RequestID=\"132\" AuthenticationKey='"
														+ _oAuthenticationKey
														+ "'>";
												_oSoap = _oSoap + "<Params>";
												_oSoap = _oSoap
														+ "<Allergy ID ='"
														+ strID
														+ "' />";

												_oSoap = _oSoap + "</Params>";
												_oSoap = _oSoap + "</Request>";

												if (_oSoap != "") {

													_oPostURL = "https://service.example/webservices/index.php/emr/execute/";
													_oDecodedtext = asyncTask.doInBackground(
															_oSoap,
															_oPostURL);

													Utils.xmlParse(
															_oDecodedtext,
															"Response",
															"Message");
													// Only the status is used to decide; any value other
													// than "1" leaves the list and the rows unchanged.
													String FunctionStatus = Utils
															.xmlParse(
																	_oDecodedtext,
																	"Response",
																	"FunctionStatus");
													Utils.xmlParse(
															_oDecodedtext,
															"Response",
															"TransactionID");


													if (FunctionStatus
															.equals("1")) {
														
														// Removes by the position saved when delete was
														// tapped. The row is then redrawn so the remaining
														// tags match their new positions.
														// the list and its rows belong to the UI thread
														getActivity().runOnUiThread(new Runnable() {
															public void run() {
														NonDrugAllergyList.remove(curindex);
														populateDrugAllergyListLayout();
															}
														});
													}
												}

												// Runs after the request whatever the status was,
												// closing the processing spinner.
												_oProgressDialog_mainActivity
														.dismiss();
											}

										}).start();

									}
								});
						// Closes the dialog without a request; curindex and strID keep the tapped
						// row's values until the next tap.
						alertDialog.setNeutralButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();

									}
								});
						alertDialog.show();

					}
				});

				final View temp = allergylistlayout;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_oLinearlayout.addView(temp);

					}
				});

			}

		}
	}

	/**
	 * Acts only on RESULT_OK for the DRUG request. It replaces the list with the one returned by
	 * the activity and redraws, while the lookup lists stay as loaded.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == getActivity().RESULT_OK) {
			if (requestCode == DRUG) {

				// Later edits and deletes use the returned list, because the field itself is
				// reassigned.
				NonDrugAllergyList = (ArrayList<DrugAllergy>) data.getSerializableExtra("NonDrugAllergyList");
				populateDrugAllergyListLayout();
				
			}
			

		}

	}
	

	/**
	 * Returns one string per tagName element in document order, with "" where the attribute is
	 * missing. A response that fails to parse gives an empty list, which the caller cannot tell
	 * apart from a response with no elements.
	 */
	public ArrayList<String> getData(String data, String tagName, String attributeName) {
		ArrayList<String> value = new ArrayList<String>();
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = dBuilder.parse(is);

			NodeList nodes = doc.getElementsByTagName(tagName);
			final int count = nodes.getLength();
			for (int i = 0; i < count; i++) {

				Node node = nodes.item(i);
				Element e = (Element) node;
				String strval = e.getAttribute(attributeName);
				value.add(strval);
			}
			return value;
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		return value;
	}
	
	/**
	 * Same walk as getData, but keeps only the text before the first space. For example, "12 34"
	 * gives "12", a value without a space is kept whole, and a missing attribute gives "". A parse
	 * failure returns an empty list.
	 */
	public ArrayList<String> getDate(String data, String tagName, String attributeName) {
		ArrayList<String> dates = new ArrayList<String>();

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = dBuilder.parse(is);

			NodeList nodes = doc.getElementsByTagName(tagName);
			final int count = nodes.getLength();
			for (int i = 0; i < count; i++) {

				Node node = nodes.item(i);
				Element e = (Element) node;

				// keep only the date part of "date time"
				String date = e.getAttribute(attributeName);
				String[] dts = date.split(" ");
				date = dts[0];
				dates.add(date);

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return dates;
	}
}
