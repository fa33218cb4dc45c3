/*
 * Books a doctor slot and, when online payment is asked for, takes the user through a web payment
 * page. onCreate reads the slot, date, complaint, charge and doctor extras and sends a request 504
 * XML message through ServiceCall. It reads the BookedInfo and Response attributes of the reply
 * with getData and Utils.xmlParse. A FunctionStatus of 0 shows the server message and returns to
 * DoctorCalendarActivity; otherwise an online_payment of 0 shows a confirmation with the public
 * reference number, and any other value loads the gateway in the WebView. The WebView's client
 * opens SummaryPageActivity with the booking id and reference number that onCreate kept in fields.
 */
package com.alteto.blueline;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PaymentGatewayActivity extends Activity {

	String get_patient_id;
	/**
	 * Intent extras copied in onCreate. get_online_payment chooses between the confirmation dialog
	 * and the web payment, and get_consulation_charge is sent both in the booking request and as
	 * the charge in the gateway URL.
	 */
	String get_slot_id,get_booking_date,get_chief_complaint,get_revisit_id,get_online_payment,get_consulation_charge;
	/**
	 * Doctor details taken from the caller so they can be passed back to DoctorCalendarActivity
	 * when the booking is rejected.
	 */
	String get_doc_name,get_doc_spec,get_doc_im,get_doc_ID;
	
	/**
	 * One spinner shared by every navigation path: it is shown before each new activity is started
	 * and dismissed right after the start call.
	 */
	ProgressDialog _oProgressDialog_chiefcomplaint;
	
	InputMethodManager inputMethod;

	NodeList nodelist;
	WebView payment_web;
	
	String _oAuthenticationKey,_oHodoID;
	String _decodedtext;
	
	/**
	 * Attribute values read from every BookedInfo element in the reply. Only entry 0 of each list
	 * is used, copied into pad_id_string and reference_no_string for the payment and summary
	 * steps.
	 */
	ArrayList<String> pad_id = new ArrayList<String>();
		ArrayList<String> reference_id = new ArrayList<String>();
		String reference_no_string,pad_id_string;

	
	ServiceCall asyncTask = new ServiceCall();
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.payment_web);
		
		// Records a screen view under this class's name on the app tracker held by the application
		// object.
		Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		t.setScreenName(PaymentGatewayActivity.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());		
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Payment");
		
		Utils.setIcon(actionBar, this);

		_oProgressDialog_chiefcomplaint = new ProgressDialog(this);
        _oProgressDialog_chiefcomplaint.setMessage("Loading..");
        _oProgressDialog_chiefcomplaint.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        
		payment_web = (WebView) findViewById(R.id.pay_view);
		
		inputMethod = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		// Lifts StrictMode thread checks for the UI thread, because the booking request below is
		// made directly from onCreate on that thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 
		
		// The authentication key signs the request and is also the sid of the gateway URL. HODO_ID
		// is sent as Patient_ID.
		_oAuthenticationKey = Utils.getSharedPeference(PaymentGatewayActivity.this, "AuthenticationKey");
		_oHodoID=Utils.getSharedPeference(PaymentGatewayActivity.this, "HODO_ID");
		
		// getExtras() must not be null. These calls sit outside the try block, so a missing bundle
		// ends onCreate with an exception and never reaches the Utils.Exception handler.
		get_slot_id=getIntent().getExtras().getString("slot_id");
		get_booking_date=getIntent().getExtras().getString("booking_date");
		get_chief_complaint=getIntent().getExtras().getString("chief_complaint");
		
		get_revisit_id=getIntent().getExtras().getString("revisit_id");
		get_online_payment=getIntent().getExtras().getString("online_payment");
		get_consulation_charge=getIntent().getExtras().getString("consultation_charge");
		
		get_doc_name=getIntent().getExtras().getString("get_doc_name");
		get_doc_spec=getIntent().getExtras().getString("get_doc_spec");
		get_doc_im=getIntent().getExtras().getString("get_doc_im");
		get_doc_ID=getIntent().getExtras().getString("get_doc_ID");
		
		try{
			
			// A first visit has no revisit id. The empty string keeps the text null out of the
			// ReVisit_CCID_FK attribute.
			if(get_revisit_id==null){get_revisit_id="";}
		    
		    // Booking request, request ID 504
		    
			String _osoap="<?xml version=\"1.0\"?>";
			_osoap=_osoap+"<Request RequestID=\"504\" AuthenticationKey='"+escapeXml(_oAuthenticationKey)+"'>";
			_osoap=_osoap+"<Params>";
			// Every value goes through escapeXml because it sits between single quotes; otherwise
			// a complaint such as Tom's pain would end the CC attribute early.
			_osoap=_osoap+"<BookDoctor SlotID='"+escapeXml(get_slot_id)+"' Date='"+escapeXml(get_booking_date)+"' Patient_ID='"+escapeXml(_oHodoID)+"' CC='"+escapeXml(get_chief_complaint)+"' ReVisit_CCID_FK='"+escapeXml(get_revisit_id)+"'  Collect_Payment_Online='"+escapeXml(get_online_payment)+"' Consultation_Charge='"+escapeXml(get_consulation_charge)+"' />";
			_osoap=_osoap+"</Params>";
			_osoap=_osoap+"</Request>";
			
			 if(_osoap!="")
	    	 {
	    		String postURL = "https://bookings.example/webservices/index.php/emr/execute/";
	    		
		        //Calling Async class for doInBackground Method.
		        
		        _decodedtext=asyncTask.doInBackground(_osoap, postURL);
		        
		        // Both lists come from the same BookedInfo elements, so index 0 of each belongs to
		        // the same booking.
		        pad_id=getData(_decodedtext, "BookedInfo", "PAD_ID_PK");
		        reference_id=getData(_decodedtext, "BookedInfo", "PAD_Public_RefNo");
		        
		        String function_status=Utils.xmlParse(_decodedtext, "Response", "FunctionStatus");		        
		        String Message_text=Utils.xmlParse(_decodedtext, "Response", "Message");
		        // Public reference number shown in the confirmation dialog when no online payment
		        // is needed.
		        String cc =Utils.xmlParse(_decodedtext, "BookedInfo", "PAD_Public_RefNo");
		        
		        // error dialog 
		        
		        if(function_status.equals("0")){
		        	
		        
		        // FunctionStatus 0 marks a rejected booking. The server Message is shown, and OK
		        // returns to the doctor's calendar with the doctor extras that screen is given.
		        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PaymentGatewayActivity.this);
				       
				             // Setting Dialog Title
				           		alertDialog.setTitle("Message");
				       
				             // Setting Dialog Message
				           		alertDialog.setMessage(Message_text);
				       
				           		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				                   public void onClick(DialogInterface dialog, int which) {
				                	   
				                	   _oProgressDialog_chiefcomplaint.show();
				               	    new Thread(new Runnable() {
				               		    public void run() {
				               		    	
			                	   Intent intent = new Intent(PaymentGatewayActivity.this,DoctorCalendarActivity.class);
			             			intent.putExtra("doctor_name",get_doc_name);
			             			intent.putExtra("doctor_speciali",get_doc_spec);
			             			intent.putExtra("doctor_image",get_doc_im);
			             			intent.putExtra("doctor_ID",get_doc_ID);			             		
			             			startActivity(intent);

			             			_oProgressDialog_chiefcomplaint.dismiss();
				               		    }
			               	    }).start();
				                   				               	   
				                   }
				           		});	
				           		
				           	 
				             // Showing Alert Message
				           		alertDialog.show();	
				           		
				           		
		        }else{
		        	
						// Only the string 0 skips payment, and any other value goes to the
						// gateway. A missing online_payment extra makes this equals call throw,
						// and the outer catch passes that to Utils.Exception.
						if(get_online_payment.equals("0"))
						{
				        	//no need to pay online 
						    AlertDialog.Builder alertDialog = new AlertDialog.Builder(PaymentGatewayActivity.this);
						       
				             // Setting Dialog Title
				           		alertDialog.setTitle("Message");
				       
				             // Setting Dialog Message
				           		alertDialog.setMessage("Your Booking has been done Successfully");
				           		// dialog_summary supplies the ref_text view that shows the
				           		// reference number under the message.
				           		LayoutInflater inflater = getLayoutInflater();
				            	View layout = inflater.inflate(R.layout.dialog_summary, null);
				           		alertDialog.setView(layout);
				           		
				           		TextView text_ref_no = (TextView)layout.findViewById(R.id.ref_text);
				           	text_ref_no.setText(cc);
				           	
				           	alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				                   public void onClick(DialogInterface dialog, int which) {
				                	   
				                	   _oProgressDialog_chiefcomplaint.show();
				               	    new Thread(new Runnable() {
				               		    public void run() {
				                	   
				                	   // After a booking without online payment, OK opens
				                	   // BookingHistoryActivity.
				                	   Intent intent = new Intent(PaymentGatewayActivity.this,BookingHistoryActivity.class);				               		
				               		startActivity(intent);			               		
				               		
									_oProgressDialog_chiefcomplaint.dismiss();
				               		    }
			               	    }).start();
				                   				               	   
				                   }
				           		});	
				           		
				           	 
				             // Showing Alert Message
				           		alertDialog.show();	
				           		
						}else{
							
							// An empty list makes get(0) throw IndexOutOfBoundsException, which
							// the outer catch passes to Utils.Exception, so the gateway is never
							// loaded.
							pad_id_string=pad_id.get(0);
							reference_no_string=reference_id.get(0);
		
      // sid carries the authentication key, charge the consultation charge and refno the public
      // reference. For example, charge 300 and refno ABC12 give
      // ...sid=KEY&charge=300&refno=ABC12&txn_for=OAP&description=Doctor.
      String url ="https://bookings.example/pg/mobile_pg?sid="+_oAuthenticationKey+"&charge="+get_consulation_charge+"&refno="+reference_no_string+"&txn_for=OAP&description=Doctor";
			
		// Scripts on the gateway pages run only with JavaScript enabled on this WebView.
		payment_web.getSettings().setJavaScriptEnabled(true);
		
		payment_web.setWebViewClient(new WebViewClient(){
			// Each link the gateway follows is loaded in this same WebView rather than handed to
			// another app, so every page passes through onPageFinished below.
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				
				view.loadUrl(url);
				
				
				
				return false;
	    }
			
			@Override
			public void onPageFinished(WebView view, final String url) {					
				String final_url="https://bookings.example/pg/mobile_pg_response";				
				// indexOf matches the response path anywhere in the URL, so a query string after
				// it still matches. Each finished load of such a page starts SummaryPageActivity.
				if(url.indexOf(final_url)>=0 ){
					
					_oProgressDialog_chiefcomplaint.show();
					new Thread(new Runnable() {
						public void run()
						{
							Intent intent = new Intent(PaymentGatewayActivity.this,SummaryPageActivity.class);
							// SummaryPageActivity gets the full response URL together with the
							// booking id and reference number saved from the booking reply.
							intent.putExtra("loading_url", url);
							intent.putExtra("PAD_ID", pad_id_string);
							intent.putExtra("ref_no", reference_no_string);
							
							startActivity(intent);
							
							_oProgressDialog_chiefcomplaint.dismiss();
						}
					}).start();	
				}
			}
				
				
		});
		// The client is set before loading starts, so the first page and its redirects already go
		// through it.
		payment_web.loadUrl(url);
		
		
						}
		        
		        }
				       
		       
		    }	

			
		}catch(Exception e){Utils.Exception(PaymentGatewayActivity.this);}
		
	}
	
	 // Escapes text for use inside an XML attribute value
	 private static String escapeXml(String text){
		 // Null passes through unchanged, and the caller's string concatenation then writes it as
		 // the text null.
		 if(text==null){return null;}
		 // & is replaced first so the ampersands of the entities added later are not escaped a
		 // second time; for example a<b'c becomes a&lt;b&apos;c.
		 return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("'","&apos;").replace("\"","&quot;");
	 }
	
	 /**
	  * Returns attributeName from every tagName element in document order. An element without the
	  * attribute adds an empty string, and null data or XML that fails to parse returns an empty
	  * list after printing the stack trace.
	  */
	 public ArrayList<String> getData(String data,String tagName,String attributeName){
	    	
		 ArrayList<String> value=new ArrayList<String>();
	    	
	    	try 
	    	{
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder dBuilder;

				dBuilder = dbFactory.newDocumentBuilder();
				InputSource is=new InputSource();
				is.setCharacterStream(new StringReader(data));
				
				Document doc = dBuilder.parse(is);
		        NodeList nodes = doc.getElementsByTagName(tagName);	
		        
		        int len=nodes.getLength();
		        
				for (int i = 0; i < len; i++) 
		        {
		        	Node n=nodes.item(i);
					// getElementsByTagName yields only elements, so this cast cannot fail.
					Element e = (Element) n;
					
				    String value1 = e.getAttribute(attributeName);

					value.add(value1);
					
		        }				  	
		      	    
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		return value;
	    	
	    }
	
	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			
			// Up: if MainAppActivity would not be in this task, a new task is built with it as the
			// root before finishing. Otherwise finishing alone returns to the previous activity.
			case android.R.id.home:
				 	Intent upIntent = new Intent(this, MainAppActivity.class);
				    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				        TaskStackBuilder.from(this).addNextIntent(upIntent).startActivities();
				        finish();
				    } else {
				        finish();
				    }

				break;			
			default:
				return super.onOptionsItemSelected(item);
			}
			return true;
		}
 
		@Override
		protected void onStart() {
			super.onStart();
			// Pairs with reportActivityStop in onStop so analytics sees each visible period of
			// this screen.
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		}

	 
}
