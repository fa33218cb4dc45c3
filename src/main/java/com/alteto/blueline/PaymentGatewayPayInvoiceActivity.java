/*
 * Runs an invoice payment through a web payment gateway inside a WebView and hands the result to
 * UpdateInvoiceStatusActivity. onCreate reads the session key from shared preferences and the
 * Invoice from the launching intent, builds the gateway URL from them and loads it. The
 * WebViewClient checks every finished page. When the gateway's response URL is reached, it fetches
 * that URL again, copies the Response element's attributes into fields, and a new thread starts
 * the status screen with them and finishes this one. getData is a separate helper that turns an
 * XML string into a list of attribute values.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.Invoice;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PaymentGatewayPayInvoiceActivity extends Activity {

	String get_doc_name,get_doc_im,get_doc_spec;
	String get_doc_ID,get_patient_id;
	WebView payment_web;
	InputMethodManager inputMethod;
	Invoice invoice;
	NodeList nodelist;
	String get_online_payment, get_booking_date, get_slot_id,get_chief_complaint,get_consulation_charge,get_revisit_id;
	ServiceCall asyncTask = new ServiceCall();
	ArrayList<String> pad_id = new ArrayList<String>();
	ArrayList<String> reference_id = new ArrayList<String>();
	String _oHodoID;
	String _decodedtext;
ProgressDialog				_oProgressDialog_chiefcomplaint;
	String _oAuthenticationKey;
	String REF_NO, PAY_ID, TOKEN, message;
	/**
	 * Starts as "0". The response handler overwrites it from the gateway's reply and sets it back
	 * to "0" when reading the reply fails, so the next screen gets a non-null value (getAttribute
	 * returns "" rather than null).
	 */
	String STATUS = "0";
	class MyJavaScriptInterface {
		public void showHTML(String html) {
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_web);
		// Sends one screen-view hit named after this class each time the activity is created.
		Tracker _oTracker = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		_oTracker.setScreenName(PaymentGatewayPayInvoiceActivity.class.getName());
		_oTracker.send(new HitBuilders.AppViewBuilder().build());
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Payment");
		Utils.setIcon(actionBar,this);
		_oProgressDialog_chiefcomplaint = new ProgressDialog(PaymentGatewayPayInvoiceActivity.this);
		_oProgressDialog_chiefcomplaint.setMessage("Loading..");
		_oProgressDialog_chiefcomplaint.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		payment_web = (WebView) findViewById(R.id.pay_view);
		inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Lifts StrictMode's thread checks so that the URL.openStream call in onPageFinished,
		// which runs on the main thread, is not flagged as network-on-main-thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// Both values come from shared preferences; the authentication key becomes the gateway's
		// sid parameter.
		_oAuthenticationKey  = Utils.getSharedPeference(this,"AuthenticationKey");
		_oHodoID = Utils.getSharedPeference(this,"HODO_ID");

		// A missing "invoice" extra leaves this null. The first getter call below then throws
		// NullPointerException, which the outer catch only prints, so no page is loaded.
		invoice = (Invoice) getIntent().getSerializableExtra("invoice");

		try {
			if (get_revisit_id == null) {
				get_revisit_id = "";
			}

			String main_url = "https://payments.example/pg/mobile_pg?sid=";
			// Appends the invoice fields to the query string as they are. For example, amount 500
			// and ts_id 42 give ...&charge=500&refno=42&...
			String url = main_url + _oAuthenticationKey + "&charge=" + invoice.getAmount()
					+ "&refno=" + invoice.getTs_id() + "&txn_for=" + invoice.getTxn_for() + "&description=" + invoice.getDescription_temp()
					 + "&createdby=" + invoice.getCreated_by() + "&amount_description=" + invoice.getAmount_description();
			payment_web.getSettings().setJavaScriptEnabled(true);
			payment_web.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, final String url) {
					// Loads the requested link in this same WebView, so the whole gateway flow
					// stays where onPageFinished can see the response URL.
					view.loadUrl(url);
					return false;
				}

				// Called after every page load; only a URL matching the response prefix triggers
				// result handling. startsWith lets a query string follow the prefix, so the prefix
				// plus "?id=9" still matches.
				public void onPageFinished(WebView view, final String url) {
					final String final_url = "https://payments.example/pg/mobile_pg_response";
					// Once the gateway's response page is reached, read its XML result
					if (url.startsWith(final_url)) {
						try {
							URL url1 = new URL(url);
							DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
							DocumentBuilder db = dbf.newDocumentBuilder();
							// Makes a second request to the response URL instead of reading the
							// WebView's copy, and parses the body as XML. The calling main thread
							// waits here until the reply arrives.
							Document doc = db.parse(new InputSource(url1.openStream()));
							doc.getDocumentElement().normalize();
							nodelist = doc.getElementsByTagName("Response");
							// Each Response element overwrites the fields, so when there are
							// several the last one wins; an absent attribute yields an empty
							// string.
							for (int temp = 0; temp < nodelist.getLength(); temp++) {
								Node nNode = nodelist.item(temp);
								if (nNode.getNodeType() == Node.ELEMENT_NODE) {
									Element eElement = (Element) nNode;
									message = eElement.getAttribute("msg");
									STATUS = eElement.getAttribute("status");
									PAY_ID = eElement.getAttribute("payid");
									REF_NO = eElement.getAttribute("refno");
									TOKEN = eElement.getAttribute("token");
									System.out.println("pg values vvvvvvvvvvvvvvvvvvvvvvvvvvv" + message + "," + STATUS);
								}
							}
						} catch (Exception e) {
							// Any fetch or parse failure marks the payment as failed. message and
							// REF_NO keep whatever they held before, which is null if they were
							// never set.
							STATUS = "0";
							Log.e("Error", e.getMessage());
							System.out.println("xml pg errr:" + e);
							e.printStackTrace();
						}

                        // The extras read the fields when run executes, which is after the parsing
                        // above has finished, because the thread is only started here.
                        new Thread(new Runnable() {
                            Intent mainIntent;
                            @Override
                            public void run() {
                                mainIntent = new Intent(PaymentGatewayPayInvoiceActivity.this,UpdateInvoiceStatusActivity.class);
                                mainIntent.putExtra("loading_url", url);
                                mainIntent.putExtra("message", message);
                                mainIntent.putExtra("refno", REF_NO);
                                mainIntent.putExtra("STATUS", STATUS);
                                mainIntent.putExtra("amount",invoice.getAmount());
                                startActivity(mainIntent);
                                // Finishing removes the payment page from the back stack, so Back
                                // from the status screen does not return to the gateway.
                                finish();
                                _oProgressDialog_chiefcomplaint.dismiss();
                            }
                        }).start();



					}
				}
			});
			payment_web.loadUrl(url);

		} catch (Exception e) {
			System.out.println("pg exception " + e);
		}

	}

	/**
	 * Parses xmlData and returns the attr_val attribute of each tag_val element in document order.
	 * For example, <r><a id="1"/><a id="2"/></r> with "a" and "id" gives ["1","2"], and an element
	 * lacking the attribute adds "". On a parse error it prints the trace and returns an empty
	 * list, since failures occur before the loop.
	 */
	public ArrayList<String> getData(String xmlData, String tag_val, String attr_val) {
		ArrayList<String> value = new ArrayList<String>();
		try {

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlData));
			Document doc = dBuilder.parse(is);
			NodeList nodes = doc.getElementsByTagName(tag_val);
			int count = nodes.getLength();

			for (int i = 0; i < count; i++) {
				Node node = nodes.item(i);
				Element e = (Element) node;
				String value1 = e.getAttribute(attr_val);
				value.add(value1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status;
		switch (item.getItemId()) {
			case android.R.id.home:
				// This is called when the Home (Up) button is pressed
				// in the Action Bar.
				Intent parentActivityIntent = new Intent(PaymentGatewayPayInvoiceActivity.this, MainAppActivity.class);
				// True when Up must start a new task, for example when this screen was launched
				// into another app's task. A fresh task is then built with MainAppActivity at its
				// root before finishing; otherwise finishing returns to whatever lies beneath.
				if (NavUtils.shouldUpRecreateTask(PaymentGatewayPayInvoiceActivity.this, parentActivityIntent)) {
					TaskStackBuilder.from(PaymentGatewayPayInvoiceActivity.this).addNextIntent(parentActivityIntent).startActivities();
					finish();
				} else {
					finish();
				}
				status = true;
				break;
			default:
				status = super.onOptionsItemSelected(item);
				break;
		}
		return status;
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so that Google Analytics can track when this
		// screen is visible.
		GoogleAnalytics.getInstance(PaymentGatewayPayInvoiceActivity.this).reportActivityStart(PaymentGatewayPayInvoiceActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(PaymentGatewayPayInvoiceActivity.this).reportActivityStop(PaymentGatewayPayInvoiceActivity.this);
	}


}
