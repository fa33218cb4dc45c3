/*
 * Loads the signed-in user's profile when the view is created and shows the first and last name,
 * with an edit button that opens BasicProfileActivity. onCreateView reads the authentication key
 * and HODO_ID from shared preferences and builds a request with RequestID 130. It posts that
 * request to CommonValues.URL_HODO through ServiceCall and pulls single attributes of the
 * ProfileData element out of the reply, mostly via Utils.xmlParse. The date of birth goes through
 * getLookupDate instead, which keeps only its date part. All parsed values are copied into
 * profiledata, but only the two names reach the screen.
 */
package com.alteto.blueline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alteto.blueline.objects.profile;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BasicProfileFragment extends Fragment {
	String _oAuthenticationKey, _oPostURL, _oDecodedtext,
			_oHodoID, _oSoap, _oResponseID, _oFirstName, _oLastName, _oAge,
			_oImage, _oSex, _oTitle;

	/**
	 * Holds the parsed profile; it lives as long as the fragment and is refilled each time the
	 * view is created.
	 */
	profile profiledata = new profile();

	String _strFirstName;
	String _strLastName;
	String _strMail;
	String _strMobNo;
	String _strDOB;
	String _strTitle;
	String _strSex;
	String _strCountry;
	String _strState;
	String _strDistrict;
	String countryID;
	String districtID;
	String _strCity;
	String _strStreet;
	String _strPincode;
	String encodedimg;
	String _strResPhone;
	String _strOfficephone;
	String _strOfficephoneExt;
	EditText FirstName;
	ServiceCall asyncTask = new ServiceCall();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_oAuthenticationKey = Utils.getSharedPeference(getActivity(),
				"AuthenticationKey");
		_oHodoID = Utils.getSharedPeference(getActivity(), "HODO_ID");
		View rootView = inflater.inflate(R.layout.fragment_profile_basic_view,
				container, false);
		TextView First_Name = (TextView) rootView
				.findViewById(R.id.FirstName);
		TextView Last_Name = (TextView) rootView
				.findViewById(R.id.LastName);
		ImageView action_Button = (ImageView) rootView
				.findViewById(R.id.editbutton);

		// The key and ID are inserted between single quotes without escaping, so they must not
		// contain a quote or an ampersand for the request to stay well-formed XML.
		_oSoap = "<?xml version=\"1.0\"?>";
		_oSoap = _oSoap
				+ "<Request  RequestID=\"130\" AuthenticationKey='"
				+ _oAuthenticationKey + "'>";
		_oSoap = _oSoap + "<Params>";
		_oSoap = _oSoap + "<ProfileData Card_number = " + "'" + _oHodoID + "'"
				+ "/>";
		_oSoap = _oSoap + "</Params>";
		_oSoap = _oSoap + "</Request>";

		if (_oSoap != "") {
			try {
				_oPostURL = CommonValues.URL_HODO;
				// The reply is used right away, so every parse below depends on what
				// doInBackground returns. Any exception from here to the two setText calls jumps
				// to the catch and leaves both name views as they were inflated.
				_oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);
				_strFirstName = Utils.xmlParse(_oDecodedtext, "ProfileData",
						"First_name");
				_strTitle = Utils
						.xmlParse(_oDecodedtext, "ProfileData", "Title");
				_strSex = Utils.xmlParse(_oDecodedtext, "ProfileData", "Sex");
				_strCountry = Utils.xmlParse(_oDecodedtext, "ProfileData",
						"Country");
				_strState = Utils
						.xmlParse(_oDecodedtext, "ProfileData", "State");
				_strDistrict = Utils.xmlParse(_oDecodedtext, "ProfileData",
						"District");
				_strLastName = Utils.xmlParse(_oDecodedtext, "ProfileData",
						"Last_name");
				// Dob is read with getLookupDate rather than Utils.xmlParse, so a value such as
				// "1990-05-12 00:00:00" is stored as "1990-05-12".
				_strDOB = getLookupDate(_oDecodedtext, "ProfileData", "Dob");
				_strMobNo = Utils.xmlParse(_oDecodedtext, "ProfileData",
						"Mobile_no");
				_strMail = Utils.xmlParse(_oDecodedtext, "ProfileData", "Email");
				_strResPhone = Utils.xmlParse(_oDecodedtext, "ProfileData",
						"Res_phone");
				_strOfficephone = Utils.xmlParse(_oDecodedtext, "ProfileData",
						"Office_phone");
				_strOfficephoneExt = Utils.xmlParse(_oDecodedtext,
						"ProfileData", "Office_phone_ex");
				_strCity = Utils.xmlParse(_oDecodedtext, "ProfileData", "City");
				_strStreet = Utils.xmlParse(_oDecodedtext, "ProfileData",
						"Street");
				_strPincode = Utils.xmlParse(_oDecodedtext, "ProfileData",
						"Pincode");

				profiledata.setFirstName(_strFirstName);
				profiledata.setLastName(_strLastName);
				// The id setters get the raw Sex and Title codes, while setGender and setTitle
				// below get the display text from the SexText and TitleText attributes.
				profiledata.setGender_id(_strSex);
				profiledata.setTitle_id(_strTitle);
				profiledata.setAddress1(_strStreet);
				profiledata.setDataofbith(_strDOB);
				profiledata.setMobile(_strMobNo);
				profiledata.setEmail(_strMail);
				profiledata.setCity(_strCity);
				profiledata.setGender(Utils.xmlParse(_oDecodedtext,
						"ProfileData", "SexText"));
				profiledata.setTitle(Utils.xmlParse(_oDecodedtext,
						"ProfileData", "TitleText"));

				First_Name.setText(profiledata.getFirstName());
				Last_Name.setText(profiledata.getLastName());

			}

			catch (Exception e) {
				Context con = getActivity().getApplicationContext();
				Utils.Exception(con);
			}

		}
		action_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The editor is started first, and the toast is then shown from this fragment's
				// activity on top of it.
				Intent i = new Intent(getActivity(), BasicProfileActivity.class);
				startActivity(i);

				String strMsg = "Redirects to adding page";
				Toast.makeText(getActivity(), strMsg, Toast.LENGTH_LONG).show();
			}
		});
		return rootView;
	}

	/**
	 * Parses the whole reply, finds every element named tagName and returns the aName attribute of
	 * the last one, cut at its first space. It returns null when no such element exists, or when
	 * parsing throws, as with a null or malformed reply. An element lacking the attribute gives an
	 * empty string, because getAttribute returns "" and splitting that yields one empty token.
	 */
	public String getLookupDate(String data, String tagName, String aName) {
		String value1 = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = dBuilder.parse(is);

			NodeList nodes = doc.getElementsByTagName(tagName);

			int a = nodes.getLength();
			for (int i = 0; i < a; i++) {
				Node node = nodes.item(i);
				// getElementsByTagName returns only elements, so this cast cannot fail.
				Element e = (Element) node;

				// Each later match overwrites value1, so with two ProfileData elements only the
				// second one's date counts.
				String value = e.getAttribute(aName);

				// keep only the date part of a "date time" value
				value1 = value.split(" ")[0];

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return value1;
	}

}
