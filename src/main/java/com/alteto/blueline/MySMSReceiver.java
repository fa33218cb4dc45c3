/*
 * Picks verification codes out of incoming SMS and sends them to a web service to finish sign-in.
 * onReceive stores a code found in a matching message in shared preferences and broadcasts
 * VERIFY_OTP. verifyOTP, called separately with a code and an Activity context, shows a spinner
 * and posts an XML request from a background thread. On success it opens the user-selection
 * screen; otherwise it shows a failure toast. verifyOTP leaves its inputs and the dialog in
 * instance fields that the worker thread reads, so a second call before the first finishes
 * replaces them.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.alteto.blueline.objects.signinuser;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MySMSReceiver extends BroadcastReceiver 
{

    private static final String TAG = "SMS";

    final SmsManager sms = SmsManager.getDefault();
    ServiceCall asyncTask = new ServiceCall();
    String authenticationKey;
    ProgressDialog progressDialog;
    String reOtpText;
    Context appContext;
    @Override
    public void onReceive(Context context, Intent intent) 
    {

    	
    	Log.v(TAG, "there is a broadcast sms");
    	
    		final Bundle bundle = intent.getExtras();           
        try {
            if (bundle != null) 
            {
                // Each entry under "pdus" is the raw bytes of one message part; if the key is
                // absent, pdusObj is null and the resulting exception lands in the catch below.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");            
                for (int i = 0; i < pdusObj.length; i++) 
                {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[])pdusObj[i]);
                    String message = currentMessage.getDisplayMessageBody();

                    Log.i("SmsReceiver", "message received");
                    // Only messages containing this exact phrase are treated as a verification
                    // code; all other SMS are left alone.
                    if (message.contains("Hodo verification code")) 
                    {
                    	
	                    String str = message; 
	                    // The code sits between the first ':' and the first '.'
	                    String otpText=str.substring(str.indexOf(":")+1,str.indexOf(".")); 	                   
	                    
	                    // The code and the auto-verify flag are written before the broadcast so
	                    // whatever handles VERIFY_OTP can read them back from shared preferences.
	                    Utils.setSharedPreferences(context, "TempOTPRecieved", otpText);
	                    Utils.setSharedPreferences(context, "AutoVerify", "1");
	                    context.sendBroadcast(new Intent("VERIFY_OTP"));
                    }                    
                } 
            }
        } catch (Exception e) {
            Log.e("SmsReceiver", "Exception smsReceiver" +e);         
        }
    }
    
    public String verifyOTP(String otpText, final Context context)
	{
    	// The context is kept in a field because the worker thread uses it to start the next
    	// activity and, cast to Activity, to post toasts on the UI thread.
    	appContext=context;
		// Nothing assigns result, so the method returns an empty string; the outcome is reported
		// only through the activity launch or a toast.
		String result="";
		try
		{

			authenticationKey = Utils.getSharedPeference(context, "TempAuthenticationKey");
			reOtpText=otpText;	

		    progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.loading_msg));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
						
			Thread t=new Thread(new Runnable() {
				
			    // Builds one signinuser per element named userolename, copying four attributes; a
			    // missing attribute reads as an empty string. If parsing fails partway, the
			    // entries collected so far are returned.
			    public ArrayList<signinuser> getData(String outPut, String userolename, String usrolevalue) 
			    {
					ArrayList<signinuser> value = new ArrayList<signinuser>();
					try 
					{
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						// Refuse document type declarations and entity expansion in server responses
						try
						{
							dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						}
						catch (ParserConfigurationException ignored)
						{
						}
						dbf.setExpandEntityReferences(false);
						DocumentBuilder db = dbf.newDocumentBuilder();
						InputSource is = new InputSource();
						is.setCharacterStream(new StringReader(outPut));
						Document doc = db.parse(is);
						NodeList rolename = doc.getElementsByTagName(userolename);
						int k = rolename.getLength();
						for (int j = 0; j < k; j++) 
						{
							Node node = rolename.item(j);
							Element e = (Element) node;
							signinuser value1 = new signinuser();
							value1.setHodo_id(e.getAttribute("HODO_ID"));
							value1.setName(e.getAttribute("HL_Name"));
							value1.setHUT_UserType(e.getAttribute("HUT_UserType"));
							value1.setHUT_DisplayName(e.getAttribute("HUT_DisplayName"));
							value.add(value1);
						}
						return value;
					} 
					catch (Exception ex) 
					{
						ex.printStackTrace();
					}
					return value;
				}

				@Override
				public void run() {

					try
					{
						String Soap = "<?xml version=\"1.0\"?>";
						// Both interpolated values pass through escapeXml so quotes or angle
						// brackets in them cannot end the attribute early; the OTP attribute uses
						// single quotes, which escapeXml also encodes.
						Soap=Soap+"<Request RequestID=\"10002\" AuthenticationKey=\""+escapeXml(authenticationKey)+"\" >";
						Soap=Soap+"<Params>";
						Soap=Soap+"<SignInVerify OTP='"+escapeXml(reOtpText)+"' />";
						
						Soap=Soap+"</Params>";
						Soap=Soap+"</Request>";
						String decodedtext = asyncTask.doInBackground(Soap, "https://service.example/webservices/index.php/emr/execute/");
						Utils.xmlParse(decodedtext, "Response", "Message");
						if(Utils.xmlParse(decodedtext, "Response", "FunctionStatus").equals("1"))
						{			

							// Each AvailableLogin element becomes one selectable account, sent to
							// SignInSelectUserActivity along with the OTP, mobile number and
							// country code read from shared preferences.
							ArrayList<signinuser> HODO_IDs = getData(decodedtext, "AvailableLogin", "HODO_ID");
							 Intent i = new Intent(appContext, SignInSelectUserActivity.class);
	 						 i.putExtra("AuthenticationKey", authenticationKey);
	 						 i.putExtra("HODO_IDs", HODO_IDs);
	 						 i.putExtra("OTP",Utils.getSharedPeference(appContext, "TempOTP"));
	 						 i.putExtra("MobileNo",Utils.getSharedPeference(appContext, "TempMobileNo"));
	 						 i.putExtra("CountryCode",Utils.getSharedPeference(appContext, "TempCountryCode"));
	 						 appContext.startActivity(i);

						}
						else
						{
							((Activity)(appContext)).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(appContext, "Verification failed", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					catch(Exception e)
					{
						// Any failure in the request or parsing only closes the spinner; no
						// message is shown.
						progressDialog.dismiss();
					}
					
					// The isShowing check avoids dismissing the dialog a second time after the
					// catch already closed it.
					if(progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}					
				}
			});
			t.start();
		}
		catch(Exception e)
		{
			// This catch covers only the setup before the thread starts, such as creating or
			// showing the dialog; errors inside the thread are handled there.
			final String errorMessage=e.getMessage();
			((Activity)(appContext)).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(appContext, "Verification failed "+errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
		return result;
	}

    // Escapes characters with special meaning in XML attribute values
    private static String escapeXml(String value)
    {
    	if (value == null)
    	{
    		return null;
    	}
    	// & is replaced first so the ampersands added by the later replacements are not escaped
    	// again; for example a<b&c becomes a&lt;b&amp;c.
    	return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    			.replace("\"", "&quot;").replace("'", "&apos;");
    }
    
}
