/*
 * Shows the providers stored as JSON under "Instal_Base_Providers" in shared preferences, one row
 * per provider, each with two buttons. Each button opens a confirmation dialog; confirming shows a
 * progress dialog and starts a worker thread that calls callservice with the row index and a
 * status string. callservice posts an XML request and reads FunctionStatus and Is_Primary_Provider
 * from the reply. When FunctionStatus is "1", the entry is removed from posts, the shorter list is
 * written back under the same key, and the screen either finishes or relaunches itself to redraw.
 * The adapter holds the same list object as posts, so removing from posts also changes the rows
 * the adapter counts.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alteto.blueline.objects.BaseProviders;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SetBaseProviderOrAccessPopup extends Activity {

	public ListView base_provider_list = null;
	/**
	 * Stays null until onCreate decodes the stored JSON; the adapter receives this same list
	 * object.
	 */
	public ArrayList<BaseProviders> posts = null;
	
	ArrayAdapter_AccessProvider_list ad;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Set before setContentView so the window is laid out without the status bar.
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
		 setContentView(R.layout.set_base_provider_popup);
		
		 ActionBar actionBar = getActionBar();
		
		 // The up arrow this enables is handled as android.R.id.home in onOptionsItemSelected.
		 actionBar.setDisplayHomeAsUpEnabled(true);
		 actionBar.setTitle("Access");
		
		// used for Analytics.
		Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
		t.setScreenName(BookingHistoryActivity.class.getName());
		t.send(new HitBuilders.AppViewBuilder().build());	

		base_provider_list=(ListView) findViewById(R.id.base_provider_list);


		// When the preference is missing, no adapter is attached and the list shows nothing.
		String Instal_Base_Providers_json = Utils.getSharedPeference(SetBaseProviderOrAccessPopup.this, "Instal_Base_Providers");
		
		if (Instal_Base_Providers_json!=null) {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic type, so Gson builds
			// BaseProviders objects instead of untyped maps.
			Type listType = new TypeToken<ArrayList<BaseProviders>>() {
			}.getType();
			
			posts = gson.fromJson(Instal_Base_Providers_json, listType);
		
			// finish() only asks for the activity to close, so the lines below still run and
			// attach an adapter with zero rows.
			if (posts.size() == 0) {
				finish();
			}
			
			ad  = new ArrayAdapter_AccessProvider_list(SetBaseProviderOrAccessPopup.this,posts);
			base_provider_list.setAdapter(ad);
		}
		
		
	}
	
/**
 * Rows are identified by the index stored in each button's tag, not by getItem or getItemId.
 */
private class ArrayAdapter_AccessProvider_list extends BaseAdapter {

		private Context context;
		private ArrayList<BaseProviders> BaseProvidersList;
		/**
		 * Overwritten by every getView call and every click, so it holds whichever row was touched
		 * last; callservice works from its own parameter instead.
		 */
		BaseProviders obj=null;
		BaseProviders obj1=null;
		InputMethodManager inputMethod ;
		int position_value=0;
		
		 /**
		  * callservice calls its doInBackground directly on the worker thread, so the request runs
		  * synchronously there and nothing is queued.
		  */
		 ServiceCall asyncTask = new ServiceCall();
	
		 private ArrayList<String> d_pad_id;
		 private ArrayList<String> d_book_ref;
		 private ArrayList<String> d_book_status;
		 private ArrayList<String> d_book_date;
		 private ArrayList<String> d_book_time;
		 private String d_book_auth;
		
		 /**
		  * Replaced on every confirm; each worker thread dismisses whichever dialog the field
		  * holds when its call returns.
		  */
		 ProgressDialog _oProgressDialog_mainActivity;
		 public ArrayAdapter_AccessProvider_list(Context cont, ArrayList<BaseProviders> BaseProviderList) {	
			context = cont;
			BaseProvidersList= BaseProviderList;
		
		}
		
		@Override
		public int getCount() {
			// Reads the shared list's size, so after posts.remove the count drops by one.
			return BaseProvidersList.size();
		}
	
		@Override
		public Object getItem(int position) {
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ProgressDialog _oProgressDialoglo = new ProgressDialog(context);
			_oProgressDialoglo.setMessage("Deleting..");
			_oProgressDialoglo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			View list = null;				
			// A new row is inflated on every call; convertView is not reused.
			list = inflater.inflate(R.layout.access_provider_inflate, null);

			final TextView doctor_name = (TextView) list.findViewById(R.id.doctor_name);
			 
			final Button button_yes = (Button) list.findViewById(R.id.button_yes);
			final Button button_no = (Button) list.findViewById(R.id.button_no);
			
			
			obj = BaseProvidersList.get(position);
			doctor_name.setText(obj.getName());
			 
			// The position is boxed into an Integer tag; the click handlers turn it back into an
			// int through toString and parseInt.
			button_yes.setTag(position);
			button_no.setTag(position);
		 
			button_yes.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					 AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				 
				 	// Setting Dialog Title
					 alertDialog.setTitle("Confirm");
				 
				 // Setting Dialog Message
					 alertDialog.setMessage("Grant access to the provider  !");
					 
					 ((Activity)context).getLayoutInflater().inflate(R.layout.dialog,null);
					// For example, the fourth row carries tag 3, which becomes "3" and then 3, the
					// index into BaseProvidersList.
					int id = Integer.parseInt(v.getTag().toString());
					// The worker thread below is handed the row's own index, id, which a redraw of
					// the list (it sets obj) cannot change.
					position_value = id;
					obj = BaseProvidersList.get(id);
					 
					 // Setting Positive "Yes" Button
					 alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	_oProgressDialog_mainActivity = new ProgressDialog(context);
								_oProgressDialog_mainActivity.setMessage(context.getApplicationContext().getString(R.string.loading_msg));
								_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								_oProgressDialog_mainActivity.setCancelable(false);
								_oProgressDialog_mainActivity.show();
								// The request blocks until the server answers, so it runs off the
								// UI thread while the non-cancelable dialog covers the screen.
								new Thread(new Runnable() {
									 
									@Override
									public void run() {
										callservice(id,"2",BaseProvidersList.get(id));
										_oProgressDialog_mainActivity.dismiss();
									}
								}).start();
					        	
					        }
					    });
					 // Setting Neutral "Cancel" Button
					 alertDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        dialog.cancel();
					        }
					 });
					 
					 // Showing Alert Message

						alertDialog.show();
						
				}
			});	
			
			// Mirrors the grant button's flow, but confirming sends status "0" instead of "2".
			button_no.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
					 
				 	// Setting Dialog Title
					 alertDialog.setTitle("Confirm");
				 
				 // Setting Dialog Message
					 alertDialog.setMessage("Confirm ?  !");
					 
					 ((Activity)context).getLayoutInflater().inflate(R.layout.dialog,null);
					int id = Integer.parseInt(v.getTag().toString());
					position_value = id;
					obj = BaseProvidersList.get(id);
					 
					 // Setting Positive "Yes" Button
					 alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	_oProgressDialog_mainActivity = new ProgressDialog(context);
								_oProgressDialog_mainActivity.setMessage(context.getApplicationContext().getString(R.string.loading_msg));
								_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								_oProgressDialog_mainActivity.setCancelable(false);
								_oProgressDialog_mainActivity.show();
								new Thread(new Runnable() {
									 
									@Override
									public void run() {
										callservice(id,"0",BaseProvidersList.get(id));
										_oProgressDialog_mainActivity.dismiss();
									}
								}).start();
					        	
					        }
					    });
					 // Setting Neutral "Cancel" Button
					 alertDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        dialog.cancel();
					        }
					 });
					 
					 // Showing Alert Message

						alertDialog.show();
						
						
				}
			});	
			
			
				
		return list;
	
		}
	
	 // Sends the access decision for the provider: status "2" grants access, "0" declines it.
	 public void callservice(int position,String status,BaseProviders obj_provider)
	 {

		// Both values come from shared preferences and are placed into the XML attributes as they
		// are, without escaping.
		String AuthenticationKey = Utils.getSharedPeference(context, "AuthenticationKey");
		String HODO_ID = Utils.getSharedPeference(context, "HODO_ID");
		
		String _osoap = "<?xml version=\"1.0\"?>";
		// The request is built by string concatenation, with single-quoted attribute values.
		_osoap = _osoap+ "<Request RequestID=\"10007\" AuthenticationKey='"+ AuthenticationKey + "'>";
		_osoap = _osoap + "<Params>";
		_osoap = _osoap + "<AuthAccess ID_PK ='"+obj_provider.getAIR_ID_PK()+"' Status='"+status+"' Patient_FK='"+ HODO_ID + "' />";
		_osoap = _osoap + "</Params>"; 
		_osoap = _osoap + "</Request>"; 
		
		if (_osoap!="")
			{
				String _oSoapURL ="https://service.example/webservices/index.php/emr/execute/";
				// Blocks the worker thread until the reply text is available.
				String _oDecodedtext = asyncTask.doInBackground(_osoap, _oSoapURL);
				String FunctionStatus = Utils.xmlParse(_oDecodedtext, "Response", "FunctionStatus");
				
				String Is_Primary_Provider = Utils.xmlParse(_oDecodedtext, "Response", "Is_Primary_Provider");
				
				// Defaulting to "0" lets the equals check below run when the reply has no
				// Is_Primary_Provider value.
				if (Is_Primary_Provider == null) {
					Is_Primary_Provider = "0";
				}
								
				
				// Written as "1".equals so a null FunctionStatus counts as failure rather than
				// throwing.
				if ("1".equals(FunctionStatus)) {
					try {
						
						// Only a grant whose reply marks the provider as primary stores it as
						// Base_Provider, in both preferences and the database config. It then sets
						// Set_Install_Ref to "1" and calls LoginActivityCheck. A decline, or a
						// grant for a non-primary provider, only removes the row.
						if(status.equals("2")){
							if (Is_Primary_Provider.equals("1")) {
								Utils.setSharedPreferences(context, "Base_Provider",obj_provider.getID());
								Utils.setDbConfig("Base_Provider", obj_provider.getID(), context);
								Utils.setDbConfig("Set_Install_Ref", "1", context);
								
								Utils.LoginActivityCheck(context);
							}
							
						}
						
						// the shown list belongs to the UI thread
						runOnUiThread(new Runnable() {
							public void run() {
						// The entry is removed at the index of the clicked row, then the shorter
						// list is saved, so the next instance of this screen reads the same list
						// back.
						posts.remove(position);
						
						Gson gson = new Gson();
						String json = gson.toJson(posts);
						Utils.setSharedPreferences(context, "Instal_Base_Providers", json);
						
						// For example, with two entries one remains, so the screen relaunches.
						// With one entry the list becomes empty, so the screen just closes.
						if (posts.size() == 0) {
							((Activity) context).finish();
						} else {
							// The new instance re-reads the saved JSON in onCreate, which redraws
							// the list without the removed row; the current instance is then
							// closed.
							Intent i = new Intent(context,SetBaseProviderOrAccessPopup.class);
							startActivity(i);
							SetBaseProviderOrAccessPopup.this.finish();
						}
							}
						});

					} catch (Exception ex) {

					}

				}
				
			}
	  }	
	  
	}
	
/**
 * Up navigation starts a fresh task rooted at MainAppActivity when NavUtils says the back stack
 * has to be rebuilt; in both branches this screen finishes.
 */
@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			Intent upIntent = new Intent(this, MainAppActivity.class);
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				TaskStackBuilder.from(this).addNextIntent(upIntent)
						.startActivities();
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
protected void onStart() {
	super.onStart();
	// Paired with reportActivityStop in onStop so analytics records how long the screen is
	// visible.
	GoogleAnalytics.getInstance(this).reportActivityStart(this);
}
	
@Override
protected void onStop() {
	super.onStop();
	GoogleAnalytics.getInstance(this).reportActivityStop(this);
}


	
	
}
