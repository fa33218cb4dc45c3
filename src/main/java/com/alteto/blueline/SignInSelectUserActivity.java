/*
 * Reads the authentication key and other sign-in values from the intent extras in onCreate, and
 * the signinuser list "HODO_IDs" in onResume. Every resume first empties the home_feed table. With
 * more than one user it builds one clickable row per user; with exactly one, it starts the
 * selection at once. selectCurrentUser posts an XML request on a worker thread. When
 * FunctionStatus is "1", it registers with Google for push messages, copies the returned user
 * details into shared preferences, clears the feed table and hands control to LoginActivityCheck.
 * Otherwise it shows a toast and removes the progress dialog.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.signinuser;
import com.alteto.blueline.utils.ImageLoader;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.net.URL;
import java.util.ArrayList;

/*
* 
* Shows all users returned at sign-in so one can be selected; a single user is selected directly.
* 
*/
public class SignInSelectUserActivity extends Activity {

    /**
     * Its doInBackground is called directly on the worker thread in selectCurrentUser, so the
     * request runs synchronously there.
     */
    ServiceCall asyncTask = new ServiceCall();
    String AuthenticationKey,OTP,MobileNo,CountryCode;
    Bitmap bmp;
    ProgressDialog _oProgressDialog_mainActivity;
    /**
     * Written on the UI thread before the worker starts, and read by the worker when it builds the
     * request.
     */
    String selected_hodo_id;
    EditText re_otp_; 
    String p_AuthenticationKey;
    URL url;
    Bitmap _oBmp;
    LinearLayout _oLinearlayout;
    SQLiteDatabase db;
    String p_re_otp_text;
    ArrayList<signinuser> HODO_IDs = null;
    TextView _oHodoCard,_oHodoUserName,user_type;
    private ImageLoader imgLoader;
    ImageView _oPatient_image;
    
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.signinusers_activity);
	imgLoader = new ImageLoader(this);
	// used for Analytics.
	Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
	t.setScreenName(SignInSelectUserActivity.class.getName());
	t.send(new HitBuilders.AppViewBuilder().build());
	re_otp_ = (EditText) findViewById(R.id.re_otp); 

	// getExtras() returns null when the intent carries no extras, so the starting screen must
	// supply these keys.
	AuthenticationKey=getIntent().getExtras().getString("AuthenticationKey");
	OTP=getIntent().getExtras().getString("OTP");
	MobileNo=getIntent().getExtras().getString("MobileNo");
	CountryCode=getIntent().getExtras().getString("CountryCode");
	
	ActionBar actionBar = getActionBar();	
	actionBar.setDisplayHomeAsUpEnabled(true);
	    
	actionBar.setTitle(getString(R.string.page_selectuser));
	 
	Utils.setIcon(actionBar, SignInSelectUserActivity.this);
	    
    }
    
    @Override
    public void onResume()
    {
	super.onResume();
	// Re-read on every resume; the list must hold at least one entry, because the single-user
	// branch reads index 0.
	HODO_IDs = (ArrayList<signinuser>) getIntent().getSerializableExtra("HODO_IDs");
	clearDB();
	if(HODO_IDs.size()>1){
	    
		_oLinearlayout = (LinearLayout) findViewById(R.id.multiuser_layout);
		// Clearing first keeps a second resume from adding the rows again below the old ones.
		_oLinearlayout.removeAllViews();
		
		TextView textView11 =(TextView) findViewById(R.id.textView11);
		textView11.setVisibility(View.VISIBLE);
		
		 for(int i=0;i<HODO_IDs.size();i++) {
			 final signinuser signuser = HODO_IDs.get(i);
			 
			View hodouserlayout = getLayoutInflater().inflate(R.layout.signinusers_inflate, _oLinearlayout, false);
			// The index stored here is read back on click. For example, the third row carries tag
			// 2 and selects HODO_IDs.get(2).
			hodouserlayout.setTag(i);
			_oHodoUserName = (TextView) hodouserlayout.findViewById(R.id.name);
			_oHodoCard = (TextView) hodouserlayout.findViewById(R.id.card_no);
			_oPatient_image = (ImageView) hodouserlayout.findViewById(R.id.profile_img);
			user_type = (TextView) hodouserlayout.findViewById(R.id.user_type);
			
			String _oImage = signuser.getProfile_Img();
		
			// An empty string falls back to the built-in avatar; a null value would throw here,
			// outside the try block.
			if(!_oImage.equals("")) {
		
				try{
					
					// Converts 48dp to pixels for the current screen; at a density of 2.0 this
					// gives 96 pixels per side.
					int wdpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
					int htpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
							
					imgLoader.DisplayImage(_oImage, _oPatient_image);
					_oPatient_image.setLayoutParams(new LinearLayout.LayoutParams(wdpx,htpx));
					
				}
				catch(Exception e) {}
			}
			else if(_oImage.equals("")) {
				
				_oPatient_image.setImageResource(R.drawable.avatar_male);
				_oPatient_image.setAdjustViewBounds(true);
				_oPatient_image.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			
			user_type.setText(signuser.getHUT_DisplayName());
			 _oHodoUserName.setText(signuser.getName());
			 _oHodoCard.setText(signuser.getHodo_id());		 
			 
			
		     hodouserlayout.setOnClickListener(new View.OnClickListener() {
 
			    public void onClick(View v) {
				String _tagStateID = hodouserlayout.getTag().toString();
				int _objStateID = Integer.parseInt(_tagStateID);
				signinuser _sStateID = HODO_IDs.get(_objStateID);				
				selectCurrentUser(_sStateID.getHodo_id());	
			    }
		    });
			 
			_oLinearlayout.addView(hodouserlayout);
		 }
			 
	}
	else{
	   
	   // Exactly one user is selected without a click, so every resume with one user sends the
	   // request again.
	   signinuser signuser = HODO_IDs.get(0);
	   selectCurrentUser(signuser.getHodo_id());	
	}
	
    }
    
    
    public void LoadApplication(){
	
    }
    
    public void clearDB()
    {
	// Opens the database by its configured name; on any error the database is closed and the error
	// is otherwise ignored.
	SQLiteDatabase db = openOrCreateDatabase(getString(R.string.db_name), SQLiteDatabase.OPEN_READWRITE,null);
	try{
	   
	    db.execSQL("delete from home_feed");
	    db.close();
	   }catch (Exception e1) {
	 	db.close();
	   }
    }
    
    public void selectCurrentUser(String selected_hodo_id1){
	
		selected_hodo_id=selected_hodo_id1;
	     
		 p_AuthenticationKey=AuthenticationKey;
		 
			_oProgressDialog_mainActivity = new ProgressDialog(SignInSelectUserActivity.this);
			_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
			_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable. The worker dismisses it on the failure and exception paths.
			_oProgressDialog_mainActivity.setCancelable(false);
			_oProgressDialog_mainActivity.show();
		    
		    new Thread(new Runnable() 
			{
				 public void run() 
				 {
					  try 
					  {
						String _osoap = "<?xml version=\"1.0\"?>";
						
						_osoap = _osoap + "<Request RequestID=\"10003\" AuthenticationKey=\"" + p_AuthenticationKey + "\" >";
						_osoap = _osoap + "<Params>";
						// The selected id goes in single quotes exactly as received, without
						// escaping.
						_osoap = _osoap + "<SignedInUser HODO_ID='"+selected_hodo_id+"' />";
						_osoap = _osoap + "</Params>";
						_osoap = _osoap + "</Request>";
						String _oSoapURL ="https://service.example/webservices/index.php/emr/execute/";
						String _oDecodedtext = asyncTask.doInBackground(_osoap, _oSoapURL);
						String FunctionStatus = Utils.xmlParse(_oDecodedtext,"Response", "FunctionStatus");
						
						
						// A reply without FunctionStatus makes equals throw, which lands in the
						// catch below and shows the generic exception handling.
						if (FunctionStatus.equals("1")) 
						{ 
						    	Utils.gcmRegisterAtGoogle(SignInSelectUserActivity.this);
							
							String HL_Name = Utils.xmlParse(_oDecodedtext,"UserDetails", "HL_Name");
							String HL_Email = Utils.xmlParse(_oDecodedtext,"UserDetails","HL_Email");
							String HL_Profile_Img = Utils.xmlParse(_oDecodedtext,"UserDetails","HL_Profile_Img");
							String HL_District_Fk = Utils.xmlParse(_oDecodedtext,"UserDetails","HL_District_Fk");
							String HUT_UserType = Utils.xmlParse(_oDecodedtext,"UserDetails","HUT_UserType");
										 
							Utils.setSharedPreferences(SignInSelectUserActivity.this,"HL_UserType",HUT_UserType);
							Utils.setSharedPreferences(SignInSelectUserActivity.this,"HL_Name", HL_Name);
							Utils.setSharedPreferences(SignInSelectUserActivity.this,"HL_Email",HL_Email);
							Utils.setSharedPreferences(SignInSelectUserActivity.this,"HL_Profile_Img",HL_Profile_Img);
							Utils.setSharedPreferences(SignInSelectUserActivity.this,"HL_District_Fk",HL_District_Fk);
							Utils.setSharedPreferences(SignInSelectUserActivity.this,"HODO_ID", selected_hodo_id);
							// The mobile number and country code are copied from the temporary
							// preference keys, not from the intent extras.
							Utils.setSharedPreferences(SignInSelectUserActivity.this,"MobileNo",Utils.getSharedPeference(SignInSelectUserActivity.this, "TempMobileNo"));
							Utils.setSharedPreferences(SignInSelectUserActivity.this,"CountryCode",Utils.getSharedPeference(SignInSelectUserActivity.this, "TempCountryCode"));
							Utils.setSharedPreferences(SignInSelectUserActivity.this,"AuthenticationKey",AuthenticationKey);
							
							System.out.println("calling signinuserselect .. 12 c>> ");
							
							Utils.deleteHomeAllFeedTable(SignInSelectUserActivity.this);
							// Called with the extra argument 1; the feed table was just emptied,
							// so the next screen starts without old feed rows.
							Utils.LoginActivityCheck(SignInSelectUserActivity.this,1);
							
							
						} 
						else
						{
						    	// Toasts must be shown from the UI thread, so the message is
						    	// posted there from the worker.
						    	runOnUiThread(new Runnable() {
								 public void run() {
								     	Toast.makeText(SignInSelectUserActivity.this,"Verification failed", Toast.LENGTH_SHORT).show(); }
							});
							_oProgressDialog_mainActivity.dismiss();
						}
					  
					    } catch (Exception e) {
						_oProgressDialog_mainActivity.dismiss();
						runOnUiThread(new Runnable() {
							 public void run() {
							     	// The application context is passed so the handler does not
							     	// depend on this activity staying alive.
							     	Context con = getApplicationContext();
							     	Utils.Exception(con); }
						});
					    }
					_oProgressDialog_mainActivity.isShowing();
					    
				     }
		     }).start();
	}
    
   
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean result = true;
            switch (item.getItemId()) {
            case android.R.id.home:
            Intent upIntent = new Intent(this, MainAppActivity.class);
            // Up navigation rebuilds a task rooted at MainAppActivity only when NavUtils says it
            // is needed; in both branches this screen finishes.
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            	TaskStackBuilder.from(this).addNextIntent(upIntent).startActivities();
            	finish();
            } else {
            	finish();
            }
            break;
            default:
            result = super.onOptionsItemSelected(item);
            }
            return result;
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics records how long the screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
	 
    @Override
    protected void onStop()
    {
        super.onStop();    
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
