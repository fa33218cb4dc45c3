/*
 * Shows the user's cart of home-care packages before booking. After a one-second spinner,
 * loadScreen reads the rows of the local SQLite cart table into HomePkg objects, sums their prices
 * and lists them through the inner adapter. The user picks a date from a date-picker dialog and
 * types a time and a description. Tapping the footer checks the cart count, the date and the time,
 * then opens the payment screen with the total, those entries and the package list as extras. The
 * cart count, the total and the package list are fields filled during loading and read by the
 * footer handler, and the date field and footer only react once loadScreen has run.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.HomePkg;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Serves as the click listener for the date field; onClick ignores which view was tapped and
 * always opens the date picker.
 */
public class HomeCareBookingActivity extends Activity implements View.OnClickListener {
	ImageView _btnHome , _oMenu;

	RelativeLayout _oMenuProfile, _oMenuappoi, _oMenuNonAllergy, _oMenuAllergy, _oMenuEmergency, chief_complaint,
			_oMenuLogout, _oMenuProblemsEdit;

	EditText chief_complaint_value, edit_time, edit_date, edit_description;
	LinearLayout oDataLayout;
	View  inflateProblem, _oView;
	TextView consult_charge,service_charge, doctor_note;
	RelativeLayout footer;

	ArrayList<String> doc_name = new ArrayList<String>();
	ArrayList<String> doc_qualification = new ArrayList<String>();
	ArrayList<String> doc_spec = new ArrayList<String>();
	ArrayList<String> doc_hosp = new ArrayList<String>();
	ArrayList<String> doc_address = new ArrayList<String>();

	ArrayList<String> doc_exp = new ArrayList<String>();
	ArrayList<String> doc_fee = new ArrayList<String>();
	ArrayList<String> doc_image = new ArrayList<String>();
	ArrayList<String> doc_consulting_charge = new ArrayList<String>();
	ArrayList<String> doc_service_charge = new ArrayList<String>();
	ArrayList<String> doc_profile_chiefcomplaint = new ArrayList<String>();
	ArrayList<String> doc_profile_chiefcomplaint_date = new ArrayList<String>();
	ArrayList<String> doc_profile_chiefcomplaint_id = new ArrayList<String>();
	ArrayList<String> doc_profile_online_pay = new ArrayList<String>();


	String get_booking_date, get_timing_id, get_employee_id, get_employee_date,
			get_employee_month, get_employee_year, get_employee_time, radio_id;

	String doc_profile_note, decodedtext, get_chief_value,final_val,online_pay_value;
	int popupWidth, Height, _popupwndHeight, _popupwndWidth, popupHeight, width, height;
	Display display;
	Point _oPoint;
	Display _display;
	Intent _oIntent;
	/**
	 * Static, so the count outlives this activity and is shared by every instance in the process.
	 * Only populateCartItems changes it, counting the cart rows afresh each time it runs. The footer
	 * uses it as the empty-cart test.
	 */
	public static int cart_count = 0;

	/*
	 * This variable for button click
	 */
	RadioButton button;
	RadioGroup revisit_radio_group;

	RadioButton revisit_radio;
	CheckBox revist;

	private AwesomeValidation mAwesomeValidation;

	/**
	 * Running sum of the parsed cart prices. populateCartItems adds to it and never resets it;
	 * loadScreen calls that method once per screen build.
	 */
	double total = 0;
	/* This Variable Declare for Async class */
	InputMethodManager inputMethod;
	ServiceCall asyncTask = new ServiceCall();
	ProgressDialog _oProgressDialog_chiefcomplaint, _oProgressDialog_mainActivity;
	String _oAuthenticationKey, _oHodoID, get_doc_ID, get_doc_spec, get_doc_name,
			get_doc_im,s_date,s_description,s_time;
	/*
	 * variables assign for Sqlite
	 */
	SQLiteDatabase db;
	ListView order_list_view;
	/**
	 * The application object, set at the very start of onCreate; populateCartItems1 reads the cart
	 * list from it.
	 */
	public MyHoDoApp aController;
	/**
	 * Rows shown in the list and sent to the payment screen. loadScreen gives it a new empty list
	 * before filling it, and the adapter holds this same list object.
	 */
	ArrayList<HomePkg> pkgList;
	ArrayAdapter_list_HomeBooking ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The cast requires the app's Application class to be MyHoDoApp, otherwise a
		// ClassCastException is thrown here.
		aController = (MyHoDoApp) getApplicationContext();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_care_booking);

		// Get tracker.
		Tracker t = ((MyHoDoApp) this.getApplication()).getTracker(
				MyHoDoApp.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName(HomeCareBookingActivity.class.getName());

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Online Appointment");
		Utils.setIcon(actionBar, this);

		inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// allow work on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// permitAll turns off every StrictMode check for this thread, so disk work such as the
		// SQLite read in populateCartItems raises no StrictMode penalty.
		StrictMode.setThreadPolicy(policy);

		_oProgressDialog_chiefcomplaint = new ProgressDialog(this);
		_oProgressDialog_chiefcomplaint.setMessage("Loading..");
		_oProgressDialog_chiefcomplaint
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_oProgressDialog_chiefcomplaint.onBackPressed();
		// The spinner stays up until loadScreen dismisses it at the end of its run.
		_oProgressDialog_chiefcomplaint.show();

		Handler handler = new Handler();
		// The Handler is created on the main thread, so loadScreen runs there and may touch the
		// views directly.
		handler.postDelayed(new Runnable() {
			public void run() {
				// build the screen after 1s
				loadScreen();
			}
		}, 1000);
	}

	/**
	 * Parses the XML text and returns the value of attributeName on each element named tagName, in
	 * document order; an element without the attribute contributes an empty string. For <r><a
	 * x="1"/><a/></r> with tag a and attribute x the result is ["1", ""]. On any parse failure the
	 * stack trace is printed and the list comes back holding whatever was collected, usually
	 * nothing.
	 */
	public ArrayList<String> getData(String data, String tagName,
			String attributeName) {
		ArrayList<String> value = new ArrayList<String>();
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			// refuse DOCTYPE declarations so no external entities get resolved
			try {
				// Parsers that lack this feature throw ParserConfigurationException, which is
				// swallowed so parsing still goes ahead with only entity expansion turned off.
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));

			Document doc = dBuilder.parse(is);

			NodeList nodes = doc.getElementsByTagName(tagName);
			int a = nodes.getLength();

			for (int i = 0; i < a; i++) {
				Node node = nodes.item(i);
				// getElementsByTagName returns only element nodes, so this cast cannot fail.
				Element e = (Element) node;

				String value1 = e.getAttribute(attributeName);
				value.add(value1);
			}
			return value;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			 Intent upIntent = new Intent(this,
			 MainAppActivity.class);
			 // Both branches finish this activity; only when going up would start a new task is
			 // MainAppActivity launched first with a synthesized back stack.
			 if
			 (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			 // This activity is NOT part of this app's
			 // task,
			 // so create a new task when navigating up,
			 // with a synthesized back stack.
			 TaskStackBuilder.from(this)
			 .addNextIntent(upIntent).startActivities();
			 finish();
			 } else {
			 // This activity is part of this app's task,
			 // so simply
			 // navigate up to the logical parent activity.
			 finish();
			 }
			 return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Feeds the cart list to the ListView. It keeps the list reference it was given, so getCount
	 * reads the current size of the activity's list on each call.
	 */
	public class ArrayAdapter_list_HomeBooking extends BaseAdapter {
		private ArrayList<HomePkg> pkgList = new ArrayList<HomePkg>();

		ProgressDialog _oProgressDialog_mainActivity;
		private Context context;
		HomePkg det = null;
		/* This Variable Declare for Async class */
		InputMethodManager inputMethod;
		String _oAuthenticationKey, _oDecodedtext, _oHodoID, _oPostURL, _oSoap;
		ArrayList<XmlLookup> MedicationUnitArray = new ArrayList<XmlLookup>();
		ArrayList<XmlLookup> FrequencyArray = new ArrayList<XmlLookup>();
		ServiceCall asyncTask = new ServiceCall();

		public ArrayAdapter_list_HomeBooking(HomeCareBookingActivity actvty,
				ArrayList<HomePkg> pkgList) {

			this.context = actvty;
			this.pkgList = pkgList;
		}

		@Override
		public int getCount() {
			System.out
					.println("hospital home packg list copunt:" + pkgList.size());
			return pkgList.size();
		}

		/**
		 * getItem and getItemId return a fixed null and 0; each row carries its HomePkg as the
		 * view tag instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a fresh row on every call without reusing convertView, fills the name,
		 * description and price from the HomePkg at that position and tags the row with it. det is
		 * overwritten on each call, so it only ever holds the last row drawn.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View list;
			System.out.println("hospital dr list pos:" + position);
			final ProgressDialog _oProgressDialoglo = new ProgressDialog(
					context);
			_oProgressDialoglo.setMessage("Deleting..");
			_oProgressDialoglo.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			HomePkg dr = pkgList.get(position);
			det = dr;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			list = inflater.inflate(R.layout.homecare_cart_inflate, null);
			TextView package_name, description, price;
			package_name = (TextView) list.findViewById(R.id.package_name);
			description = (TextView) list.findViewById(R.id.description);
			price = (TextView) list.findViewById(R.id.price);
			list.setTag(det);
			package_name.setText(det.getTitle());
			description.setText(det.getDescription());
			price.setText(det.getPrice());

			list.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			return list;
		}

	}

	/*
	 * function for db
	 */
	public int populateCartItems() {
		// Opens the app database under the name from resources, creating it if absent, and turns
		// each row of the cart table into a HomePkg appended to pkgList.
		try {
			db = openOrCreateDatabase(getString(R.string.db_name),
					MODE_PRIVATE, null);
			// Id INTEGER PRIMARY KEY,Category,Refno,ID,Description,Price,Title
			String sql = "select * from cart ";
			Cursor c = db.rawQuery(sql, null);
			// Only the count restarts at zero here; total and pkgList keep what they already hold
			// and grow from there.
			cart_count = 0;
			HomePkg det = null;
			if (c.getCount() != 0) {
				while (c.moveToNext()) {
					cart_count++;
					det = new HomePkg();
					det.setCategory(c.getString(c.getColumnIndex("Category")));
					det.setID(c.getString(c.getColumnIndex("ID")));
					det.setRefNo(c.getString(c.getColumnIndex("RefNo")));
					det.setDescription(c.getString(c
							.getColumnIndex("Description")));
					det.setPrice(c.getString(c.getColumnIndex("Price")));
					det.setTitle(c.getString(c.getColumnIndex("Title")));
					det.setProvider(c.getString(c.getColumnIndex("Provider")));
					// A price that is null or not a number throws here, adds nothing to total and
					// still leaves the package listed; prices 250 and 100 give a total of 350.0.
					try {
						total = total + Double.parseDouble(det.getPrice());
					} catch (Exception e) {

					}
					pkgList.add(det);
				}
	
				System.out.println("pkgList size :" + pkgList.size());
				db.close();
				return 1;
			} else {

				return 1;

			}
		} catch (Exception e) {
			// Every path returns 1, so the result carries no status; an exception leaves
			// cart_count, total and pkgList holding only the rows read before it.
			return 1;
		}
	}

	/**
	 * Replaces pkgList with the list held by the application's cart instead of reading the
	 * database; cart_count and total are left as they are.
	 */
	public int populateCartItems1() {
		pkgList = aController.getCart().getList();
		return 1;

	}

	/*
	 * function for date picker
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// The first showDialog call builds the dialog through onCreateDialog and later calls reuse
		// that managed dialog, so its starting date is the one current when it was first created.
		showDialog(0);
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			// DatePicker months count from 0, hence the +1: month index 11 is written as 12,
			// giving text in day/month/year order.
			edit_date.setText(selectedDay + "/" + (selectedMonth + 1) + "/"
					+ selectedYear);
		}
	};
	/**
	 * Today's day, month and year, set in loadScreen. The date field only gets its click listener
	 * after they are set, so the dialog never opens with the zero defaults.
	 */
	private int day;
	private int month;
	private int year;
	private Calendar cal;

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {

		// The id is ignored, so any dialog id yields this date picker.
		return new DatePickerDialog(this, datePickerListener, year, month, day);
	}

	public void loadScreen() {
		// passing the view from home_care_booking xml file
		TextView total_view = (TextView) findViewById(R.id.total);
		footer = (RelativeLayout) findViewById(R.id.footer);
		edit_description = (EditText) findViewById(R.id.description); 
		edit_date = (EditText) findViewById(R.id.date); 
		edit_time = (EditText) findViewById(R.id.time);
		 consult_charge  = (TextView) findViewById(R.id.con_value); 
		 service_charge =(TextView) findViewById(R.id.serv_value); 
		
		 doctor_note = (TextView)findViewById(R.id.d_notes);

	
		 String html = "Reduce Waiting time<br>Your doctor is informed in advance of your arrival and reduces waiting. Hassle Free Consultation<br>We are there if you need any assistance in the hospital/clinic. Reduce Waiting time<br>Your doctor is informed in advance of your arrival and reduces waiting.. Hassle Free Consultation<br>We are there if you need any assistance in the hospital/clinic.<br>Reduce Waiting time<br>Your doctor is informed in advance of your arrival and reduces waiting.<br><br>Hassle Free Consultation<br>We are there if you need any assistance in the hospital/clinic.<br>Reduce Waiting time<br>Your doctor is informed in advance of your arrival and reduces waiting.<br><br>Hassle Free Consultation<br>We are there if you need any assistance in the hospital/clinic.";
	
			        // fromHtml turns each <br> in the text into a line break.
			        doctor_note.setText(Html.fromHtml(html));

		/*
		 * Calendar instance is created and from this calendar instance we will
		 * extract the value of day, moth and year.
		 */

		cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		edit_date.setOnClickListener(this);

		order_list_view = (ListView) findViewById(R.id.order_list);
		_oAuthenticationKey = Utils.getSharedPeference(this,
				"AuthenticationKey");
		_oHodoID = Utils.getSharedPeference(this, "HODO_ID");
		// The fresh list is created before populateCartItems fills it, and the adapter made below
		// wraps that same filled list.
		pkgList = new ArrayList<HomePkg>();
		populateCartItems();

		// The double is shown through String.valueOf, so a single price of 99 appears as 99.0.
		total_view.setText(String.valueOf(total));

		ad = new ArrayAdapter_list_HomeBooking(this, pkgList);
	
		System.out.println("cds 6c :");
		// The empty-list view shows whenever the adapter reports zero rows.
		order_list_view.setEmptyView(findViewById(R.id.empty_list_item));
		System.out.println("cds 6a :");
		order_list_view.setAdapter(ad);

		_oProgressDialog_chiefcomplaint.dismiss();
		
		// proceed button opens the payment screen
		
		footer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				// The entries are kept in fields because the worker thread below reads them after
				// this click handler returns.
				s_description=edit_description.getText().toString();
				s_time=edit_time.getText().toString();
				s_date=edit_date.getText().toString();
				
				if(s_description==null){
					s_description="";
				}
				if(s_time==null){
					s_time="";
				}
				if(s_date==null){
					s_date="";
				}
				
				// Checks run in the order cart, date, time, and only the first one that fails
				// shows a message; the description may be left empty.
				if(cart_count == 0){
					Toast.makeText(getApplicationContext(), "Your cart is empty",1000).show();
				}else{
				
				if(s_date.equals("")){
					Toast.makeText(getApplicationContext(), "Please enter date",1000).show();
				}else if(s_time.equals("")){
					Toast.makeText(getApplicationContext(),"Please enter time",1000).show();
				} else{			 
					// This spinner is dismissed by the worker thread once startActivity has been
					// called.
					_oProgressDialog_chiefcomplaint.show();							
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							Intent pay_intent = new Intent(HomeCareBookingActivity.this, PaymentGatewayHomeBookingActivity.class);
							// The total travels as text, for example "350.0". pkgList goes through
							// the Serializable overload because ArrayList is not Parcelable, so
							// its HomePkg entries are serialized along with it.
							pay_intent.putExtra("Price", String.valueOf(total));
							pay_intent.putExtra("Pref_Time", s_time);
							pay_intent.putExtra("Pref_Date", s_date);
							pay_intent.putExtra("Description", s_description);
							pay_intent.putExtra("Items", pkgList);
							startActivity(pay_intent);
							_oProgressDialog_chiefcomplaint.dismiss();								
						}
					}).start();
				}
			}
			
		}});
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports the start of this activity's visible period to analytics, paired with
		// reportActivityStop in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
}
