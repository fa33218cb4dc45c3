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
 * The outcome of paying a doctor's invoice. PaymentGatewayPayInvoiceActivity passes what the
 * gateway's response page said ("loading_url", "message", "refno", "STATUS", whose default "0"
 * means unpaid) and the invoice "amount", and finishes itself, so Done returns to the question
 * thread (AskDoctor).
 */
public class UpdateInvoiceStatusActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary);
		Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		t.setScreenName(UpdateInvoiceStatusActivity.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Invoice");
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
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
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
