/*
 * Shows a searchable list of providers and lets the user narrow it by city and by department.
 * onCreateView inflates the layout, reads the authentication key and id from shared preferences,
 * shows a spinner and queues load after a short delay. load wires the two pickers, builds an XML
 * request from the current picks, posts it through ServiceCall and parses the reply into lookup
 * lists and Provider objects for a filterable adapter. Each picker returns through
 * onActivityResult, which stores the pick, updates its label and calls load again. getData
 * extracts one attribute from every element with a given tag name.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alteto.blueline.objects.City;
import com.alteto.blueline.objects.DrugAllergy;
import com.alteto.blueline.objects.Provider;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SearchProviderFragment extends Fragment {

	// Resolves every external entity to empty content so server XML cannot pull in outside resources
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	View rootView;
	/**
	 * Shown in onCreateView and dismissed at the end of load; later loads started from
	 * onActivityResult do not show it again.
	 */
	ProgressDialog _oProgressDialog_mainActivity;

	ImageView _btnEmail, _btnEdit, _btnHome, _btnSMS, _btnOkEmail, _btnOkSms,
			_imgPatientimage, _oMenu;

	EditText FirstName;

	String _strTitle, _strFirstName, _strLastName, _strDOB, _strSex,
			_strStreet, _strDistrict, _strState, _strPincode, _strCity,
			_strCountry, _strMobNo, _strResPhone, _strOfficephone,
			_strOfficephoneExt, _strMail, countryID, districtID;
	int height, width, popupHeight, popupWidth;
	String _oPostURL, _oSoap, _oAuthenticationKey, _oDecodedtext, _oResponseID,
			_oHodoID, encodedimg, _oFirstName, _oLastName, _oAge, _oSex,
			_oTitle, _oImage;
	TextView Blood;

	/**
	 * Only its doInBackground method is used, called directly from load, which takes the response
	 * string as its return value.
	 */
	ServiceCall asyncTask = new ServiceCall();
	LinearLayout _oLinearlayout;

	int PIC_CROP;
	int FROM_GALLERY;
	/**
	 * Request codes for the two picker activities; onActivityResult tells the replies apart by
	 * matching requestCode against these values (33 and 34).
	 */
	int Location = 33;
	int Department = 34;
	int curindex = 0;

	int TAKE_PHOTO = 1;

	Uri selectedImage;
	String strID = "";
	int poss = 0;
	/**
	 * Replaced on every load; the search watcher reads this field each time it fires, so it always
	 * filters the newest adapter.
	 */
	MyCustomAdapter dataAdapter = null;
	ArrayList<DrugAllergy> DrugAllergyList = new ArrayList<DrugAllergy>();
	ArrayList<String> DepartmentID = new ArrayList<String>();
	ArrayList<String> DepartmentText = new ArrayList<String>();
	ArrayList<String> CityID = new ArrayList<String>();
	ArrayList<String> CityText = new ArrayList<String>();
	ArrayList<String> CurrentLocationID = new ArrayList<String>();
	ArrayList<String> CurrentLocationText = new ArrayList<String>();
	ArrayList<XmlLookup> DepartmentLookup = new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> CityLookup = new ArrayList<XmlLookup>();
	/**
	 * The picked department; its id is sent as the Department attribute, with a null id sent as an
	 * empty string.
	 */
	XmlLookup CurrentDepartment = new XmlLookup();
	ArrayList<City> CityArray = new ArrayList<City>();
	/**
	 * Sent to SelectCityActivity and replaced by the object it returns; load also overwrites its
	 * id and text with the server's CurrentLocation items.
	 */
	City CurrentLocationLookup = new City();
	/**
	 * Empty until a city is picked; once it is set, load adds a SetLocation element and fills the
	 * City attribute.
	 */
	String current_location_id = "";
	ArrayList<Provider> ProviderList = new ArrayList<Provider>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_search_provider,
				container, false);

		_oAuthenticationKey = Utils.getSharedPeference(getActivity(),
				"AuthenticationKey");
		_oHodoID = Utils.getSharedPeference(getActivity(), "HODO_ID");

		_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
		_oProgressDialog_mainActivity
				.setMessage(getString(R.string.loading_msg));
		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_oProgressDialog_mainActivity.setCancelable(true);
		_oProgressDialog_mainActivity.show();

		Handler handler = new Handler();

		// The Handler is bound to the calling thread's looper, so load runs on that thread 500 ms
		// later, after the spinner has had a chance to draw.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				load();

			}
		}, 500);
		return rootView;

	}

	/**
	 * Runs once after creation and again after each accepted pick, so every step here must cope
	 * with being repeated: click listeners are replaced, lists are cleared, and a new adapter is
	 * built.
	 */
	public void load() {
		ListView listView = (ListView) rootView.findViewById(R.id.listview);

		LinearLayout current_location = (LinearLayout) rootView
				.findViewById(R.id.current_location);
		current_location.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), SelectCityActivity.class);
				i.putExtra("City", CityArray);
				i.putExtra("CurrentLocationLookup", CurrentLocationLookup);
				startActivityForResult(i, Location);
			}
		});

		LinearLayout current_department = (LinearLayout) rootView
				.findViewById(R.id.current_department);
		current_department.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
						SelectDepartmentActivity.class);
				i.putExtra("Departments", DepartmentLookup);
				i.putExtra("CurrentDepartment", CurrentDepartment);
				startActivityForResult(i, Department);
			}
		});

		// These locals shadow the Department request-code field, so inside load the name
		// Department means the picked department's id ("" while nothing was picked).
		String Department = CurrentDepartment.getId() == null ? "" : CurrentDepartment.getId(), City = current_location_id;

		_oDecodedtext = Utils.getDbConfig("SearchLookupXML", getActivity());
		if (_oDecodedtext == null) {
			_oDecodedtext = "";
		}

		_oDecodedtext = "";

		System.out.println("search _oDecodedtext :" + _oDecodedtext);

		if (_oDecodedtext.equals("")) {
			// With no picks the Params block is just <SearchProvider Department = '' City='' />
			// and the Lookup element; after picking city 5 and department 2 it gains <SetLocation
			// Value = '5' /> and Department = '2' City='5'.
			_oSoap = "<?xml version=\"1.0\"?>";
			_oSoap = _oSoap + "<Request  RequestID=\"10014\" AuthenticationKey='"
					+ _oAuthenticationKey + "'>";
			_oSoap = _oSoap + "<Params>";

			// After a city pick, CurrentLocationLookup.getId() equals current_location_id, because
			// onActivityResult sets both from the same object.
			if (!current_location_id.equals("")) {
				_oSoap = _oSoap
						+ "<SetLocation Value = '"
						+ CurrentLocationLookup.getId() + "' />";
			}

			_oSoap = _oSoap + "<SearchProvider Department = '" + Department
					+ "' City='" + City + "' />";
			_oSoap = _oSoap + "<Lookup Name = 'SearchDoctors' />";
			_oSoap = _oSoap + "</Params>";
			_oSoap = _oSoap + "</Request>";

			if (_oSoap != "") {
				try {
					_oPostURL = "https://service.example/webservices/index.php/emr/execute/";
					_oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);

					// The raw reply is stored under SearchLookupXML before any parsing, so it is
					// kept even if the parsing below fails.
					Utils.setDbConfig("SearchLookupXML", _oDecodedtext,
							getActivity());

					// Each ID list is paired with its Text list by index below. If a Text list is
					// shorter, get throws and the catch below ends this load.
					DepartmentID = Utils.getLOOKUPDATA(_oDecodedtext,
							"Department", "Item", "ID");
					DepartmentText = Utils.getLOOKUPDATA(_oDecodedtext,
							"Department", "Item", "Text");

					CityID = Utils.getLOOKUPDATA(_oDecodedtext, "City", "Item",
							"ID");
					CityText = Utils.getLOOKUPDATA(_oDecodedtext, "City",
							"Item", "Text");

					CurrentLocationID = Utils.getLOOKUPDATA(_oDecodedtext,
							"CurrentLocation", "Item", "ID");
					CurrentLocationText = Utils.getLOOKUPDATA(_oDecodedtext,
							"CurrentLocation", "Item", "Text");

					// load runs again after each pick: start the lists afresh so that they do not
					// hold every earlier answer as well
					DepartmentLookup.clear();
					CityArray.clear();
					ProviderList.clear();

					for (int i = 0; i < DepartmentID.size(); i++) {
						XmlLookup value = new XmlLookup();
						value.setId(DepartmentID.get(i));
						value.setText(DepartmentText.get(i));

						DepartmentLookup.add(value);
					}

					for (int i = 0; i < CityID.size(); i++) {
						City value = new City();
						value.setId(CityID.get(i));
						value.setText(CityText.get(i));

						CityArray.add(value);
					}

					// Only the last CurrentLocation item is kept; when there are none,
					// CurrentLocationLookup keeps its previous id and text.
					for (int i = 0; i < CurrentLocationID.size(); i++) {
						CurrentLocationLookup.setId(CurrentLocationID.get(i));
						CurrentLocationLookup
								.setText(CurrentLocationText.get(i));
					}

					// Every call parses the same string and walks the same ProviderList elements,
					// so the seven lists have equal length and index i describes one provider. A
					// parse failure yields empty lists and therefore no providers.
					ArrayList<String> HODO_ID = getData(_oDecodedtext,
							"ProviderList", "HODO_ID");
					ArrayList<String> HODO_Name = getData(_oDecodedtext,
							"ProviderList", "HODO_Name");
					ArrayList<String> Place = getData(_oDecodedtext,
							"ProviderList", "Place");
					ArrayList<String> PI_Image_URL = getData(_oDecodedtext,
							"ProviderList", "PI_Image_URL");
					ArrayList<String> HUT_UserType = getData(_oDecodedtext,
							"ProviderList", "HUT_UserType");
					ArrayList<String> Hospital_Name = getData(_oDecodedtext,
							"ProviderList", "Hospital_Name");
					ArrayList<String> Other_Details = getData(_oDecodedtext,
							"ProviderList", "Other_Details");

					for (int i = 0; i < HODO_ID.size(); i++) {
						Provider value = new Provider();
						value.setHODO_ID(HODO_ID.get(i));
						value.setHODO_Name(HODO_Name.get(i));
						value.setPlace(Place.get(i));
						value.setPI_Image_URL(PI_Image_URL.get(i));
						value.setHUT_UserType(HUT_UserType.get(i));
						value.setHospital_Name(Hospital_Name.get(i));
						value.setOther_Details(Other_Details.get(i));

						ProviderList.add(value);
					}

					// The adapter copies ProviderList into its own lists, so later changes to
					// ProviderList do not change what it filters from.
					dataAdapter = new MyCustomAdapter(getActivity(),
							R.layout.select_provider_inflate, ProviderList);
					listView.setAdapter(dataAdapter);
					EditText myFilter = (EditText) rootView
							.findViewById(R.id.search);
					// addTextChangedListener adds to any watcher attached by an earlier load
					// rather than replacing it; each watcher filters through the current
					// dataAdapter field.
					myFilter.addTextChangedListener(new TextWatcher() {

						@Override
						public void afterTextChanged(Editable s) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							dataAdapter.getFilter().filter(s.toString());
						}
					});

				} catch (Exception e) {
					// Any failure in the request, in storing the reply or in parsing lands here;
					// the spinner is still dismissed below.
					Utils.Exception(getActivity().getApplicationContext());
				}
			}
		}

		// The dialog is cancelable and is already gone on later loads, so it is dismissed only if
		// it is still showing.
		if (_oProgressDialog_mainActivity.isShowing())
			_oProgressDialog_mainActivity.dismiss();
	}

	/**
	 * Parses the XML and returns the text before the first space of AttName on the last element
	 * named TagName. For example, "abc def" gives "abc". Returns null if there is no such element
	 * or the parse fails.
	 */
	public String getLookupDate(String data, String TagName, String AttName) {
		String value = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder;

			dBuilder = dbFactory.newDocumentBuilder();
			dBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = dBuilder.parse(is);

			NodeList nl = doc.getElementsByTagName(TagName);
			int length = nl.getLength();
			for (int i = 0; i < length; i++) {
				Node node = nl.item(i);
				Element e = (Element) node;
				String dateTime = e.getAttribute(AttName);

				// A missing attribute reads as "", and "".split(" ") yields [""], so index 0
				// always exists.
				String date = dateTime.split(" ")[0];

				value = date;

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return value;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		// A cancelled picker leaves the picks and the shown list unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Location) {
				CurrentLocationLookup = (City) data
						.getSerializableExtra("CurrentLocationLookup");
				current_location_id = CurrentLocationLookup.getId();
				TextView current_location_text = (TextView) rootView
						.findViewById(R.id.current_location_text);
				current_location_text.setText(CurrentLocationLookup.getText());
				// Reruns the request with the new city so that the list and lookups reflect the
				// pick.
				load();
			} else if (requestCode == Department) {
				CurrentDepartment = (XmlLookup) data
						.getSerializableExtra("CurrentDepartment");
				TextView current_department_text = (TextView) rootView
						.findViewById(R.id.current_department_text);
				current_department_text.setText(CurrentDepartment.getText());
				load();
			}

		}

	}

	/**
	 * Returns AttName's value from every element named TagName, in document order. A missing
	 * attribute contributes "", and a parse failure returns whatever was collected before it,
	 * usually nothing.
	 */
	public ArrayList<String> getData(String data, String TagName, String AttName) {
		ArrayList<String> value = new ArrayList<String>();
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder;

			dBuilder = dbFactory.newDocumentBuilder();
			dBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = dBuilder.parse(is);

			NodeList nl = doc.getElementsByTagName(TagName);
			int length = nl.getLength();
			for (int i = 0; i < length; i++) {
				Node node = nl.item(i);
				// The cast holds because getElementsByTagName returns only Element nodes.
				Element e = (Element) node;
				String dateTime = e.getAttribute(AttName);

				value.add(dateTime);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return value;

	}

	/**
	 * Like getData, but keeps only the text before the first space of each value.
	 */
	public ArrayList<String> getDate(String data, String TagName, String AttName) {
		ArrayList<String> value = new ArrayList<String>();
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder;

			dBuilder = dbFactory.newDocumentBuilder();
			dBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = dBuilder.parse(is);

			NodeList nl = doc.getElementsByTagName(TagName);
			int length = nl.getLength();
			for (int i = 0; i < length; i++) {
				Node node = nl.item(i);
				Element e = (Element) node;
				String dateTime = e.getAttribute(AttName);

				String date = dateTime.split(" ")[0];

				value.add(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;

	}

	/**
	 * originalList is the full set that filtering starts from; countryList is the set currently
	 * shown and is what getView reads.
	 */
	private class MyCustomAdapter extends ArrayAdapter {
		private ArrayList<Provider> countryList = new ArrayList<Provider>();
		private ArrayList<Provider> originalList;
		private ProviderFilter filter;

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<Provider> countryList) {
			// ArrayAdapter keeps the passed list as its backing storage, so the clear and add
			// calls in publishResults modify ProviderList itself.
			super(context, textViewResourceId, countryList);
			this.countryList.addAll(countryList);
			originalList = new ArrayList<Provider>();
			originalList.addAll(countryList);
		}

		@Override
		public Filter getFilter() {
			// Created lazily and reused, so every search through this adapter shares one Filter.
			if (filter == null) {
				filter = new ProviderFilter();
			}

			return filter;
		}

		private class ProviderFilter extends Filter {

			@Override
			protected Filter.FilterResults performFiltering(CharSequence constraint) {
				// Matching is a case-insensitive substring test against Provider.toString(). For
				// example, "AB" becomes "ab" and keeps every provider whose lowercased text
				// contains "ab".
				constraint = constraint.toString().toLowerCase();
				Filter.FilterResults result = new Filter.FilterResults();
				if (constraint != null && constraint.toString().length() > 0) {
					ArrayList<Provider> filteredItems = new ArrayList<Provider>();
					for (int i = 0, l = originalList.size(); i < l; i++) {
						Provider objProvider = originalList.get(i);
						System.out.println("seached content is "
								+ objProvider.toString().toLowerCase());
						if (objProvider.toString().toLowerCase()
								.contains(constraint))
							filteredItems.add(objProvider);
					}
					result.count = filteredItems.size();
					result.values = filteredItems;
				} else {
					synchronized (this) {
						result.values = originalList;
						result.count = originalList.size();
					}
				}
				return result;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					Filter.FilterResults results) {
				// getCount comes from ArrayAdapter's backing list while getView reads countryList;
				// the clear-and-add loop keeps both holding the same items in the same order.
				countryList = (ArrayList<Provider>) results.values;
				notifyDataSetChanged();
				clear();
				for (int i = 0, l = countryList.size(); i < l; i++)
					add(countryList.get(i));
				notifyDataSetInvalidated();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.select_provider_inflate, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Provider provider = countryList.get(position);
			// Each row shows only the provider's name; the other fields affect the search only
			// through toString.
			holder.name.setText(provider.getHODO_Name());

			return convertView;

		}

		private class ViewHolder {
			TextView name;
		}

	}

}
