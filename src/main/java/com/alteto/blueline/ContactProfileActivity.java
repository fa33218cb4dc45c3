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
import android.widget.EditText;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.alteto.blueline.objects.profile;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

/**
 * Screen for editing the contact address: street (Address1), house or building (Address2), city
 * and pincode. It takes the profile in the "profiledata" extra, saves with request 1252 and, on
 * server success, returns the profile with the new address under "profiledata" and RESULT_OK.
 */
public class ContactProfileActivity extends Activity {

	ProgressDialog _oProgressDialog_mainActivity;
	profile profiledata;
	EditText Address1;
	EditText Address2;
	EditText City;
	EditText Pincode;

	String err = "";
	String AuthenticationKey;
	String _strStreet, _strAddressLine, _strCity, _strPincode;

	private AwesomeValidation mAwesomeValidation;
	ServiceCall asyncTask = new ServiceCall();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_contact);

		profiledata = (profile) getIntent().getSerializableExtra("profiledata");

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Edit Contact Address");
		Utils.setIcon(actionBar, ContactProfileActivity.this);

		Address1 = (EditText) findViewById(R.id.Address1);
		Address2 = (EditText) findViewById(R.id.Address2);
		City = (EditText) findViewById(R.id.City);
		Pincode = (EditText) findViewById(R.id.Pincode);
		Address1.setText(profiledata.getAddress1());
		Address2.setText(profiledata.getAddress2());
		City.setText(profiledata.getCity());
		Pincode.setText(profiledata.getPincode());
	}

	public void onCancelButtonClick(View v) {
		finish();
	}

	public void onSaveButtonClick(View v) {
		mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
		mAwesomeValidation.addValidation(ContactProfileActivity.this, R.id.Address1, "(?s).*\\S.*", R.string.validation_address);
		mAwesomeValidation.addValidation(ContactProfileActivity.this, R.id.City, "[a-zA-Z][a-zA-Z .]*", R.string.validation_city);
		mAwesomeValidation.addValidation(ContactProfileActivity.this, R.id.Pincode, "[0-9]{6}", R.string.validation_pin);
		if (!mAwesomeValidation.validate()) {
			return;
		}

		// the values are copied before the thread starts
		_strStreet = Address1.getText().toString().trim();
		_strAddressLine = Address2.getText().toString().trim();
		_strCity = City.getText().toString().trim();
		_strPincode = Pincode.getText().toString();
		AuthenticationKey = Utils.getSharedPeference(ContactProfileActivity.this, "AuthenticationKey");

		_oProgressDialog_mainActivity = new ProgressDialog(ContactProfileActivity.this);
		_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_oProgressDialog_mainActivity.setCancelable(false);
		_oProgressDialog_mainActivity.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String _Soap = "<?xml version=\"1.0\"?>";
					_Soap = _Soap + "<Request  RequestID=\"1252\" AuthenticationKey='" + AuthenticationKey + "'>";
					_Soap = _Soap + "<Params>";
					_Soap = _Soap + "<ProfileData Street = '" + TextUtils.htmlEncode(_strStreet)
							+ "' PAD_AddressLine = '" + TextUtils.htmlEncode(_strAddressLine)
							+ "' City = '" + TextUtils.htmlEncode(_strCity)
							+ "' Pincode = '" + TextUtils.htmlEncode(_strPincode) + "'  />";
					_Soap = _Soap + "</Params>";
					_Soap = _Soap + "</Request>";

					String decodedtext = asyncTask.doInBackground(_Soap, "https://service.example/webservices/index.php/emr/execute/");
					String FunctionStatus = Utils.xmlParse(decodedtext, "Response", "FunctionStatus");

					if (FunctionStatus.equals("1")) {
						profiledata.setAddress1(_strStreet);
						profiledata.setAddress2(_strAddressLine);
						profiledata.setCity(_strCity);
						profiledata.setPincode(_strPincode);
						Intent data = new Intent();
						data.putExtra("profiledata", profiledata);
						setResult(RESULT_OK, data);
						_oProgressDialog_mainActivity.dismiss();
						finish();
					} else {
						err = "Transaction failed ";
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ContactProfileActivity.this, err, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Context con = getApplicationContext();
							Utils.Exception(con);
						}
					});
				}
				if (_oProgressDialog_mainActivity.isShowing()) {
					_oProgressDialog_mainActivity.dismiss();
				}
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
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
}
