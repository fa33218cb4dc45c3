/*
 * Shows one image full screen without a title bar: the caller passes the image address as the
 * "url" extra, which ImageLoader loads into imgView. A screen view is sent on creation, and start
 * and stop are reported to Google Analytics.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FullImageActivity extends Activity {
	private com.alteto.blueline.utils.ImageLoader imgLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_full_image);
		imgLoader = new com.alteto.blueline.utils.ImageLoader(this);
		Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		t.setScreenName(FullImageActivity.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());
		
		 // getExtras() is null when the intent carries no extras, so launching without a "url"
		 // extra fails here.
		 String url=getIntent().getExtras().getString("url");

		    ImageView myimage = (ImageView) findViewById(R.id.imgView);
		    imgLoader.DisplayImage(url, myimage);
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
