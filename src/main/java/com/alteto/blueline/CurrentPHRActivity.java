/*
 * Wraps one CC record in a list so a ListView can show it through ArrayAdapter_list_currentPHR,
 * and forwards a row tap to EMRDetailsViewActivity with the record's state id, name and date. Up
 * goes to MainAppActivity, and start and stop are reported to Google Analytics for the screen.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.CC;
import com.alteto.blueline.utils.Utils;

import java.util.ArrayList;

/**
 * Shows the problem just saved by MyPHRActivity (the "CC" extra) as one row whose buttons edit
 * it, list its medicines or open its document (ArrayAdapter_list_currentPHR). Tapping the row
 * opens its record in EMRDetailsViewActivity, as a complaint card of the home feed does.
 */
public class CurrentPHRActivity extends Activity {
	ArrayList<CC> ccList = new ArrayList<CC>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_phr);
		// Sends one screen-view hit named after this class each time the screen is created.
		Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		t.setScreenName(CurrentPHRActivity.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());

		// the adapter always shows one row, read from position 0
		ccList.add((CC) getIntent().getSerializableExtra("CC"));

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("PHR");
		Utils.setIcon(actionBar, this);

		ListView phr_list = (ListView) findViewById(R.id.phr_list);
		phr_list.setAdapter(new ArrayAdapter_list_currentPHR(this, ccList));
		phr_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CC det = ccList.get(position);
				Intent i = new Intent(CurrentPHRActivity.this, EMRDetailsViewActivity.class);
				// The state id is turned into a String here, whatever its type in CC.
				i.putExtra("StateID", String.valueOf(det.getStateID()));
				i.putExtra("chiefcomplaint_name", det.getCCD_Name());
				i.putExtra("chiefcomplaint_date", det.getCCD_Date());
				startActivity(i);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent upIntent = new Intent(this, MainAppActivity.class);
			// When this screen runs in a task that is not the app's own, the stack is rebuilt with
			// MainAppActivity; otherwise finish alone returns to the screen beneath in this task.
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				TaskStackBuilder.from(this).addNextIntent(upIntent).startActivities();
			}
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics tracks this screen while it is
		// visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
