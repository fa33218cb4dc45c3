/*
 * Shows the patient's booking history as a list in a standalone screen. onCreate sets up analytics
 * and the action bar, relaxes StrictMode, then calls doInBackground directly with a RequestID 501
 * request carrying the stored authentication key and HODO_ID. getData runs once per column over
 * the reply, giving six parallel lists with one entry per BookedHistory element in document order,
 * and these feed ArrayAdapter_Bookinglist. Back and the action-bar Up button both replace the
 * whole task with a fresh MainAppActivity. onStart and onStop report the activity's visible span
 * to Google Analytics.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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

public class BookingHistoryActivity extends Activity {
	String _oAuthenticationKey, _osoap, _oDecodedtext, _oHodoID;
	Intent _oIntent;
	Display _display;
	Point _oPoint;
	ImageView _oMenu;
	int _popupwndWidth, _popupwndHeight;
	ProgressDialog _oProgressDialog_chiefcomplaint;
	ImageView _btnHome;
	Display display;
	int height;
	int width;
	int Height;
	int popupWidth;
	int popupHeight;
	ServiceCall asyncTask = new ServiceCall();
	String decodedtext;
	InputMethodManager inputMethod;
	String oPostURL;
	ListView list;
	RelativeLayout _oMenuProfile, _oMenuEmergency, _oMenuAllergy,
			_oMenuNonAllergy, _oMenuProblemsEdit, _oMenuLogout, _oMenuappoi;
	LinearLayout oDataLayout;
	/**
	 * The six lists are index-aligned: position i in each describes the same booking, since every
	 * one is built from the same element list in the same order. onCreate replaces them with the
	 * lists getData returns.
	 */
	ArrayList<String> book_pad_id = new ArrayList<String>();
	ArrayList<String> book_doctor_name = new ArrayList<String>();
	ArrayList<String> book_date = new ArrayList<String>();
	ArrayList<String> book_time = new ArrayList<String>();
	ArrayList<String> book_status = new ArrayList<String>();
	ArrayList<String> book_ref_no = new ArrayList<String>();

	View inflateProblem;
	String strProblemID;

	ArrayAdapter_Bookinglist ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_history);
		// Sends one screen view per creation, named by this class's fully qualified name.
		Tracker t = ((MyHoDoApp) getApplication())
				.getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		t.setScreenName(BookingHistoryActivity.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());

		inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Booking History");
		Utils.setIcon(actionBar, this);

		// permitAll lifts the thread policy's checks for the main thread, so the direct
		// doInBackground call below, made here rather than on a worker thread, is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		list = (ListView) findViewById(R.id.book_list);

		_oAuthenticationKey = Utils.getSharedPeference(BookingHistoryActivity.this,
				"AuthenticationKey");
		_oHodoID = Utils.getSharedPeference(BookingHistoryActivity.this, "HODO_ID");
		_oProgressDialog_chiefcomplaint = new ProgressDialog(
				BookingHistoryActivity.this);
		_oProgressDialog_chiefcomplaint.setMessage("Loading..");
		_oProgressDialog_chiefcomplaint
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_oProgressDialog_chiefcomplaint.onBackPressed();

		String _oSoap = "<?xml version=\"1.0\"?>";
		// The key and ID go between single quotes without escaping, so neither may contain a quote
		// or an ampersand.
		_oSoap = _oSoap + "<Request RequestID=\"501\" AuthenticationKey='"
				+ _oAuthenticationKey + "'>";
		_oSoap = _oSoap + "<Params>";
		_oSoap = _oSoap + "<BookedHistory PatientID='" + _oHodoID + "' />";
		_oSoap = _oSoap + "</Params>";
		_oSoap = _oSoap + "</Request>";

		if (_oSoap != "") {
			String postURL = CommonValues.URL_HODO;
			// The reply text is parsed six times, once per attribute, and each getData call
			// reparses the full document.
			decodedtext = asyncTask.doInBackground(_oSoap, postURL);

			book_pad_id = getData(decodedtext, "BookedHistory", "PAD_ID_PK");
			book_doctor_name = getData(decodedtext, "BookedHistory",
					"DoctorName");
			book_date = getData(decodedtext, "BookedHistory", "BookDate");
			book_time = getData(decodedtext, "BookedHistory", "BookTime");
			book_status = getData(decodedtext, "BookedHistory", "PaidStatus");
			book_ref_no = getData(decodedtext, "BookedHistory", "publicRefNo");

			// Besides the six lists the adapter gets the authentication key. A reply with no
			// BookedHistory elements yields six empty lists and an empty ListView.
			ad = new ArrayAdapter_Bookinglist(BookingHistoryActivity.this,
					book_pad_id, book_doctor_name, book_date, book_time,
					book_status, book_ref_no, _oAuthenticationKey);

			list.setAdapter(ad);

		}
	}

	/**
	 * Returns the aName attribute of every tagName element in document order, with "" for an
	 * element that lacks it. For a reply with two BookedHistory elements whose DoctorName values
	 * are A and B, it returns [A, B]. A null or malformed text makes parsing throw before any item
	 * is added, so the exception is printed and an empty list is returned.
	 */
	public ArrayList<String> getData(String data, String tagName, String aName) {
		ArrayList<String> items = new ArrayList<String>();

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

				Element e = (Element) node;

				String value = e.getAttribute(aName);

				items.add(value);

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return items;
	}


	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity. The intent then starts MainAppActivity with
		// NEW_TASK and CLEAR_TASK, which clears the activities already in the task so
		// MainAppActivity becomes its root.
		super.onBackPressed();
		Intent i = new Intent(BookingHistoryActivity.this, MainAppActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean boolCheck = false;

		switch (item.getItemId()) {

		case android.R.id.home:
			// Returning true tells the framework the Up press was handled.
			boolCheck = true;
			Intent upIntent = new Intent(BookingHistoryActivity.this,
					MainAppActivity.class);
			// Both branches do the same thing, so Up always restarts the task with MainAppActivity
			// whether or not NavUtils asks for the task to be recreated.
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {

				Intent i = new Intent(BookingHistoryActivity.this,
						MainAppActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			} else {

				Intent i = new Intent(BookingHistoryActivity.this,
						MainAppActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			}
			break;

		default:
			boolCheck = super.onOptionsItemSelected(item);
		}

		return boolCheck;
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// reportActivityStart here and reportActivityStop in onStop are paired so analytics sees
		// exactly when this screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
