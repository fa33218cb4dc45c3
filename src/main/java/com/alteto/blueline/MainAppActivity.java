package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.utils.Utils;

import java.util.ArrayList;

/**
 * Main screen: a navigation drawer over a fragment container. The drawer rows come from the arrays
 * nav_drawer_items and nav_drawer_icons; displayView(position) shows the section at that position.
 * Extras read: "selectedtab" (String, the section to show, default 0), "flash_msg" (String, a
 * message from the server shown as a toast) and "source" ("notification" when opened from a push
 * notification; the home feed is then reloaded from the server).
 */
public class MainAppActivity extends Activity {

	private static final String TAG = MainAppActivity.class.getSimpleName();

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private String[] navMenuTitles;
	// value of the "update" argument of the next home feed fragment: "1" reloads from the server
	private String update = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the section fragments make their list requests on the main thread, as their sibling screens do
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		setContentView(R.layout.activity_main);

		//analytics
		Tracker t = ((MyHoDoApp)getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		t.setScreenName(MainAppActivity.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());

		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		TypedArray navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
		for (int i = 0; i < navMenuTitles.length; i++) {
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[i], navMenuIcons.getResourceId(i, -1)));
		}
		navMenuIcons.recycle();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setAdapter(new NavDrawerListAdapter(this, navDrawerItems));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
			}
		});

		//actionbar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		Utils.setIcon(actionBar, this);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
				R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// after a recreation the fragment manager restores the section that was shown
		if (savedInstanceState == null) {
			handleIntent(getIntent());
		}
	}

	// The notification intent has CLEAR_TOP|SINGLE_TOP, so it may arrive here instead of onCreate.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		String flash_msg = intent.getStringExtra("flash_msg");
		if (flash_msg != null && !flash_msg.equals("")) {
			Toast.makeText(this, flash_msg, Toast.LENGTH_LONG).show();
		}
		if ("notification".equals(intent.getStringExtra("source"))) {
			update = "1";
		}
		int position = 0;
		String selectedtab = intent.getStringExtra("selectedtab");
		if (selectedtab != null) {
			try {
				position = Integer.parseInt(selectedtab.trim());
			} catch (NumberFormatException e) {
				position = 0;
			}
		}
		displayView(position);
	}

	/**
	 * Shows the section at this drawer position in frame_container. Every section needs a
	 * signed-in user, so without a stored AuthenticationKey the sign-in screen (HomeFragment) is
	 * shown whatever the position.
	 */
	public void displayView(int position) {
		String AuthenticationKey = Utils.getSharedPeference(this, "AuthenticationKey");
		boolean signedIn = AuthenticationKey != null && !AuthenticationKey.equals("");
		if (!signedIn || position < 0 || position >= navMenuTitles.length) {
			position = 0;
		}
		// every fragment gets arguments: some read them without a null check
		Bundle args = new Bundle();
		Fragment fragment = null;
		switch (position) {
		case 0:
			if (!signedIn) {
				fragment = new HomeFragment();
			}
			else {
				fragment = new LoggedHomeNewFragment();
				args.putString("update", update);
			}
			break;

		case 1:
			fragment = new MyPHRFragment();
			break;

		case 2:
			fragment = new ProfileFragmentNew();
			break;

		case 3:
			fragment = new EmergencyFragment();
			break;

		case 4:
			fragment = new DrugAllergyFragment();
			break;

		case 5:
			fragment = new NonDrugAllergyFragment();
			break;

		case 6:
			fragment = new AppointmentSearchFragment();
			break;

		case 7:
			fragment = new SearchProviderFragment();
			break;

		case 8:
			fragment = new BookingHistoryFragment();
			break;

		default:
			break;
		}
		if (position == 0) {
			update = "0";
		}
		mDrawerLayout.closeDrawer(mDrawerList);
		if (fragment == null) {
			Log.e(TAG, "no fragment for position " + position);
			return;
		}
		fragment.setArguments(args);
		getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
		mDrawerList.setItemChecked(position, true);
		mDrawerList.setSelection(position);
		setTitle(navMenuTitles[position]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// the app icon opens and closes the drawer
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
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
