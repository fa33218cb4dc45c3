/*
 * Collects one medicine from two text fields and two spinners, checks them, and builds a
 * Prescription from them. It then sends the medicine to the backend on a worker thread behind a
 * modal progress dialog. Success appends the saved medicine to the list received from the caller
 * and finishes with that list as the result. Failure shows a toast or the shared error handler and
 * keeps the screen open so the user can try again.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.Lookup;
import com.alteto.blueline.objects.Prescription;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds one medicine (drug name, quantity, unit and frequency) to the state StateID with request
 * 414. On success the medicine, keyed by the TransactionID, is appended to the "PrescriptionList"
 * extra, which goes back to PrescriptionActivity as the result.
 */
public class PrescriptionEntryActivity extends Activity {
	/**
	 * The extras in onCreate replace these initial lists. PrescriptionList must arrive in the
	 * intent, because a successful save appends to it.
	 */
	ArrayList<Prescription> PrescriptionList = new ArrayList<Prescription>();
	ArrayList<XmlLookup> MedicationUnitArray = new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> FrequencyArray = new ArrayList<XmlLookup>();
	int StateID;
	String Screen, AuthenticationKey;
	EditText drug_name, qty;
	Spinner unit, freq;
	ProgressDialog _oProgressDialog_mainActivity;
	/**
	 * Its doInBackground is called directly on the worker thread below as a blocking request.
	 */
	ServiceCall asyncTask = new ServiceCall();
	private AwesomeValidation mAwesomeValidation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescription);
		Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		t.setScreenName(PrescriptionEntryActivity.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());

		PrescriptionList = (ArrayList<Prescription>) getIntent().getSerializableExtra("PrescriptionList");
		MedicationUnitArray = (ArrayList<XmlLookup>) getIntent().getSerializableExtra("MedicationUnitArray");
		FrequencyArray = (ArrayList<XmlLookup>) getIntent().getSerializableExtra("FrequencyArray");
		// StateID falls back to 0 when the extra is absent.
		StateID = getIntent().getIntExtra("StateID", 0);
		Screen = getIntent().getStringExtra("Screen");

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(Screen);
		Utils.setIcon(actionBar, this);

		drug_name = (EditText) findViewById(R.id.drug_name);
		qty = (EditText) findViewById(R.id.qty);
		unit = (Spinner) findViewById(R.id.unit);
		freq = (Spinner) findViewById(R.id.freq);
		unit.setAdapter(lookupAdapter(MedicationUnitArray));
		freq.setAdapter(lookupAdapter(FrequencyArray));
	}

	// The lookups that PrescriptionActivity passes, one item each
	private ArrayAdapter<Lookup> lookupAdapter(ArrayList<XmlLookup> values) {
		List<Lookup> list = new ArrayList<Lookup>();
		// A null lookup list gives an empty spinner, and getSelectedItem then returns null, which
		// the save step handles.
		for (int i = 0; values != null && i < values.size(); i++)
			list.add(new Lookup(values.get(i).getText(), values.get(i).getId()));
		ArrayAdapter<Lookup> adapter = new ArrayAdapter<Lookup>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Closes without setting a result, so the caller receives RESULT_CANCELED.
	 */
	public void onCancelButtonClick(View v) {
		finish();
	}

	public void onSaveButtonClick(View v) {
		// A new validator is built on each tap so rules don't pile up. The name must contain a
		// non-space character. The quantity must be digits with an optional decimal part: "2" and
		// "1.5" pass, while ".5" and "1." fail.
		mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
		mAwesomeValidation.addValidation(this, R.id.drug_name, "^.*\\S.*$", R.string.validation_drug_name);
		mAwesomeValidation.addValidation(this, R.id.qty, "^[0-9]+(\\.[0-9]+)?$", R.string.validation_qty);
		mAwesomeValidation.clear();
		if (!mAwesomeValidation.validate())
			return;

		final Prescription detail = new Prescription();
		// A medicine typed by hand has no drug or medication record, so both references are "0".
		detail.setPNRM_DrugID_FK("0");
		detail.setPNRM_MedicationID_FK("0");
		detail.setPNRM_DrugName(drug_name.getText().toString().trim());
		detail.setPNRM_Quantity(qty.getText().toString());
		Lookup selectedUnit = (Lookup) unit.getSelectedItem();
		Lookup selectedFreq = (Lookup) freq.getSelectedItem();
		// With no unit or frequency selected, the id becomes "0" and the name becomes empty.
		detail.setPNRM_DoseUnit(selectedUnit == null ? "0" : selectedUnit.id);
		detail.setPNRM_DoseUnitName(selectedUnit == null ? "" : selectedUnit.text);
		detail.setPNRM_Frequency(selectedFreq == null ? "0" : selectedFreq.id);
		detail.setPNRM_FreqName(selectedFreq == null ? "" : selectedFreq.text);
		// entered by the patient, not prescribed by a physician
		detail.setPhysician_Name("");

		// The key is read at each save rather than once in onCreate.
		AuthenticationKey = Utils.getSharedPeference(this, "AuthenticationKey");
		_oProgressDialog_mainActivity = new ProgressDialog(this);
		_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the user cannot dismiss it while the request is running.
		_oProgressDialog_mainActivity.setCancelable(false);
		_oProgressDialog_mainActivity.show();

		new Thread(new Runnable() {
			public void run() {
				try {
					String _Soap = "<?xml version=\"1.0\"?>";
					// The request XML is built by concatenation inside single-quoted attributes.
					// The free-text values go through htmlEncode so that characters such as quotes
					// or ampersands in a drug name don't break the markup. The ids are numeric
					// strings and are not encoded.
					_Soap = _Soap + "<Request  RequestID=\"414\" AuthenticationKey='" + AuthenticationKey + "'>";
					_Soap = _Soap + "<Params>";
					// PNRM_ID_PK 0 adds a medicine; the fields are those 417 returns
					_Soap = _Soap + "<MedicationDetails StateID = '" + StateID + "' PNRM_ID_PK = '0' PNRM_DrugID_FK = '" + detail.getPNRM_DrugID_FK()
							+ "' PNRM_MedicationID_FK = '" + detail.getPNRM_MedicationID_FK() + "' PNRM_DrugName = '" + TextUtils.htmlEncode(detail.getPNRM_DrugName())
							+ "' PNRM_Quantity = '" + TextUtils.htmlEncode(detail.getPNRM_Quantity()) + "' PNRM_DoseUnit = '" + detail.getPNRM_DoseUnit()
							+ "' PNRM_DoseUnitName = '" + TextUtils.htmlEncode(detail.getPNRM_DoseUnitName()) + "' PNRM_Frequency = '" + detail.getPNRM_Frequency()
							+ "' PNRM_FreqName = '" + TextUtils.htmlEncode(detail.getPNRM_FreqName()) + "' Physician_Name = '" + detail.getPhysician_Name() + "' />";
					_Soap = _Soap + "</Params>";
					_Soap = _Soap + "</Request>";
					String decodedtext = asyncTask.doInBackground(_Soap, "https://emr-service.example/webservices/index.php/emr/execute/");
					String FunctionStatus = Utils.xmlParse(decodedtext, "Response", "FunctionStatus");
					String TransactionID = Utils.xmlParse(decodedtext, "Response", "TransactionID");
					// Only "1" counts as success. The TransactionID the server returns becomes the
					// medicine's PNRM_ID_PK, so the entry in the list identifies the stored
					// record.
					if (FunctionStatus.equals("1")) {
						detail.setPNRM_ID_PK(TransactionID);
						PrescriptionList.add(detail);
						Intent data = new Intent();
						// The whole list goes back, including entries that were already in it, so
						// the caller can replace its own list.
						data.putExtra("PrescriptionList", PrescriptionList);
						setResult(RESULT_OK, data);
						_oProgressDialog_mainActivity.dismiss();
						finish();
					} else {
						// On failure the screen stays open with its input for a retry, and the
						// dialog is closed further down.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(PrescriptionEntryActivity.this, "Transaction failed ", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					// Any exception, from the network or from parsing, goes to the shared error
					// handler on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							Context con = getApplicationContext();
							Utils.Exception(con);
						}
					});
				}
				// Shared cleanup for the failure and exception paths. After success the dialog is
				// already dismissed, so isShowing is false.
				if (_oProgressDialog_mainActivity.isShowing())
					_oProgressDialog_mainActivity.dismiss();
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// If this screen is not in the main screen's task, the task is rebuilt with
			// MainAppActivity first. In both cases it finishes without a result.
			Intent upIntent = new Intent(this, MainAppActivity.class);
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				TaskStackBuilder.from(this).addNextIntent(upIntent).startActivities();
			}
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
