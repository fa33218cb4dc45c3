/*
 * Shows one doctor's profile, taken from the DoctorProfile passed in the launching Intent under
 * "SearchDoctorDet". It fills the text fields, hides sections that have no content, loads the
 * cover and profile images, and places a map marker when the clinic has a latitude. onCreate
 * defers loadApp by 100 ms. loadApp stores the profile in the shared field Det, which every click
 * handler reads later: ask-a-doctor sends an XML request through ServiceCall and opens AskDoctor,
 * the footer opens DoctorCalendarActivity, and the direction and website links start external
 * views. initilizeMap is called both from loadApp and from onResume, and it fetches the map only
 * once.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alteto.blueline.objects.DoctorProfile;
import com.alteto.blueline.objects.Lookup;
import com.alteto.blueline.objects.Problems;
import com.alteto.blueline.objects.Share;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.utils.ImageLoader;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DoctorProfileViewActivity extends Activity {
	String Date;
	private int year;
	private int month;
	private int day;
	/**
	 * Fetched only by the first initilizeMap call that finds it null. Later calls skip the whole
	 * fetch-and-mark block, so the marker is added at most once per non-null map.
	 */
	private GoogleMap googleMap;
	private Calendar cal;
	String sName, sContactNo, sPolicyNo, Card_Number, sStatus,
			sdiagnosedby, sseverity, scomment, AuthenticationKey, Severity;
	EditText DateIdentified;
	Spinner allergy_name_spinner;
	AutoCompleteTextView textView;
	AutoCompleteTextView reaction_name;
	Spinner problem_status, since_days_spinner;
	ProgressDialog _oProgressDialog_mainActivity;
	Problems detail = new Problems();
	ServiceCall asyncTask = new ServiceCall();
	ArrayList<Problems> ProblemsList = new ArrayList<Problems>();
	Problems problem = new Problems();
	String _oSoap, _oPostURL, _oDecodedtext, _oAuthenticationKey, _oHodoID;
	ArrayList<XmlLookup> ProblemStatusArray = new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> AllergyNameArray = new ArrayList<XmlLookup>();
	int index = 0, Selected_status = 0, DoctorID = 0, sel_allergy_fk,
			sel_reaction_fk, sel_status_fk, since_days;
	List<Lookup> allerygyist;
	String AppropDateBox = "1", sel_allergy_text, sel_status_text;
	/**
	 * Starts as an empty profile and is replaced in loadApp by the Intent extra. Every listener
	 * and initilizeMap read this field rather than a local copy.
	 */
	DoctorProfile Det = new DoctorProfile();
	/**
	 * Created in onCreate, before the posted loadApp uses it for the cover and profile images.
	 */
	private ImageLoader imgLoader;
	/**
	 * Written by initilizeMap before it posts the marker runnable, which reads these values one
	 * second later.
	 */
	double latitude;
	double longitude;
	/**
	 * Sets the layout, creates the image loader and sends an analytics screen view under the full
	 * class name. Reading extras and binding views is then posted 100 ms later on the main-thread
	 * Handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.doctor_profile_page);
		imgLoader = new ImageLoader(this);
		Tracker t = ((MyHoDoApp) getApplication())
				.getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		t.setScreenName(DoctorProfileViewActivity.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());
		System.out.println("doctotr profile 1 ");
		Handler handler = new Handler();
		
		handler.postDelayed(new Runnable() {
			public void run() {
				loadApp();
			}
		}, 100);

	}

	/**
	 * Reads the Intent extras, with index and DoctorID defaulting to -1 when absent, then binds
	 * every view from Det. The map is shown only when the latitude is present and is not the zero
	 * sentinel.
	 */
	public void loadApp() {
		System.out.println("doctotr profile loadApp 1 ");

		ProblemsList = (ArrayList<Problems>) getIntent().getSerializableExtra(
				"ProblemsList");
		ProblemStatusArray = (ArrayList<XmlLookup>) getIntent()
				.getSerializableExtra("ProblemStatusArray");
		index = getIntent().getIntExtra("index", -1);
		DoctorID = getIntent().getIntExtra("DoctorID", -1);
		Det = (DoctorProfile) getIntent().getSerializableExtra("SearchDoctorDet");
		ActionBar actionBar = getActionBar();
		// Enabling Up / Back navigation
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The title uses only the first name, while the name field below joins first and last
		// names with a space.
		actionBar.setTitle("Profile - "+Det.getEM_FirstName());
		Utils.setIcon(actionBar, this);
		
		TextView web_url_link= (TextView)findViewById(R.id.web_url_link);
		TextView get_direction= (TextView)findViewById(R.id.get_direction);
		
		System.out.println("doctotr profile loadApp 2 ");
		
		TextView name = (TextView)findViewById(R.id.name);
		ImageView ask_doctor = (ImageView)findViewById(R.id.ask_doctor);
		TextView qualification = (TextView)findViewById(R.id.qualification);
		TextView specialization = (TextView)findViewById(R.id.specialization);
		TextView hosp_text = (TextView)findViewById(R.id.hosp_text);
		ImageView dr_profile_img = (ImageView)findViewById(R.id.dr_profile_img);
		TextView add_line = (TextView)findViewById(R.id.add_line);
		TextView street = (TextView)findViewById(R.id.street);
		TextView city = (TextView)findViewById(R.id.city);
		TextView state = (TextView)findViewById(R.id.state);
		TextView rupees_value = (TextView)findViewById(R.id.rupees_value);
		TextView about_value = (TextView)findViewById(R.id.about_value);
		TextView speciali_value = (TextView)findViewById(R.id.speciali_value);
		TextView member_value = (TextView)findViewById(R.id.member_value);
		TextView education_value = (TextView)findViewById(R.id.education_value);
		TextView award_value = (TextView)findViewById(R.id.award_value);
		TextView experience_value = (TextView)findViewById(R.id.experience_value);
		TextView registration_value = (TextView)findViewById(R.id.registration_value);
		
		System.out.println("doctotr profile loadApp 3 ");
		
		RelativeLayout about_head = (RelativeLayout)findViewById(R.id.about_head);
		RelativeLayout spec_head = (RelativeLayout)findViewById(R.id.spec_head);
		RelativeLayout member_head = (RelativeLayout)findViewById(R.id.member_head);
		RelativeLayout edu_head = (RelativeLayout)findViewById(R.id.edu_head);
		RelativeLayout award_head = (RelativeLayout)findViewById(R.id.award_head);
		RelativeLayout exp_head = (RelativeLayout)findViewById(R.id.exp_head);
		RelativeLayout reg_head = (RelativeLayout)findViewById(R.id.reg_head);
		RelativeLayout reg_value = (RelativeLayout)findViewById(R.id.reg_value);
		RelativeLayout ex_value = (RelativeLayout)findViewById(R.id.ex_value);
		RelativeLayout awa_value = (RelativeLayout)findViewById(R.id.awa_value);
		RelativeLayout edu_value = (RelativeLayout)findViewById(R.id.edu_value);
		RelativeLayout mem_value = (RelativeLayout)findViewById(R.id.mem_value);
		RelativeLayout spec_value = (RelativeLayout)findViewById(R.id.spec_value);
		RelativeLayout about_lay = (RelativeLayout)findViewById(R.id.about_lay);
		
		ImageView profile_cover = (ImageView)findViewById(R.id.profile_cover);
		// An empty cover URL skips loading. Any exception, such as equals on a null URL, is
		// swallowed, so the layout's default cover image stays.
		try {
			if (!Det.getCoverPhoto().equals("")) {
				imgLoader.DisplayImage(Det.getCoverPhoto(),
						profile_cover);
			}
		} catch (Exception e) {
		}
		System.out.println("doctotr profile loadApp 4 ");
		TextView add_coma = (TextView)findViewById(R.id.add_coma);
		TextView s_coma = (TextView)findViewById(R.id.s_coma);
		TextView c_coma = (TextView)findViewById(R.id.c_coma);
		
		name.setText(Det.getEM_FirstName() + " " + Det.getEM_LastName());
		if(Det.getASK_Enabled().equals("1")){
			// The button keeps its layout visibility unless ASK_Enabled is exactly "1".
			ask_doctor.setVisibility(View.VISIBLE);
			// Shows a non-cancelable spinner, then does the request work in a runnable posted 500
			// ms later on the main thread, after the dialog has been shown.
			ask_doctor.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					_oProgressDialog_mainActivity = new ProgressDialog(DoctorProfileViewActivity.this);
					_oProgressDialog_mainActivity.setMessage("Initiating Ask your Doctor");
					_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					_oProgressDialog_mainActivity.setCancelable(false);
					_oProgressDialog_mainActivity.show();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							// The authentication key and patient ID come from shared preferences
							// saved elsewhere. They are read on each tap, so a changed login is
							// picked up without reopening the screen.
							_oAuthenticationKey = Utils.getSharedPeference(getApplicationContext(),"AuthenticationKey");
							_oHodoID = Utils.getSharedPeference(getApplicationContext(),"HODO_ID");
							_oSoap="<?xml version=\"1.0\"?>";
							
							// Builds a Request with RequestID 422 whose Params hold one Ask
							// element naming this patient and the doctor's employee key.
							_oSoap=_oSoap+"<Request  RequestID=\"422\" AuthenticationKey='"+_oAuthenticationKey+"'>";
							_oSoap=_oSoap+"<Params>";
							_oSoap=_oSoap+"<Ask PatientID='"+_oHodoID+"' DoctorID='"+Det.getEM_EmployeeID_PK()+"' />";
							_oSoap=_oSoap+"</Params>";
							_oSoap=_oSoap+"</Request>";
							
							String decodedtext=asyncTask.doInBackground(_oSoap,"https://service.example/webservices/index.php/emr/execute/");
							
							// Only a FunctionStatus of exactly "1" counts as success. Any other
							// value takes the else branch, which dismisses the dialog and shows a
							// toast.
							String FunctionStatus = Utils.xmlParse(decodedtext, "Response", "FunctionStatus");
							if(FunctionStatus.equals("1")){
								String AskID = Utils.xmlParse(decodedtext, "Ask", "ID");
								String AskThreadID = Utils.xmlParse(decodedtext, "Ask", "Tread_ID");
								
								Intent askpage = new Intent(getApplicationContext(), AskDoctor.class);
				           	 	askpage.putExtra("ID", AskID);
				           	 	askpage.putExtra("ThreadID", AskThreadID);
				           	 	askpage.putExtra("DoctorName", Det.getEM_FirstName()+" "+Det.getEM_LastName());
				           	 	askpage.putExtra("DocProfilePic", Det.getPI_Image_URL());
				           	 	startActivity(askpage);
				           	 	// On success the dialog is left up for 5 seconds so that it covers
				           	 	// the switch to AskDoctor, and is then dismissed.
				           	 	Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {
										_oProgressDialog_mainActivity.dismiss();
									}
								}, 5000);
							}else{
								_oProgressDialog_mainActivity.dismiss();
								Toast.makeText(getApplicationContext(), "Please try after some time.",Toast.LENGTH_LONG).show();
							}
							
						}
					}, 500);
				}
			});
		}
		
		qualification.setText(Det.getEM_Qualification());
		specialization.setText(Det.getSL_Specialisation_Name());
		hosp_text.setText(Det.getHospital_Name());
		add_line.setText(Det.getEMEx_AddressLine());
		// Each comma view follows one address part and is hidden when that part is empty. For
		// example, an empty street hides s_coma, so no dangling comma appears. The state has no
		// comma after it, so nothing is hidden for it.
		if(Det.getEMEx_AddressLine().equals(""))
			add_coma.setVisibility(View.GONE);
		street.setText( Det.getEMEx_Street());
		if(Det.getEMEx_Street().equals(""))
			s_coma.setVisibility(View.GONE);
		city.setText(Det.getEMEx_District());
		if(Det.getEMEx_District().equals(""))
			c_coma.setVisibility(View.GONE);
		state.setText(Det.getEMEx_State());
		rupees_value.setText(Det.getConsultation_Charge());
		String website = Det.getWebsite();
		// A null website is treated as empty, so the web row is hidden instead of equals throwing
		// on null.
		if(website == null){
			website = "";
			
		}
		if(website.equals("")){
			RelativeLayout web_url = (RelativeLayout)findViewById(R.id.web_url);
			web_url.setVisibility(View.GONE);
		}else{
			web_url_link.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A value without "://" gets the http scheme prefixed, while one that already
					// has a scheme is passed through unchanged. The value is read again from Det
					// rather than from the local variable.
					startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Det.getWebsite().contains("://") ? Det.getWebsite() : "http://" + Det.getWebsite())));
				}
			});
		}
		System.out.println("doctotr profile loadApp 5 ");
		// Html.fromHtml renders markup in the profile text. Each section below is hidden, header
		// and value container together, when Utils.isEmpty reports its source text empty; the text
		// itself is still set first.
		about_value.setText(Html.fromHtml(Det.getPPD_AboutMe()));
		if(Utils.isEmpty(Det.getPPD_AboutMe())){
			about_head.setVisibility(View.GONE);
			about_lay.setVisibility(View.GONE);
		}
		if(Utils.isEmpty(Det.getSL_Specialisation_Name())){
			spec_head.setVisibility(View.GONE);
			spec_value.setVisibility(View.GONE);
		}
		if(Utils.isEmpty(Det.getPPD_Education())){
			edu_head.setVisibility(View.GONE);
			edu_value.setVisibility(View.GONE);
		}
		if(Utils.isEmpty(Det.getPPD_Memberships())){
			member_head.setVisibility(View.GONE);
			mem_value.setVisibility(View.GONE);
		}
		if(Utils.isEmpty(Det.getPPD_Awards_Recognitions())){
			award_head.setVisibility(View.GONE);
			awa_value.setVisibility(View.GONE);
		}
		if(Utils.isEmpty(Det.getPPD_Experience_Text())){
			exp_head.setVisibility(View.GONE);
			ex_value.setVisibility(View.GONE);
		}
		if(Utils.isEmpty(Det.getPPD_Registrations())){
			reg_head.setVisibility(View.GONE);
			reg_value.setVisibility(View.GONE);
		}
		speciali_value.setText(Html.fromHtml(Det.getSL_Specialisation_Name()));
		member_value.setText(Html.fromHtml(Det.getPPD_Memberships()));
		education_value.setText(Html.fromHtml(Det.getPPD_Education()));
		award_value.setText(Html.fromHtml(Det.getPPD_Awards_Recognitions()));
		experience_value.setText(Html.fromHtml(Det.getPPD_Experience_Text()));
		registration_value.setText(Html.fromHtml(Det.getPPD_Registrations()));
		System.out.println("doctotr profile loadApp 6 ");
		try {
			// Same guard as the cover photo: an empty URL skips loading, and any failure leaves
			// the default image in place.
			if (!Det.getPI_Image_URL().equals("")) {
				imgLoader.DisplayImage(Det.getPI_Image_URL(),
						dr_profile_img);
			}
		} catch (Exception e) {
		}
		System.out.println("doctotr profile loadApp 7 ");
		RelativeLayout book_appoint = (RelativeLayout)findViewById(R.id.footer);
		// Passes the same profile object to the calendar screen under the same extra key this
		// screen reads it from. The spinner is closed by a 5-second timer, not when the next
		// screen finishes loading.
		book_appoint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_oProgressDialog_mainActivity = new ProgressDialog(DoctorProfileViewActivity.this);
				_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
				_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_oProgressDialog_mainActivity.setCancelable(false);
				_oProgressDialog_mainActivity.show();
				Intent i = new Intent(DoctorProfileViewActivity.this, DoctorCalendarActivity.class);
				i.putExtra("SearchDoctorDet",Det);
				startActivity(i);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						_oProgressDialog_mainActivity.dismiss();
					}
				}, 5000);
			}
		});
		
		String lat = Det.getHUAD_Latitude();
		System.out.println("doctotr profile loadApp 8 ,"+lat);
		// A null latitude is mapped to the sentinel "0.000000", which means no location. The
		// comparison is on the exact string, so "0.000000" hides both map containers, while a
		// value like "12.970000" shows the map.
		if(lat == null)
			lat = "0.000000";
		if(!lat.equals("0.000000")){
			System.out.println("doctotr profile loadApp 9 ");
			try {
		          // Loading map
		          initilizeMap();
			}catch (Exception e) {
				System.out.println("Map exception2222 : "+e);
	             e.printStackTrace();
			}
			// The link is wired only when a location exists. It builds a navigation query from the
			// raw latitude and longitude strings joined by a comma and a space.
			get_direction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
                			Uri.parse("google.navigation:q=" + Det.getHUAD_Latitude() + ", " + Det.getHUAD_Longitude()));
                	startActivity(intent);
				}
			});
		}else{
			// Without coordinates both map wrappers are removed, so the direction link inside them
			// is never shown unwired.
			RelativeLayout map_2 = (RelativeLayout)findViewById(R.id.map_2);
			map_2.setVisibility(View.GONE);
			RelativeLayout map_ = (RelativeLayout)findViewById(R.id.map_);
			map_.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing unless Play services reports SUCCESS. The coordinates are parsed before the map
	 * is touched, so a null or non-numeric value throws into the empty catch and no marker
	 * appears.
	 */
	private void initilizeMap() {
		System.out.println(" doct profile initilizeMap Det.getHUAD_Latitude():"+Det.getHUAD_Latitude()+","+Det.getHUAD_Longitude());
		// check that Google Play services is available
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext())==ConnectionResult.SUCCESS) {
        	try{
        		latitude = Double.parseDouble(Det.getHUAD_Latitude());
        		longitude = Double.parseDouble(Det.getHUAD_Longitude());
        		
            	System.out.println("initilizeMap:1");
            	if (googleMap == null) {
            	    // The map comes from the MapFragment declared in the layout with id map. A
            	    // null result shows a toast, and the delayed runnable below then returns
            	    // early.
            	    googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
            	        
            	        // check if map is created successfully or not
            	        if (googleMap == null) {
            	            Toast.makeText(getApplicationContext(),"Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            	        }
            	        Handler dummy = new Handler();
            	        // The marker and camera move are posted one second later, and the runnable
            	        // checks googleMap again first. The camera centres on the marker at zoom
            	        // 12, and the marker uses the default icon tinted green.
            	        dummy.postDelayed(new Runnable() {
            	        	public void run() {
	            	        	System.out.println("initilizeMap:2");
	            	        	if (googleMap == null) {
	            	        		return;
	            	        	}
	
	            	            // create marker
	            	            MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title("Hello Maps ");
	
	            	            // Changing marker icon
	            	            marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
	
	            	            // adding marker
	            	            googleMap.addMarker(marker);
	            	            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(12).build();
	            	            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            	        	}
            	        	
            	        }, 1000);
            	}
            }catch(Exception e){
            	
            }
        }
	}
	
	
	/**
	 * Parses the coordinates, toasts on Play services success or asks for an error dialog
	 * otherwise, then adds the marker and zooms to 12 immediately. Unlike initilizeMap it has no
	 * delay and no null check, so googleMap must already be set.
	 */
	public void setMap(){
		double latitude = Double.parseDouble(Det.getHUAD_Latitude());
		double longitude = Double.parseDouble(Det.getHUAD_Longitude());
		int play_status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // Showing status
        if(play_status==ConnectionResult.SUCCESS){
            Toast.makeText(getApplicationContext(), "isGooglePlayServicesAvailable SUCCESS", Toast.LENGTH_LONG).show();
        }else{
            int requestCode = 0;
            GooglePlayServicesUtil.getErrorDialog(play_status, this, requestCode);
        }
		
		MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title("Hello Maps");
		System.out.println("googleMap:"+googleMap+" google play "+play_status);
		googleMap.addMarker(marker);
		CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng( latitude, longitude)).zoom(12).build();
		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	/**
	 * The shared main menu is inflated, and returning true makes it display.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the options menu from XML
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		// Return true to display menu
		return true;
	}
	/**
	 * Whether the share item shows is decided per screen by Utils.showShareMenu from this class's
	 * simple name, on every menu preparation.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		 MenuItem menu_item_share = menu.findItem(R.id.menu_item_share);
		 if(Utils.showShareMenu(this.getClass().getSimpleName())){
			 menu_item_share.setVisible(true);
		 }else{
			 menu_item_share.setVisible(false);
		 }
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		// Up navigation always ends by finishing this screen. MainAppActivity is started in a
		// synthesized task only when shouldUpRecreateTask says this screen sits outside the app's
		// own task.
		case android.R.id.home:
			// app icon in action bar clicked; go home
			Intent upIntent = new Intent(this, MainAppActivity.class);
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				// This activity is NOT part of this app's task, so create a new task
				// when navigating up, with a synthesized back stack.
				TaskStackBuilder.from(this)
						// Add all of this activity's parents to the back stack
						.addNextIntent(upIntent)
						// Navigate up to the closest parent
						.startActivities();
				finish();
			} else {
				// This activity is part of this app's task, so simply
				// close it.
				finish();
			}
			return true;
		// Share payload for this screen: flag 3, the doctor's employee key and the website. The
		// key falls back to "0" if reading it throws, and the popup is anchored to the share
		// item's view.
		case R.id.menu_item_share:
			Share data = new Share();
			data.setFlag(3);
			String hid = "0";
			try{
				hid = Det.getEM_EmployeeID_PK();
			}catch(Exception e){}
			data.setID(hid);
			data.setWeb(Det.getWebsite());
			View v = findViewById(R.id.menu_item_share);
			Utils.sharePopup(v,data,this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * The start and stop reports are paired with onStop, letting GoogleAnalytics track how long
	 * this screen is visible.
	 */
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
	/**
	 * Runs on every resume, including once right after onCreate. That call can come before the
	 * posted loadApp, so Det may still be the empty profile; any parse failure there is caught
	 * inside initilizeMap. Once googleMap is set, later resumes only recheck Play services and
	 * reparse the coordinates.
	 */
	@Override
	protected void onResume() {
	 super.onResume();
	 initilizeMap();
	}
}
