/*
 * Lets the user add an emergency doctor to a list passed in by the calling screen, and hands the
 * longer list back as the result. onCreate reads the list from the intent extra "PhysicianList"
 * and makes the keyboard's Go or Done action on the contact field click the footer.
 * onSaveButtonClick validates the name and contact, reads the stored authentication key and card
 * number, and then builds an XML request on a worker thread and sends it through ServiceCall. When
 * the reply's FunctionStatus is "1", a PhysicianDetails carrying the reply's TransactionID is
 * appended, and the list is returned under the same extra key before the activity finishes.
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
import com.alteto.blueline.objects.PhysicianDetails;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;
import com.meyerlaurent.cactv.AutoCompleteContactTextView;

import java.util.ArrayList;

public class EmergencyDoctorActivity extends Activity {

	/**
	 * Its doInBackground is called directly from the worker thread started in onSaveButtonClick,
	 * so the reply text comes back on that thread.
	 */
	ServiceCall asyncTask;
	/**
	 * Starts empty but is replaced in onCreate by the list from the intent; the new entry is
	 * appended to that list and the whole list is sent back.
	 */
	ArrayList<PhysicianDetails>PhysicianList;
	
	/**
	 * Read from shared preferences on each save and placed into the request's AuthenticationKey
	 * and Card_Number attributes.
	 */
	String AuthenticationKey, Card_Number;
	String OTP,MobileNo,CountryCode;
	/**
	 * Captured on the UI thread before the worker starts; the worker then reads them to build both
	 * the request and the new PhysicianDetails.
	 */
	String Doctors_Name, Doctors_Contact;
	
	/**
	 * Created anew on each save. The worker dismisses it on success or on an exception, and once
	 * more at the end if it is still showing.
	 */
	ProgressDialog _oProgressDialog_mainActivity;
	private AwesomeValidation mAwesomeValidation;
	
	public EmergencyDoctorActivity() {
		asyncTask = new ServiceCall();
		PhysicianList = new ArrayList<PhysicianDetails>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_doctor);
		
		// Obtain the shared Tracker instance.
		Tracker t = ((MyHoDoApp) getApplication())
				.getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		// One screen-view hit is sent per creation, named by the class's full name, so recreating
		// the activity sends another.
		t.setScreenName(EmergencyDoctorActivity.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// The caller puts an ArrayList of PhysicianDetails under "PhysicianList"; the unchecked
		// cast takes whatever is there in place of the constructor's empty list.
		PhysicianList=(ArrayList<PhysicianDetails>) getIntent().getSerializableExtra("PhysicianList");

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Add Doctor");
		Utils.setIcon(actionBar, this);

		AutoCompleteContactTextView ContactNo=(AutoCompleteContactTextView)findViewById(R.id.ContactNo);


		// The footer is clicked in code when the keyboard action is Go or Done, so finishing the
		// contact entry takes the same path as tapping the footer.
		final RelativeLayout myButton=(RelativeLayout)findViewById(R.id.footer);

		ContactNo.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				System.out.println("actionId : " + actionId + ",2,6");
				if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
					myButton.performClick();
				}
				// Returning false leaves the action unconsumed, so the editor still applies its
				// default handling.
				return false;
			}
		});



	}

	private void addValidation(Activity activity)
	{

	}

	// Escapes text for use in an XML attribute value.
	private static String escapeXml(String value)
	{
		if(value==null)
		{
			return null;
		}
		// & is replaced first so the & inside entities added afterwards is not escaped twice. For
		// example, Tom & Jerry's becomes Tom &amp; Jerry&apos;s. Both quote characters are
		// escaped, so the result fits either quoting style.
		return value.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
				.replace("\"","&quot;").replace("'","&apos;");
	}

	/**
	 * No setResult is called here, so the caller receives RESULT_CANCELED and its list stays as it
	 * was.
	 */
	public void onCancelButtonClick(View v)
	{
		finish();
	}


	/**
	 * The rules are rebuilt on each tap: the name must match the valid_alpha_only pattern and the
	 * contact must match valid_numeric_only, each with its own error message.
	 */
	public void onSaveButtonClick(View v)
	{
		mAwesomeValidation=new AwesomeValidation(ValidationStyle.BASIC);


		mAwesomeValidation.addValidation(EmergencyDoctorActivity.this,R.id.Name,getString(R.string.valid_alpha_only),R.string.validation_dr_name);
		mAwesomeValidation.addValidation(EmergencyDoctorActivity.this,R.id.ContactNo,getString(R.string.valid_numeric_only),R.string.validation_contact_number);
		if(mAwesomeValidation!=null)
		{
			mAwesomeValidation.clear();
		}
		Boolean validation_status = mAwesomeValidation.validate();
		// Only when every rule passes does the save go on; otherwise nothing is sent and the
		// screen stays open.
		if(validation_status) {
			EditText Name=(EditText)findViewById(R.id.Name);

			// A name made only of spaces is rejected here with a toast.
			if(Name.getText().toString().trim().equals(""))
			{
				Toast.makeText(EmergencyDoctorActivity.this,getString(R.string. validation_dr_name),Toast.LENGTH_SHORT).show();
				return;
			}

			AutoCompleteContactTextView ContactNo=(AutoCompleteContactTextView)findViewById(R.id.ContactNo);

			// Both texts are taken untrimmed; the trim above only serves the empty check.
			Doctors_Contact = ContactNo.getText().toString();
			Doctors_Name = Name.getText().toString();


			// Showing progress dialog
			try{
				AuthenticationKey = Utils.getSharedPeference(EmergencyDoctorActivity.this,"AuthenticationKey" );
				Card_Number=Utils.getSharedPeference(EmergencyDoctorActivity.this,"HODO_ID");

				_oProgressDialog_mainActivity = new ProgressDialog(EmergencyDoctorActivity.this);
				_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
				_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// The dialog cannot be cancelled, so the spinner stays until the worker closes it.
				_oProgressDialog_mainActivity.setCancelable(false);
				_oProgressDialog_mainActivity.show();

				// Sending the request on a background thread
				new Thread(new Runnable() {
					public void run() {
						try {

							// Builds one Request with RequestID 1262 that holds a single
							// DoctorsDetails element, whose Doctors_ID_PK is always sent as 0. The
							// typed texts sit inside single-quoted attributes and go through
							// escapeXml, so a name O'Neil is sent as Doctors_Name='O&apos;Neil'.
							String Soap="";
							Soap += "<?xml version=\"1.0\"?>";
							Soap+="<Request RequestID=\"1262\" AuthenticationKey=\""+AuthenticationKey+"\" >";
							Soap += "<Params>";
							Soap+="<DoctorsDetails ";
							Soap+= "Doctors_ID_PK='0' ";
							Soap+= "Card_Number='"+Card_Number+"' ";
							Soap+= "Doctors_Name='"+escapeXml(Doctors_Name)+"' ";
							Soap+= "Doctors_Contact='"+escapeXml(Doctors_Contact)+"' ";
							Soap+= "/>";
							Soap += "</Params>";
							Soap+="</Request>";

							// Blocks this worker thread until the reply text arrives; anything it
							// throws is handled by the catch below.
							String decodedtext=asyncTask.doInBackground(Soap, "https://service.example/webservices/index.php/emr/execute/");




							Utils.xmlParse(decodedtext,"Response","Message");
							// Success means FunctionStatus is the string "1". Any other value
							// shows the failure toast and leaves the screen open for another try.
							String FunctionStatus=Utils.xmlParse(decodedtext,"Response","FunctionStatus");
							String TransactionID=Utils.xmlParse(decodedtext,"Response","TransactionID");
							if(FunctionStatus.equals("1"))
							{




								// The new entry holds the typed name and contact, and its ID is
								// the reply's TransactionID.
								PhysicianDetails oPhysicianDetails =new PhysicianDetails();
								oPhysicianDetails.setPEPD_Doctor_Contact_No(Doctors_Contact);
								oPhysicianDetails.setPEPD_Doctor_Name(Doctors_Name);
								oPhysicianDetails.setPEPD_ID_PK(TransactionID);
								PhysicianList.add(oPhysicianDetails);






								// The list, with its old entries plus the new one, goes back with
								// RESULT_OK under the same "PhysicianList" key it arrived with.
								Intent iReturnIntent = new Intent();
								iReturnIntent.putExtra("PhysicianList", PhysicianList);
								setResult(Activity.RESULT_OK, iReturnIntent);

								// Dismiss the progress dialog
								_oProgressDialog_mainActivity.dismiss();
								finish();

							}



							else
							{

								// A toast has to be shown on the UI thread, so the failure message
								// is posted there from the worker.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(EmergencyDoctorActivity.this,"Transaction failed ",Toast.LENGTH_SHORT).show();
									}
								});



							}


						}
						catch(Exception e)
						{
							// Dismiss the progress dialog
							_oProgressDialog_mainActivity.dismiss();
							// Any exception from building, sending or parsing lands here: the
							// dialog is closed and Utils.Exception runs on the UI thread with the
							// application context.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Context con = getApplicationContext();
									Utils.Exception(con);
								}
							});

						}
						// Runs after every branch. After success or an exception the dialog is
						// already dismissed, so this step only closes it after a failed status.
						if(_oProgressDialog_mainActivity.isShowing())
							_oProgressDialog_mainActivity.dismiss();
					}
				}).start();

			}
			catch(Exception e)
			{
				// Catches failures while reading preferences or showing the dialog on the UI
				// thread; errors from the worker thread never reach this point.
				Toast.makeText(EmergencyDoctorActivity.this,"Transaction failed "+e.getMessage(),Toast.LENGTH_SHORT).show();
			}
		}



	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up always targets MainAppActivity and sets no result, so the caller sees
				// RESULT_CANCELED, the same as with Cancel.
				Intent upIntent = new Intent(this, MainAppActivity.class);
				if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
					// This activity is NOT part of this app's task, so create a new task
					// when navigating up, with a synthesized back stack.
					TaskStackBuilder.from(this)
							// Add the parent activity to the back stack
							.addNextIntent(upIntent)
									// Navigate up to the parent
							.startActivities();
					finish();
				} else {
					// This activity is part of this app's task, so simply finish it.
					finish();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop are reported as a pair in onStart and onStop, apart from the screen-view
		// hit sent in onCreate.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
