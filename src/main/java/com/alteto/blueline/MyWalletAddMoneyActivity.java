/*
 * Shows the screen for adding money to a wallet and hands the entered amount to the payment
 * gateway recharge screen. onCreate reads the Wallet passed in the launching intent, records a
 * screen view with the app tracker and sets up the action bar with an Up button. onStart and
 * onStop report the activity's visible span to Google Analytics. The pay handler validates the
 * amount before starting the payment activity, while cancel and Up just close this screen.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.Lookup;
import com.alteto.blueline.objects.Wallet;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.util.Calendar;
import java.util.List;

public class MyWalletAddMoneyActivity extends Activity {

	Spinner allergy_name_spinner;
	int sel_status_fk;
	int sel_allergy_fk;
	Spinner problem_status;

	String sel_allergy_text;
	int sel_reaction_fk;
	String sel_reaction_text;
	int since_days;
	Spinner since_days_spinner;
    String selected_provider_id;
    private Calendar cal;
	   private int day;
	   private int month;
	   private int year;

    String Screen;
    EditText DateIdentified;
    AutoCompleteTextView textView;
	int DRUG_ENTRY=25;
    TextView selected_name;
	String sName;
	String decodedText;
	String sseverity;
	ProgressDialog progressDialog;
	String Severity;
	LayoutInflater layoutInflater;
	String sContactNo;
	String scomment;
	String sPolicyNo;
	String sdiagnosedby;
	Wallet wallet;
	
	int index=0;
	String authenticationKeyCopy;
    String postUrl;
    String Card_Number;
	String soapRequest;
    List<Lookup> allerygyist;
    String sStatus;
	//Database Connection
	SQLiteDatabase db;

	String Date;
	AutoCompleteTextView reaction_name;
	ServiceCall asyncTask = new ServiceCall();
	String AppropDateBox="1";
	String AuthenticationKey;
	String hodoId;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet_add_money);
		selected_name = (TextView) findViewById(R.id.selected_name);
		
		Tracker t = ((MyHoDoApp)getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
	    t.setScreenName(MyWalletAddMoneyActivity.class.getName());
	    t.send(new HitBuilders.AppViewBuilder().build());
		// The launching intent must carry a serialized Wallet under "wallet"; if the extra is
		// absent the field is null.
		wallet = (Wallet) getIntent().getSerializableExtra("wallet");
		Screen = "Add Money";
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(Screen);
		Utils.setIcon(actionbar, MyWalletAddMoneyActivity.this);
	}
	
	/**
	 * Cancel closes the screen without starting any payment.
	 */
	public void onCancelButtonClick(View view) {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				
				Intent intent = new Intent(MyWalletAddMoneyActivity.this,MainAppActivity.class);
				// When this activity is not in the app's own task, Up builds a fresh back stack
				// ending at MainAppActivity before finishing; otherwise it simply finishes and
				// returns to the screen below.
				if (NavUtils.shouldUpRecreateTask(this, intent)) 
				{
					TaskStackBuilder.from(this)
							.addNextIntent(intent)
							.startActivities();
					finish();
				} 
				else 
				{
								                      
				   finish();
				}
				
				return true;
			default:
				// Other menu items fall through to the default handling.
				return super.onOptionsItemSelected(item);
		}
		
	}
	@Override
	protected void onStart()
	{
	super.onStart();
	  // Paired with reportActivityStop in onStop so analytics records when the screen is visible.
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
	super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	public void onPayButtonClick(View view) {
		
		EditText amount_et = (EditText) findViewById(R.id.amount);
		String amount = amount_et.getText().toString().trim();
		
		// Only an empty or all-whitespace entry is rejected; a toast is shown and no payment
		// screen opens.
		if (amount.equals(""))
		{
			Toast.makeText(MyWalletAddMoneyActivity.this,"Please enter amount", Toast.LENGTH_SHORT).show();
			return;
		}
		else
		{
			System.out.println("PaymentGatewayRechargeActivity initiated...");
			Intent pay_intent = new Intent(MyWalletAddMoneyActivity.this,PaymentGatewayRechargeActivity.class);
			// The extra is the raw field text rather than the trimmed amount, so "  50 " is passed
			// with its spaces; no numeric check is made here.
			pay_intent.putExtra("amount",amount_et.getText().toString());
			startActivity(pay_intent);
		}

	}
}
