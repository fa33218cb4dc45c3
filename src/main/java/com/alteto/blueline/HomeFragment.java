/*
 * Collects a country code and mobile number, sends them to the sign-in web service on a background
 * thread, and, when the response carries an authentication key, opens SignInVerifyActivity with
 * that key, the OTP and the entered number. The footer layout acts as the submit button, and the
 * keyboard's Go or Done action reaches it through performClick. Input is checked on the UI thread
 * before the progress dialog and worker thread start. The worker reads the trimmed values and
 * device ID from fields set just before it is launched. Parse or network failures are reported
 * through Utils.Exception, posted to the UI thread.
 */
package com.alteto.blueline;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

public class HomeFragment extends Fragment
{
	EditText mobileNo,countryCode;
	/**
	 * A single ServiceCall instance is reused for every sign-in attempt made from this fragment.
	 */
	ServiceCall asyncTask = new ServiceCall();
	ProgressDialog _oProgressDialog_mainActivity;
	String UserType,OTP,HUP_Verified,HL_Mobile_No,EM_EmployeeID_PK,MachineID,EM_Provider_FK;
	/**
	 * c_countryCode and c_mobileNo are written in onClick before the worker thread starts. The
	 * worker reads them from there, and AuthenticationKey is filled from the response.
	 */
	String AuthenticationKey,c_countryCode,c_mobileNo;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        mobileNo = (EditText) rootView.findViewById(R.id.mobileNo);
        countryCode = (EditText) rootView.findViewById(R.id.countryCode);
        final RelativeLayout myButton = (RelativeLayout) rootView.findViewById(R.id.footer1);
        mobileNo.setFocusableInTouchMode(true);
        mobileNo.requestFocus();
        // The soft keyboard is forced visible only when the number field actually accepts focus,
        // so it opens ready for typing.
        if (mobileNo.requestFocus())
        {
        	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        
        mobileNo.setOnEditorActionListener(new TextView.OnEditorActionListener()
	     {
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	            {
	            	System.out.println("actionId : "+actionId+",2,6");
	                // Returning false after performClick leaves the editor free to run its own
	                // default handling of the same action.
	                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) 
	                {
	                	myButton.performClick();
	                }
	                return false;
	            }
	     });
        
        myButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// A new dialog is built on every click and is not cancellable, so the user cannot
				// dismiss it while the request is in flight.
				_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
				_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
				_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_oProgressDialog_mainActivity.setCancelable(false);
				
				c_mobileNo = mobileNo.getText().toString().trim();
				c_countryCode = countryCode.getText().toString().trim();
				// The checks run in order, so both fields empty gives the combined message, and
				// otherwise the first empty field is reported.
				if(c_mobileNo.equals("") && c_countryCode.equals(""))
				{
						Toast.makeText(getActivity(), "Please enter Country Code and Mobile No.", Toast.LENGTH_SHORT).show();
				}
				else if(c_mobileNo.equals(""))
				{
						Toast.makeText(getActivity(), "Please enter Mobile No.", Toast.LENGTH_SHORT).show();
				}
				else if(c_countryCode.equals(""))
				{
						Toast.makeText(getActivity(), "Please enter Country Code", Toast.LENGTH_SHORT).show();
				}
				else
				{
						_oProgressDialog_mainActivity.show();
						// The device's Settings.Secure ANDROID_ID is read here on the UI thread
						// and sent as the MachineID attribute.
						MachineID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
						new Thread(new Runnable() { 
								public void run() {
						   	            try
						   	            {	
						   	            	
						   	           String Soap =    "<?xml version=\"1.0\"?>";
						   	           Soap = Soap + "<Request RequestID=\"10001\">";
						   	           Soap = Soap + "<Params>";
						   	           // Only the country code and mobile number pass through
						   	           // TextUtils.htmlEncode, so quotes or ampersands in them
						   	           // cannot break the single-quoted attributes. The other
						   	           // values are inserted unchanged.
						   	           Soap = Soap + "<SignIn UserType='"+getString(R.string.UserType)+"' CountryCode='"+TextUtils.htmlEncode(c_countryCode)+"' MobileNo='"+TextUtils.htmlEncode(c_mobileNo)+"' MachineID='"+MachineID+"' Platform='"+getString(R.string.Platform)+"' Base_Provider='"+MyHoDoApp.Base_Provider+"' Provider_App='"+MyHoDoApp.Provider_App+"'  />";
						   	           Soap = Soap + "</Params>";
						   	           Soap = Soap + "</Request>";
						   	                   
						   	            
									   // doInBackground is called directly, so the request runs
									   // synchronously on this worker thread.
									   String decodedtext = asyncTask.doInBackground(Soap,"https://api.example/webservices/index.php/emr/execute/");
									   try 
									   {
										   	AuthenticationKey = Utils.xmlParse(decodedtext, "SignInResponse", "AuthenticationKey");
										   	OTP = Utils.xmlParse(decodedtext, "SignInResponse", "OTP");
										   	// An empty key is treated as a failed sign-in. The
										   	// toast is posted to the UI thread, and the early
										   	// return skips navigation.
										   	if(AuthenticationKey.equals(""))
										   	{
										   		_oProgressDialog_mainActivity.dismiss();
										   		
										   		getActivity().runOnUiThread(new Runnable()
										        {
										            @Override
										            public void run()
										            {
										            	Toast.makeText(getActivity(), "Unable to login now.!!", Toast.LENGTH_LONG).show();
										            }
										        });
										   		return;
										   	}
										   	
										   	Utils.xmlParse(decodedtext, "Response", "RequestID");
									   } 
									   catch (Exception e) 
									   {
										   _oProgressDialog_mainActivity.dismiss();
										   getActivity().runOnUiThread(new Runnable() 
           							    	{
           							    		@Override
           							            public void run()
           							            {
           							            	Context con=getActivity().getApplicationContext();
           							            	Utils.Exception(con);
           							            }
           									});
										   return;
									  }
		
	                            	if(!AuthenticationKey.equals(""))
									{
										// The key, OTP, number and country code go both into the
										// intent extras and into shared preferences under
										// Temp-prefixed keys.
										Intent i = new Intent(getActivity(),SignInVerifyActivity.class);
										i.putExtra("AuthenticationKey",AuthenticationKey);
										i.putExtra("OTP",OTP);
										i.putExtra("MobileNo",c_mobileNo);
										i.putExtra("CountryCode",c_countryCode);
										
										Utils.setSharedPreferences(getActivity(), "TempAuthenticationKey",AuthenticationKey);
										Utils.setSharedPreferences(getActivity(), "TempOTP",OTP);
										Utils.setSharedPreferences(getActivity(), "TempMobileNo",c_mobileNo);
										Utils.setSharedPreferences(getActivity(), "TempCountryCode",c_countryCode);
										startActivity(i);
									}
									else
									{
										_oProgressDialog_mainActivity.dismiss();
										Toast.makeText(getActivity(), "Login is Incorrect", Toast.LENGTH_SHORT).show();
									}
						   	            }
						   	            catch (Exception e) 
						   	            {
						   	            	_oProgressDialog_mainActivity.dismiss();
					   	            	    getActivity().runOnUiThread(new Runnable() 
	    							    	{
					   	            	    	@Override
			    					            public void run()
			    					            {
					   	            	    		Context con=getActivity().getApplicationContext();
			    					            	Utils.Exception(con);
			    					            }
					   	            	    });
						   	            } 
						   	            // On success the dialog is not dismissed before
						   	            // startActivity, so this final check closes it after
						   	            // navigation has begun.
						   	            if (_oProgressDialog_mainActivity.isShowing())
											 _oProgressDialog_mainActivity.dismiss();
	                        }
						   	                    
	                    }).start();
				}
            }
		});
        return rootView;
    }
    
    /**
     * This inner EditText subclass adds no behaviour and has only the single-Context constructor.
     */
    public class ActionEditText extends EditText 
    {
        public ActionEditText(Context context) 
        {
            super(context);
        }
    }
}
