package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.utils.Utils;

/**
 * The outcome of an online payment as a gateway screen passes it: "STATUS" ("1" is paid, anything
 * else unpaid), "amount", the gateway's "message" and "refno". The screens that show one
 * (UpdateInvoiceStatusActivity, UpdateWalletActivity) differ in their title and in where Done and
 * Up lead.
 */
public abstract class PaymentOutcomeActivity extends Activity {

	/** The action bar's title. */
	protected abstract String title();

	/** What Done and Up do. */
	protected abstract void done();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary);
		Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		t.setScreenName(getClass().getName());
		t.send(new HitBuilders.AppViewBuilder().build());
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title());
		Utils.setIcon(actionBar, this);

		Intent intent = getIntent();
		String message = intent.getStringExtra("message");
		boolean paid = "1".equals(intent.getStringExtra("STATUS"));
		((TextView) findViewById(R.id.title)).setText(paid ? R.string.payment_paid : R.string.payment_unpaid);
		((TextView) findViewById(R.id.content)).setText(getString(R.string.payment_amount, intent.getStringExtra("amount"))
				+ (message == null || message.equals("") ? "" : "\n" + message));
		String refno = intent.getStringExtra("refno");
		((TextView) findViewById(R.id.ref_text)).setText(refno == null || refno.equals("") ? "" : getString(R.string.payment_ref, refno));
		((TextView) findViewById(R.id.text)).setText(R.string.done);
		findViewById(R.id.footer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			done();
			return true;
		}
		return super.onOptionsItemSelected(item);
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
