/*
 * Lets the user add one insurance policy and hands the updated policy list back to the activity
 * that started it. onSaveButtonClick checks the company and policy fields, then builds an XML
 * request from them, the contact number and two values from shared preferences, and posts it on a
 * worker thread through ServiceCall. When the response's FunctionStatus is "1", a new
 * InsureDetails made from the entered values and the returned TransactionID is appended to the
 * list received in the launching Intent, and the whole list goes back as the result under the same
 * "InsureDetailsList" key. The s-prefixed fields, AuthenticationKey and Card_Number are written on
 * the UI thread before the worker starts and are read by it afterwards. onStart and onStop report
 * visibility to Google Analytics.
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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.InsureDetails;
import com.alteto.blueline.objects.profile;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;
import com.meyerlaurent.cactv.AutoCompleteContactTextView;

import java.util.ArrayList;

public class EmergencyInsuranceActivity extends Activity {

	ServiceCall asyncTask = new ServiceCall();
	String AuthenticationKey;
	String Card_Number;
	ProgressDialog _oProgressDialog_mainActivity;
	/**
	 * Replaced in onCreate by the caller's list, so a successful save returns the existing entries
	 * plus the new one.
	 */
	ArrayList<InsureDetails> InsureDetailsList = new ArrayList<InsureDetails>();
	private AwesomeValidation mAwesomeValidation;
	profile profiledata;
	String sCompany;
	String sPolicyNo;
	String sContactNo;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_insurance);

		Tracker t = ((MyHoDoApp) getApplication())
				.getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		t.setScreenName(EmergencyInsuranceActivity.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());

		InsureDetailsList = (ArrayList<InsureDetails>) getIntent()
				.getSerializableExtra("InsureDetailsList");

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Add Insurance");
		Utils.setIcon(actionBar,this);
		// Kept final so the contact field's editor listener can click it; performClick runs
		// whatever click handling the footer layout defines.
		final	RelativeLayout myButton = (RelativeLayout) findViewById(R.id.footer);
		AutoCompleteContactTextView ContactNo = (AutoCompleteContactTextView) findViewById(R.id.ContactNo);
		ContactNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				System.out.println("actionId : "+actionId+",2,6");
			    // GO or DONE on the contact field acts like tapping the footer; returning false
			    // still lets the keyboard apply its default handling.
			    if (actionId == EditorInfo.IME_ACTION_GO || actionId ==   EditorInfo.IME_ACTION_DONE) {    
			        myButton.performClick();
			    }
			    return false;
			}
		});
	}

	public void onCancelButtonClick(View v) {
		finish();
	}

	public void onSaveButtonClick(View v) {
		// A new validator is built on each click, so rules are not added twice on repeated taps.
		// The policy rule accepts one or more letters, digits, underscores or hyphens: "AB-12_3"
		// passes, while "AB 12" fails because of the space.
		mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
		mAwesomeValidation.addValidation(this, R.id.Company, getString(R.string.valid_alpha_only),
				R.string.validation_company);
		mAwesomeValidation.addValidation(this, R.id.PolicyNo, "[a-zA-Z0-9_-]+",
				R.string.validation_policy_number);
		if (mAwesomeValidation != null) {
			mAwesomeValidation.clear();
		}
		Boolean validation_status = mAwesomeValidation.validate();
		if (validation_status) {
			EditText Company = (EditText) findViewById(R.id.Company);
			EditText PolicyNo = (EditText) findViewById(R.id.PolicyNo);
			// Checked after the regex rules: a value that is empty once trimmed shows the same
			// message as the validator and sends nothing.
			if (Company.getText().toString().trim().equals("")) {
				Toast.makeText(EmergencyInsuranceActivity.this,
						getString(R.string.validation_company), Toast.LENGTH_SHORT)
						.show();
			} else if (PolicyNo.getText().toString().trim().equals("")) {
				Toast.makeText(EmergencyInsuranceActivity.this,
						getString(R.string.validation_policy_number), Toast.LENGTH_SHORT)
						.show();
			} else {
				AutoCompleteContactTextView ContactNo = (AutoCompleteContactTextView) findViewById(R.id.ContactNo);
				// Stored untrimmed, so the server receives the text exactly as typed.
				sCompany = Company.getText().toString();
				sPolicyNo = PolicyNo.getText().toString();
				sContactNo = ContactNo.getText().toString();

				try {
					// Read before the thread starts, so the worker uses the values current at
					// click time.
					AuthenticationKey = Utils.getSharedPeference(this,
							"AuthenticationKey");
					Card_Number = Utils.getSharedPeference(this, "HODO_ID");
					_oProgressDialog_mainActivity = new ProgressDialog(this);
					_oProgressDialog_mainActivity
							.setMessage(getString(R.string.loading_msg));
					_oProgressDialog_mainActivity
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// A non-cancelable dialog blocks further taps until the worker dismisses it.
					_oProgressDialog_mainActivity.setCancelable(false);
					_oProgressDialog_mainActivity.show();
					new Thread(new Runnable() {
						public void run() {
							try {
								String decodedtext;
								String Soap = "<?xml version=\"1.0\"?>";
								Soap += "<Request RequestID=\"1264\" AuthenticationKey=\""
										+ AuthenticationKey + "\" >";
								Soap += "<Params>";
								// The record id is sent as 0, and the id to keep comes back in
								// TransactionID. User text is HTML-encoded so quotes and
								// ampersands cannot break the single-quoted attributes: "O'Neil &
								// Co" is sent as O&#39;Neil &amp; Co.
								Soap += "<InsuranceDetails Insurance_ID_PK='0' Card_Number='"
										+ Card_Number
										+ "' Insurance_Company='"
										+ TextUtils.htmlEncode(sCompany)
										+ "' Insurance_contact='"
										+ TextUtils.htmlEncode(sContactNo)
										+ "' Insurance_Policy_No='"
										+ TextUtils.htmlEncode(sPolicyNo)
										+ "' />";
								Soap += "</Params>";
								Soap += "</Request>";
								// Called directly on this worker thread, so it runs synchronously
								// and returns the response text.
								decodedtext = asyncTask
										.doInBackground(
												Soap,
												"https://service.example/webservices/index.php/emr/execute/");
								Utils.xmlParse(decodedtext,
										"Response", "Message");
								String FunctionStatus = Utils.xmlParse(
										decodedtext, "Response",
										"FunctionStatus");
								String TransactionID = Utils
										.xmlParse(decodedtext, "Response",
												"TransactionID");
								// Only "1" counts as success. Any other status shows a toast on
								// the UI thread and leaves the screen open so the user can retry.
								if (FunctionStatus.equals("1")) {
									InsureDetails detail = new InsureDetails();
									detail.setPEID_ID_PK(TransactionID);
									detail.setPEID_Insurance_Company_Contact_No(sContactNo);
									detail.setPEID_Insurance_Company_Name(sCompany);
									detail.setPEID_Insurance_Policy_No(sPolicyNo);
									InsureDetailsList.add(detail);
									// This Intent carries the extended list back to the caller's
									// result handler.
									Intent data = new Intent();
									data.putExtra("InsureDetailsList",
											InsureDetailsList);
									setResult(RESULT_OK, data);
									_oProgressDialog_mainActivity.dismiss();
									finish();
								} else {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(EmergencyInsuranceActivity.this,
													"Transaction failed ",
													Toast.LENGTH_SHORT).show();
										}
									});
								}
							} catch (Exception e) {
								// Any exception while building, sending or parsing dismisses the
								// dialog and shows Utils.Exception on the UI thread.
								_oProgressDialog_mainActivity.dismiss();
								runOnUiThread(new Runnable() {
									public void run() {
										Context con = getApplicationContext();
										Utils.Exception(con);
									}
								});
							}
							// Runs after every path, including the failure branch, which does not
							// dismiss the dialog itself.
							if (_oProgressDialog_mainActivity.isShowing()) {
								_oProgressDialog_mainActivity.dismiss();
							}
						}
					}).start();
				} catch (Exception e) {
					// Covers errors raised before the worker starts, such as reading preferences
					// or showing the dialog.
					Toast.makeText(EmergencyInsuranceActivity.this,
							"Transaction failed " + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * On Up, when this activity is not in the app's own task, the stack is rebuilt with
	 * MainAppActivity before finishing. Otherwise it just finishes, returning to whatever launched
	 * it.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent upIntent = new Intent(this, MainAppActivity.class);
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				TaskStackBuilder.from(this).addNextIntent(upIntent)
						.startActivities();
				finish();
			} else {
				finish();
			}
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
