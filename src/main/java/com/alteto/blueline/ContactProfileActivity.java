/*
 * Loads the address fields from the profile passed in, checks them on save and sends them as
 * request 1252 through ProfileEditActivity.save, with a runnable that copies the same values back
 * into profiledata. onSaveButtonClick fills the _str fields first, and both the request text and
 * the runnable read them, so the two always agree.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.alteto.blueline.objects.profile;
import com.alteto.blueline.utils.Utils;

/**
 * Screen for editing the contact address: street (Address1), house or building (Address2), city
 * and pincode. It takes the profile in the "profiledata" extra, saves with request 1252 and, on
 * server success, returns the profile with the new address under "profiledata" and RESULT_OK.
 */
public class ContactProfileActivity extends ProfileEditActivity {

	EditText Address1;
	EditText Address2;
	EditText City;
	EditText Pincode;

	/**
	 * Set in onSaveButtonClick and read by the save runnable, so the profile gets exactly the
	 * trimmed text that was sent.
	 */
	String _strStreet, _strAddressLine, _strCity, _strPincode;

	private AwesomeValidation mAwesomeValidation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_contact);

		// Unlike BasicProfileActivity, no empty profile is made here, so the caller must pass
		// "profiledata".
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

	public void onSaveButtonClick(View v) {
		mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
		// Address1 needs one non-blank character, City must start with a letter and may go on with
		// letters, spaces and dots (St. Louis passes), and Pincode must be six digits such as
		// 560001. Address2 is not checked and may be empty.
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
		// Pincode is not trimmed; the six-digit check has already refused any spaces.
		_strPincode = Pincode.getText().toString();
		// htmlEncode turns quotes and angle brackets into entities, so O'Neil Road goes as
		// O&#39;Neil Road and cannot end the single-quoted attribute early.
		save("1252", "Street = '" + TextUtils.htmlEncode(_strStreet)
				+ "' PAD_AddressLine = '" + TextUtils.htmlEncode(_strAddressLine)
				+ "' City = '" + TextUtils.htmlEncode(_strCity)
				+ "' Pincode = '" + TextUtils.htmlEncode(_strPincode) + "'", new Runnable() {
			@Override
			public void run() {
				profiledata.setAddress1(_strStreet);
				profiledata.setAddress2(_strAddressLine);
				profiledata.setCity(_strCity);
				profiledata.setPincode(_strPincode);
			}
		});
	}
}
