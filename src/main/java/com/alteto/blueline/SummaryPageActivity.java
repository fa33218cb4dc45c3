/*
 * Opens with a loading title and the reference number, then fetches and parses the gateway's
 * response on a worker thread. The worker stores msg and status in the fields, and a runnable
 * posted to the UI thread reads them to fill in the title and content. The footer opens the
 * booking history. Up returns to the main screen and clears the screens above it.
 */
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

import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The outcome of paying for a booking online. The booking gateways (PaymentGatewayActivity,
 * PaymentGatewayHomeBookingActivity) pass "loading_url", the gateway's response address,
 * "PAD_ID" and "ref_no" of the booking. As its sibling screens do, this one reads the answer at
 * loading_url (Response@msg, status): the status stays "0", unpaid, when it cannot be read. The
 * button leads on to the booking history.
 */
public class SummaryPageActivity extends Activity {

	/**
	 * Written by the worker thread. Only "1" shows as paid.
	 */
	String STATUS = "0";
	String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary);
		Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		t.setScreenName(SummaryPageActivity.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Summary");
		Utils.setIcon(actionBar, this);

		// Shown at once from the extra. A missing ref_no is formatted as the text "null".
		String ref_no = getIntent().getStringExtra("ref_no");
		((TextView) findViewById(R.id.ref_text)).setText(getString(R.string.payment_ref, ref_no));
		((TextView) findViewById(R.id.title)).setText(R.string.loading_msg);
		((TextView) findViewById(R.id.text)).setText(R.string.payment_booking_history);
		findViewById(R.id.footer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SummaryPageActivity.this, BookingHistoryActivity.class));
				finish();
			}
		});

		// Android forbids network access on the main thread, so the fetch and parse run on a new
		// thread.
		final String loading_url = getIntent().getStringExtra("loading_url");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Opens the URL and parses its stream as XML in a single step.
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new URL(loading_url).openStream()));
					NodeList nodelist = doc.getElementsByTagName("Response");
					// Only the first Response element is read. A missing attribute comes back as
					// an empty string, so an empty status shows as unpaid.
					if (nodelist.getLength() > 0) {
						Element response = (Element) nodelist.item(0);
						message = response.getAttribute("msg");
						STATUS = response.getAttribute("status");
					}
				} catch (Exception e) {
					// A bad URL, a network error or a parse error leaves the status unpaid and
					// keeps whatever message was already set.
					STATUS = "0";
					System.out.println("summary pg response: " + e);
				}
				// Runs whatever the outcome, so the loading title is always replaced.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((TextView) findViewById(R.id.title)).setText("1".equals(STATUS) ? R.string.payment_paid : R.string.payment_unpaid);
						((TextView) findViewById(R.id.content)).setText(message);
					}
				});
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Intent i = new Intent(SummaryPageActivity.this, MainAppActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes the payment screens stacked above an existing
			// MainAppActivity.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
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
