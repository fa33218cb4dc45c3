/*
 * Edits the user's blood group. onCreate fills a spinner from the lookup list passed in the Intent
 * and preselects the entry whose id equals the incoming Blood_Group_FK. The spinner's listener
 * keeps sel_blood, Blood_Group_FK and Blood_Group_Name in step with the current choice.
 * onSaveButtonClick sends sel_blood and the stored card number in an XML request on a worker
 * thread. When FunctionStatus is "1", it returns the chosen name and id as the activity result,
 * calls Utils.deleteHomeFeedTable and finishes. Up navigation rebuilds the task with
 * MainAppActivity when needed, and onStart and onStop report to Google Analytics.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.HospitalDetails;
import com.alteto.blueline.objects.Lookup;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EmergencyPrimaryActivity extends Activity {

	ServiceCall asyncTask = new ServiceCall();
	String AuthenticationKey;
	ProgressDialog _oProgressDialog_mainActivity;
	String Card_Number;
	String MobileNo;
	String Blood_Group_FK;
	String Blood_Group_Name;
	String OTP;
	/**
	 * Index of the preselected entry; it stays 0 when no id matches, so the first entry is shown.
	 */
	int Blood_Group_Selected;
	ArrayList<XmlLookup> BloodLookupArray = new ArrayList<XmlLookup>();
	Spinner blood_group_spinner;
	/**
	 * Numeric form of the chosen id sent to the server; only the selection listener sets it.
	 */
	int sel_blood;
  
	@SuppressWarnings( "unchecked" )
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_emergency_primary );
		
		Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		t.setScreenName(EmergencyPrimaryActivity.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());
		BloodLookupArray = (ArrayList<XmlLookup>) getIntent().getSerializableExtra("BloodLookupArray");
		Blood_Group_FK = getIntent().getStringExtra("Blood_Group_FK");
		Blood_Group_Name = getIntent().getStringExtra("Blood_Group_Name");
		List<Lookup> bloodgrouplist = new ArrayList<Lookup>();
		// Each XmlLookup becomes a Lookup flagged 1 when its id equals Blood_Group_FK. If several
		// ids match, the last one sets the index: FK "3" with ids "1","2","3" gives index 2.
		for(int i=0; i<BloodLookupArray.size(); i++){
			XmlLookup value = BloodLookupArray.get(i);
			int sel = 0;
			 if(Blood_Group_FK.equals(value.getId())){
				 sel = 1;
				 Blood_Group_Selected = i;
			 }
			bloodgrouplist.add(new Lookup(value.getText(), value.getId(),sel));
		}
		blood_group_spinner = (Spinner)findViewById(R.id.blood_group);
		ArrayAdapter<Lookup> dataAdapter = new ArrayAdapter<Lookup>(this,
				android.R.layout.simple_spinner_item, bloodgrouplist);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		blood_group_spinner.setAdapter(dataAdapter);
		try {
			// The empty catch means a failed selection leaves the spinner on its default entry.
			blood_group_spinner.setSelection(Blood_Group_Selected);
		} catch (Exception e) {
		}
		// Only this listener sets sel_blood, so the value sent on save is the last selection it
		// reported.
		blood_group_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				Lookup s = (Lookup) parentView.getItemAtPosition(position);
				// A non-numeric id throws NumberFormatException here.
				sel_blood = Integer.parseInt(s.id);
				Blood_Group_FK = s.id;
				Blood_Group_Name = s.text;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		
		
		
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Edit ");
		Utils.setIcon(actionBar,this);
	}

	public void onCancelButtonClick( View v )
	{
		finish();
	}

	public void onSaveButtonClick( View v )
	{
		try
		{
			AuthenticationKey = Utils.getSharedPeference(this,"AuthenticationKey");
			Card_Number = Utils.getSharedPeference(this,"HODO_ID");
			_oProgressDialog_mainActivity = new ProgressDialog(this);
			_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
			_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_oProgressDialog_mainActivity.setCancelable(false);
			_oProgressDialog_mainActivity.show();
			new Thread( new Runnable()
			{
				public void run()
				{
					try
					{
						String decodedtext;
						String Soap = "<?xml version=\"1.0\"?>";
						Soap += "<Request RequestID=\"126\" AuthenticationKey=\"" + AuthenticationKey + "\" >";
						Soap += "<Params>";
						// sel_blood goes in as a decimal integer, and the card number and key come
						// from shared preferences read just before the thread started.
						Soap += "<EmegencyData   Card_Number='" + Card_Number + "' Blood_Group='"+sel_blood+"'  />";
						Soap += "</Params>";
						Soap += "</Request>";
						decodedtext = asyncTask.doInBackground( Soap, "https://service.example/webservices/index.php/emr/execute/");
						Utils.xmlParse(decodedtext, "Response", "Message");

						String FunctionStatus = Utils.xmlParse(decodedtext, "Response", "FunctionStatus");
						Utils.xmlParse(decodedtext, "Response", "TransactionID");
						// Any status other than "1" shows a toast on the UI thread and keeps the
						// screen open.
						if( FunctionStatus.equals( "1" ) )
						{
							new HospitalDetails();
							
							Intent data = new Intent();
							// Returns the name and id last stored by the spinner listener, so the
							// caller gets both forms of the choice.
							data.putExtra("Blood_Group_Name",Blood_Group_Name);
							data.putExtra("Blood_Group_FK",Blood_Group_FK);
							setResult(RESULT_OK, data);
							_oProgressDialog_mainActivity.dismiss();
							Utils.deleteHomeFeedTable(9, EmergencyPrimaryActivity.this);
							finish();
						}
						else
						{
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(EmergencyPrimaryActivity.this, "Transaction failed ", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					catch( Exception e )
					{
						// Any exception in the request or parsing dismisses the dialog and reports
						// through Utils.Exception on the UI thread.
						_oProgressDialog_mainActivity.dismiss();
						runOnUiThread(new Runnable() {
							  public void run() {
								  Context con = getApplicationContext();
								  Utils.Exception(con);
							  }
							});
					}
					// Runs after every path, including the failure branch, which leaves the dialog
					// showing until this point.
					if( _oProgressDialog_mainActivity.isShowing() )
					{
						_oProgressDialog_mainActivity.dismiss();
					}
				}
			}).start();
		}
		catch( Exception e )
		{
			// Catches errors raised before the worker starts, such as reading preferences or
			// showing the dialog.
			Toast.makeText(EmergencyPrimaryActivity.this, "Transaction failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the action bar.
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
