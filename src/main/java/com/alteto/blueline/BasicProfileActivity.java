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
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.objects.profile;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.util.ArrayList;

/**
 * Screen for editing the basic profile: title, first name, last name and sex. It takes the
 * profile in the "profiledata" extra and the Title and Sex lists in "TitleLookup" and
 * "SexLookup", saves with request 1251 and, on server success, returns the profile with the new
 * values under "profiledata" and RESULT_OK.
 */
public class BasicProfileActivity extends Activity {

	ProgressDialog _oProgressDialog_mainActivity;
	profile profiledata;
	ArrayList<XmlLookup> TitleLookup;
	ArrayList<XmlLookup> SexLookup;
	Spinner title_spinner;
	Spinner sex_spinner;
	EditText FirstName;
	EditText LastName;

	String err = "";
	String AuthenticationKey;
	String _strTitle, _strTitleID, _strFirstName, _strLastName, _strSex, _strSexID;

	private AwesomeValidation mAwesomeValidation;
	ServiceCall asyncTask = new ServiceCall();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_basic);

		// BasicProfileFragment starts this screen without extras
		profiledata = (profile) getIntent().getSerializableExtra("profiledata");
		if (profiledata == null) {
			profiledata = new profile();
		}
		TitleLookup = (ArrayList<XmlLookup>) getIntent().getSerializableExtra("TitleLookup");
		if (TitleLookup == null) {
			TitleLookup = new ArrayList<XmlLookup>();
		}
		SexLookup = (ArrayList<XmlLookup>) getIntent().getSerializableExtra("SexLookup");
		if (SexLookup == null) {
			SexLookup = new ArrayList<XmlLookup>();
		}

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Edit Basic Details");
		Utils.setIcon(actionBar, BasicProfileActivity.this);

		title_spinner = (Spinner) findViewById(R.id.title_spinner);
		sex_spinner = (Spinner) findViewById(R.id.sex_spinner);
		FirstName = (EditText) findViewById(R.id.FirstName);
		LastName = (EditText) findViewById(R.id.LastName);

		showLookup(title_spinner, TitleLookup, profiledata.getTitle_id());
		showLookup(sex_spinner, SexLookup, profiledata.getGender_id());
		FirstName.setText(profiledata.getFirstName());
		LastName.setText(profiledata.getLastName());
	}

	// Fills the spinner with the list and selects the item with this id, if any.
	private void showLookup(Spinner spinner, ArrayList<XmlLookup> list, String id) {
		ArrayAdapter<XmlLookup> adapter = new ArrayAdapter<XmlLookup>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().equals(id)) {
				spinner.setSelection(i);
			}
		}
	}

	public void onCancelButtonClick(View v) {
		finish();
	}

	public void onSaveButtonClick(View v) {
		mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
		mAwesomeValidation.addValidation(BasicProfileActivity.this, R.id.FirstName, "[a-zA-Z][a-zA-Z ]*", R.string.validation_first_name);
		mAwesomeValidation.addValidation(BasicProfileActivity.this, R.id.LastName, "[a-zA-Z ]*", R.string.validation_last_name);
		if (!mAwesomeValidation.validate()) {
			return;
		}

		// the values are copied before the thread starts; without a list the old value stays
		XmlLookup title = (XmlLookup) title_spinner.getSelectedItem();
		XmlLookup sex = (XmlLookup) sex_spinner.getSelectedItem();
		_strTitleID = title == null ? profiledata.getTitle_id() : title.getId();
		_strTitle = title == null ? profiledata.getTitle() : title.getText();
		_strSexID = sex == null ? profiledata.getGender_id() : sex.getId();
		_strSex = sex == null ? profiledata.getGender() : sex.getText();
		_strFirstName = FirstName.getText().toString().trim();
		_strLastName = LastName.getText().toString().trim();
		AuthenticationKey = Utils.getSharedPeference(BasicProfileActivity.this, "AuthenticationKey");

		_oProgressDialog_mainActivity = new ProgressDialog(BasicProfileActivity.this);
		_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
		_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_oProgressDialog_mainActivity.setCancelable(false);
		_oProgressDialog_mainActivity.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String _Soap = "<?xml version=\"1.0\"?>";
					_Soap = _Soap + "<Request  RequestID=\"1251\" AuthenticationKey='" + AuthenticationKey + "'>";
					_Soap = _Soap + "<Params>";
					_Soap = _Soap + "<ProfileData Title = '" + TextUtils.htmlEncode(_strTitleID == null ? "" : _strTitleID)
							+ "' First_name = '" + TextUtils.htmlEncode(_strFirstName)
							+ "' Last_name = '" + TextUtils.htmlEncode(_strLastName)
							+ "' Sex = '" + TextUtils.htmlEncode(_strSexID == null ? "" : _strSexID) + "'  />";
					_Soap = _Soap + "</Params>";
					_Soap = _Soap + "</Request>";

					String decodedtext = asyncTask.doInBackground(_Soap, "https://service.example/webservices/index.php/emr/execute/");
					String FunctionStatus = Utils.xmlParse(decodedtext, "Response", "FunctionStatus");

					if (FunctionStatus.equals("1")) {
						profiledata.setTitle_id(_strTitleID);
						profiledata.setTitle(_strTitle);
						profiledata.setFirstName(_strFirstName);
						profiledata.setLastName(_strLastName);
						profiledata.setGender_id(_strSexID);
						profiledata.setGender(_strSex);
						// the home card "Some profile details are missing" goes
						Utils.deleteHomeFeedTable(8, BasicProfileActivity.this);
						Intent data = new Intent();
						data.putExtra("profiledata", profiledata);
						setResult(RESULT_OK, data);
						_oProgressDialog_mainActivity.dismiss();
						finish();
					} else {
						err = "Transaction failed ";
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(BasicProfileActivity.this, err, Toast.LENGTH_SHORT).show();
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
