package com.alteto.blueline;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.objects.profile;
import com.alteto.blueline.utils.Utils;

import java.util.ArrayList;

/**
 * Screen for editing the basic profile: title, first name, last name and sex. It takes the
 * profile in the "profiledata" extra and the Title and Sex lists in "TitleLookup" and
 * "SexLookup", saves with request 1251 and, on server success, returns the profile with the new
 * values under "profiledata" and RESULT_OK.
 */
public class BasicProfileActivity extends ProfileEditActivity {

	ArrayList<XmlLookup> TitleLookup;
	ArrayList<XmlLookup> SexLookup;
	Spinner title_spinner;
	Spinner sex_spinner;
	EditText FirstName;
	EditText LastName;

	String _strTitle, _strTitleID, _strFirstName, _strLastName, _strSex, _strSexID;

	private AwesomeValidation mAwesomeValidation;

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
		save("1251", "Title = '" + TextUtils.htmlEncode(_strTitleID == null ? "" : _strTitleID)
				+ "' First_name = '" + TextUtils.htmlEncode(_strFirstName)
				+ "' Last_name = '" + TextUtils.htmlEncode(_strLastName)
				+ "' Sex = '" + TextUtils.htmlEncode(_strSexID == null ? "" : _strSexID) + "'", new Runnable() {
			@Override
			public void run() {
				profiledata.setTitle_id(_strTitleID);
				profiledata.setTitle(_strTitle);
				profiledata.setFirstName(_strFirstName);
				profiledata.setLastName(_strLastName);
				profiledata.setGender_id(_strSexID);
				profiledata.setGender(_strSex);
				// the home card "Some profile details are missing" goes
				Utils.deleteHomeFeedTable(8, BasicProfileActivity.this);
			}
		});
	}
}
