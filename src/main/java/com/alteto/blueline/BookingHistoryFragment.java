/*
 * Fragment version of the booking history screen: it shows a cancelable spinner and, half a second
 * later, loads and lists the patient's bookings. onCreateView inflates the layout, relaxes
 * StrictMode, reads the key and HODO_ID and schedules load on a Handler. load sends the RequestID
 * 501 request and turns the BookedHistory elements into six index-aligned lists with getData. It
 * binds them through ArrayAdapter_list_BookingHistory with an empty-list view. rootView is shared
 * between onCreateView and load, and must be set before load runs. The spinner is dismissed by
 * load when it finishes, or by onDestroyView if the view is destroyed first.
 */
package com.alteto.blueline;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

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

public class BookingHistoryFragment extends Fragment {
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
	ArrayList<String> book_pad_id = new ArrayList<String>();
	ArrayList<String> book_doctor_name = new ArrayList<String>();
	ArrayList<String> book_date = new ArrayList<String>();
	ArrayList<String> book_time = new ArrayList<String>();
	ArrayList<String> book_status = new ArrayList<String>();
	ArrayList<String> book_ref_no = new ArrayList<String>();

	View inflateProblem, rootView;
	String strProblemID;

	ArrayAdapter_list_BookingHistory ad;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.booking_history, container, false);

		// load ends up on the main thread, so this relaxed policy also covers its direct
		// doInBackground call.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		_oAuthenticationKey = Utils.getSharedPeference(getActivity(),
				"AuthenticationKey");
		_oHodoID = Utils.getSharedPeference(getActivity(), "HODO_ID");
		_oProgressDialog_chiefcomplaint = new ProgressDialog(getActivity());
		_oProgressDialog_chiefcomplaint.setMessage(getString(
				R.string.loading_msg));
		_oProgressDialog_chiefcomplaint.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Being cancelable, back dismisses the spinner, yet the delayed load still runs if the
		// view survives.
		_oProgressDialog_chiefcomplaint.setCancelable(true);
		_oProgressDialog_chiefcomplaint.show();

		// load after a short delay so the progress dialog is shown first
		Handler handler = new Handler();
		// The Handler is bound to the looper of the thread running onCreateView, the main thread,
		// so run and load execute there.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// the user may have left for another section within that half second
				if (getView() == null)
					return;
				load();
			}
		}, 500L);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// a section left before its load ends takes its spinner with it
		_oProgressDialog_chiefcomplaint.dismiss();
		super.onDestroyView();
	}

	public void load() {

		// The list is looked up here, not in onCreateView. rootView is already set because in this
		// file load is only called from the posted runnable.
		list = (ListView) rootView.findViewById(R.id.book_list);
		String _oSoap = "<?xml version=\"1.0\"?>";
		_oSoap = _oSoap + "<Request RequestID=\"501\" AuthenticationKey='"
				+ _oAuthenticationKey + "'>";
		_oSoap = _oSoap + "<Params>";
		_oSoap = _oSoap + "<BookedHistory PatientID='" + _oHodoID + "' />";
		_oSoap = _oSoap + "</Params>";
		_oSoap = _oSoap + "</Request>";

		if (_oSoap != "") {
			String postURL = CommonValues.URL_HODO;
			decodedtext = asyncTask.doInBackground(_oSoap, postURL);

			book_pad_id = getData(decodedtext, "BookedHistory", "PAD_ID_PK");
			book_doctor_name = getData(decodedtext, "BookedHistory",
					"DoctorName");
			book_date = getData(decodedtext, "BookedHistory", "BookDate");
			book_time = getData(decodedtext, "BookedHistory", "BookTime");
			book_status = getData(decodedtext, "BookedHistory", "PaidStatus");
			book_ref_no = getData(decodedtext, "BookedHistory", "publicRefNo");

			ad = new ArrayAdapter_list_BookingHistory(getActivity(),
					book_pad_id, book_doctor_name, book_date, book_time,
					book_status, book_ref_no, _oAuthenticationKey);

			// The empty view replaces the list when the adapter has no rows, as when the reply has
			// no BookedHistory elements or cannot be parsed.
			list.setEmptyView(rootView.findViewById(R.id.empty_list_item));
			list.setAdapter(ad);

		}
		// The spinner may also be dismissed again in onDestroyView; dismissing a dialog that is no
		// longer showing does nothing.
		_oProgressDialog_chiefcomplaint.dismiss();

	}

	/**
	 * Collects the aName attribute of each tagName element in document order, with "" where it is
	 * missing. A null or malformed reply prints the exception and gives an empty list. With three
	 * BookedHistory elements every call returns three entries, which keeps the six lists aligned.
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

}
