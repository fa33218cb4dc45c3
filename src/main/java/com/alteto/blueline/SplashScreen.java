package com.alteto.blueline;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.util.Calendar;

/**
 * Launch screen. It creates the database once, starts GCM registration, uses a stored splash image
 * as background if one exists, then opens MainAppActivity after a delay.
 */
public class SplashScreen extends FragmentActivity {
	static Context context; 
	
	ServiceCall asyncTask = new ServiceCall();
	String GCM_REG_ID = "", HODO_ID, p_AuthenticationKey;
	// Splash screen timer
	private static int SPLASH_TIME_OUT = 5000;
	String Base_Provider = "0";
	SQLiteDatabase db;
	AsyncTask<Void, Void, Void> mRegisterTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Calendar cal=Calendar.getInstance();
		cal.getTimeZone();
		// The flag is written only after createDB returns, so a throwing createDB is retried on
		// the next launch.
		String DBCreated = Utils.getSharedPeference(this, "DBCreated");
		if (DBCreated == null) {
			DBCreated = ""; 
		}
		if (! DBCreated.equals("1")) {
			Utils.createDB(SplashScreen.this);
			Utils.setSharedPreferences(this, "DBCreated", "1");
		}
			 
		//call gcm register method here
		System.out.println("calling gcmRegisterAtGoogle");
		Utils.gcmRegisterAtGoogle(SplashScreen.this);
		System.out.println("calling after gcmRegisterAtGoogle");
		Bitmap bitProviderSplash = Utils.getDbImgConfig("ProviderSplash", SplashScreen.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		//analytics
		Tracker t = ((MyHoDoApp)getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);

		t.setScreenName(SplashScreen.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());
		
		if (bitProviderSplash != null) {
			RelativeLayout splash_background = (RelativeLayout)findViewById(R.id.splash_background);
			try {
			     // Any failure keeps the layout's default background.
			     splash_background.setBackgroundDrawable(new BitmapDrawable(getResources(), bitProviderSplash));
			     }
		     	catch(Exception e){} 
		}
		//shorter splash when no authentication key is stored
		String AuthenticationKey = Utils.getSharedPeference(this, "AuthenticationKey");
		if (AuthenticationKey == null) {
			// The timeout is static, so once lowered to 3000 ms it stays that way for the rest of
			// the process, even if a key is stored later.
			SPLASH_TIME_OUT = 3000;
		}
		//Checking if the Security key is present in preferences if not then it is a new user
		String AuthenticationKey1 = Utils.getSharedPeference(this, "AuthenticationKey");
		if (AuthenticationKey1 == null) {
			AuthenticationKey1 = "";
		}
		if (!AuthenticationKey1.equals("")) {
			// Runs for users who already have a key. The delayed start of MainAppActivity below
			// still happens either way.
			Utils.LoginActivityCheck(this);
		}
		
		new Handler().postDelayed(new Runnable() { 
		/*
		 * Showing splash screen with a timer. This will be useful when you
		 * want to show case your app logo / company		
		 */
			@Override
			public void run() {  
				// This method will be executed once the timer is over
				// Start your app main activity
				Intent i = new Intent(SplashScreen.this, MainAppActivity.class);
				startActivity(i);
				// close this activity
				finish();
			}
		}, SPLASH_TIME_OUT);
	}
	
	//by using this method you can use blobs of images in sql table as normal images
	   public static Bitmap getImageFromBLOB(byte[] mBlob) {
	    // A null array throws on length. Bytes that cannot be decoded give a null Bitmap.
	    Bitmap mBitmap = BitmapFactory.decodeByteArray(mBlob, 0, mBlob.length);
	    return mBitmap;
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

@Override
protected void onDestroy() {
	try {
	// Failures are only logged so that super.onDestroy still runs.
	GCMRegistrar.onDestroy(this);
	} catch(Exception e) {
		Log.e("UnRegister Receiver Error", "> " + e.getMessage());
	}
	super.onDestroy();
}
}
