/*
 * Reads the wallet extra once in onCreate into the wallet field and shows its balance, formatted
 * through Utils.format. The footer listener reads that same field later to pass the wallet on, so
 * the field must be set before any tap. Up simply closes the screen. The analytics tracker records
 * a screen view in onCreate, and start and stop are reported in the matching lifecycle calls.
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
import com.alteto.blueline.objects.Wallet;
import com.alteto.blueline.utils.Utils;

/**
 * The wallet: shows the balance of the "wallet" extra (the home feed's wallet card) and opens
 * MyWalletAddMoneyActivity with the same wallet to recharge it.
 */
public class MyWalletActivity extends Activity {

	/**
	 * Set only in onCreate. The footer listener forwards it unchanged, and that includes null when
	 * no extra was sent.
	 */
	Wallet wallet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		t.setScreenName(MyWalletActivity.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("My Wallet");
		Utils.setIcon(actionBar, this);

		wallet = (Wallet) getIntent().getSerializableExtra("wallet");
		String balance = wallet == null ? null : wallet.getBalance();
		TextView wallet_balance = (TextView) findViewById(R.id.wallet_balance);
		// No wallet, a null balance and a non-numeric balance all end in the catch and show a zero
		// balance. For example, "150.5" parses to 150.5 and is formatted, while null or "abc"
		// throws.
		try {
			wallet_balance.setText(Utils.format(Double.parseDouble(balance)));
		} catch (Exception e) {
			wallet_balance.setText(Utils.format(0));
		}
		findViewById(R.id.footer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyWalletActivity.this, MyWalletAddMoneyActivity.class);
				i.putExtra("wallet", wallet);
				startActivity(i);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up only finishes, so it returns to whichever screen started this one.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// reportActivityStart and reportActivityStop are paired in onStart and onStop so analytics
		// sees the screen only while it is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
