/*
 * Fetches the home-care services for the stored base provider from the web service and lists them.
 * Each service's name, description and price appears as a row, and tapping a row adds it to the
 * cart through Utils.addToCart. onCreate shows a progress dialog and posts loadDetails to the
 * main-thread handler 100 ms later. loadDetails then makes a blocking request, which StrictMode is
 * relaxed to allow. The response attributes are read into parallel lists, combined into
 * HomeService objects and handed to the inner adapter. The footer opens HomeCareBookingActivity.
 * The Back key and Up both lead to MainAppActivity, and Google Analytics records the screen view
 * and activity start and stop.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.alteto.blueline.objects.DoctorProfile;
import com.alteto.blueline.objects.HomePkg;
import com.alteto.blueline.objects.HomeService;
import com.alteto.blueline.objects.HospitalProfile;
import com.alteto.blueline.objects.JsonFeed;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.utils.ImageLoader;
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

public class HomeServicesActivity  extends Activity
{
	ListView pkg_list_view;
	String oPostURL;				//Soap
	ImageView process;
	ProgressDialog _oProgressDialog_chiefcomplaint,_oProgressDialog_mainActivity;
	String _osoap,_oDecodedtext; 
	ServiceCall asyncTask = new ServiceCall();
	String _oAuthenticationKey,_oHodoID;
	ImageView _btnHome;
	String decodedtext,hospital_id;
	DoctorProfile dr;
	HospitalProfile ParamDet;
	Display display;
	int popupHeight,popupWidth;
	View inflateProblem;
	Point _oPoint;
	Display _display;
	int _popupwndWidth,_popupwndHeight;
	RelativeLayout _oMenuProfile;
	RelativeLayout _oMenuAllergy,_oMenuNonAllergy,_oMenuEmergency;
	RelativeLayout _oMenuLogout,_oMenuappoi,_oMenuProblemsEdit;
	ImageView _oMenu;
	RelativeLayout profile_cover_relative_layout;
	ArrayList<String> _arryDept_lookup = new ArrayList<String>();
	ArrayList<String> _arryDept_lookupID = new ArrayList<String>();
	ArrayList<String> PPM_ID_PKArray = new ArrayList<String>();
	ArrayList<String> Is_EditableArray = new ArrayList<String>();
	ArrayList<String> CCD_NameArray = new ArrayList<String>();
	ArrayList<String> CCD_DateArray = new ArrayList<String>();
	ArrayList<String> CCD_DbDateArray = new ArrayList<String>();
	ArrayList<String> ProblemStatusArray = new ArrayList<String>();
	ArrayList<XmlLookup> EditProblemStatusArray = new ArrayList<XmlLookup>();
	ArrayList<String> StateIDArray = new ArrayList<String>();
	ArrayList<String> CCD_DateTextArray = new ArrayList<String>();
	int height,width;
	String strProblemID;
	ArrayList<JsonFeed> JsonFeedList = new ArrayList<JsonFeed>();
	ArrayList<XmlLookup> DeptArray = new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> MedicationUnitArray = new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> FrequencyArray = new ArrayList<XmlLookup>();
	
	/**
	 * These five parallel lists come from the response. Index i across all of them describes one
	 * Service element, and each list is replaced wholesale in loadDetails.
	 */
	ArrayList<String> HCSP_ID_PK = new ArrayList<String>();
	ArrayList<String> HCSP_Service_Name = new ArrayList<String>();
	ArrayList<String> HCSP_Description = new ArrayList<String>();
	ArrayList<String> HCSP_Price = new ArrayList<String>();
	ArrayList<String> HCSP_Provider_FK = new ArrayList<String>();
	
	ArrayAdapter_list_HomeService ad;
	/**
	 * The backing list for the adapter. loadDetails appends to it and never clears it.
	 */
	ArrayList<HomeService> serviceList = new ArrayList<HomeService>();
	ArrayList<String> HUAD_Longitude = new ArrayList<String>();
	ArrayList<String> HUAD_Latitude = new ArrayList<String>();
	double latitude,longitude;
	private GoogleMap googleMap;
		int Height;
	private ImageLoader imgLoader;
	Intent _oIntent;
	LinearLayout oDataLayout;
	InputMethodManager inputMethod;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.home_service_page);
	    process = (ImageView) findViewById(R.id.process);
	    process.setVisibility(View.VISIBLE);
	    imgLoader= new ImageLoader(this);
	    // The "ID" string and the serialized "Param" HospitalProfile are read from the launching
	    // intent.
	    hospital_id = getIntent().getStringExtra("ID");
		ParamDet = (HospitalProfile) getIntent().getSerializableExtra("Param");
	    
	     // Get tracker.
	    Tracker t = ((MyHoDoApp) getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
	    t.setScreenName(HomeServicesActivity.class.getName());
	    t.send(new HitBuilders.AppViewBuilder().build());
	    
	    inputMethod = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    
	    ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setTitle("Home Services");
	    Utils.setIcon(actionBar,this);
	    
	    // permitAll lifts StrictMode checks on this thread, which lets the blocking network call
	    // in loadDetails run on the main thread without a penalty.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        // This dialog stays up from here until loadDetails dismisses it after the list is built or
        // in its catch block.
        _oProgressDialog_chiefcomplaint = new ProgressDialog(this);
	    _oProgressDialog_chiefcomplaint.setMessage(getString(R.string.loading_msg));
	    _oProgressDialog_chiefcomplaint.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    _oProgressDialog_chiefcomplaint.onBackPressed();
	    _oProgressDialog_chiefcomplaint.show();
	    
	    // The short delay lets onCreate return first, so the layout and dialog can be drawn before
	    // loadDetails blocks the main thread.
	    final Handler handler = new Handler(); 
	    handler.postDelayed(new Runnable()
	    { 
	         @Override 
	         public void run() { 
	         //Do something after 100ms                 
	            loadDetails();
	         }
	    }, 100);
	}
	

	/**
	 * Builds the request from stored credentials, sends it synchronously, fills serviceList and
	 * binds the adapter, then wires the checkout footer. It must run on the main thread because it
	 * touches views directly.
	 */
	public void loadDetails()
	{
		process.setVisibility(View.GONE);
		pkg_list_view = (ListView) findViewById(R.id.package_list);
		_oAuthenticationKey = Utils.getSharedPeference(this,"AuthenticationKey");
		_oHodoID = Utils.getSharedPeference(HomeServicesActivity.this, "HODO_ID");
		String Base_Provider = Utils.getSharedPeference(this,"Base_Provider");
		
		String _oSoap= "<?xml version=\"1.0\"?>";
		// The authentication key and provider ID are read from shared preferences and placed in
		// single-quoted attributes without escaping.
		_oSoap = _oSoap+"<Request  RequestID=\"10015\" AuthenticationKey='"+_oAuthenticationKey+"'>";
		_oSoap = _oSoap+"<Params>";
		_oSoap = _oSoap+"<Provider ID='"+Base_Provider+"'  />";
		_oSoap = _oSoap+"</Params>";
		_oSoap = _oSoap+"</Request>";
		
		if(_oSoap!="")
		{
			try
			{
				String _oPostURL = "https://api.example/webservices/index.php/emr/execute/";
				// The call returns only when the response arrives, and the main thread waits the
				// whole time.
				_oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);

				System.out.println("service home _oDecodedtext:"+_oDecodedtext);
			
				if(_oDecodedtext!=null)
				{
					
					// Each call collects one attribute from every Service element in the response,
					// in document order.
					HCSP_ID_PK = Utils.getText(_oDecodedtext, "Service", "HCSP_ID_PK");
					HCSP_Service_Name = Utils.getText(_oDecodedtext, "Service", "HCSP_Service_Name");
					HCSP_Description = Utils.getText(_oDecodedtext, "Service", "HCSP_Description");
					HCSP_Price = Utils.getText(_oDecodedtext, "Service", "HCSP_Price");
					HCSP_Provider_FK = Utils.getText(_oDecodedtext, "Service", "HCSP_Provider_FK");

					
					System.out.println("cds 4 :"+HCSP_Description.size());
					// The loop length comes from HCSP_ID_PK. For example, three Service elements
					// give indexes 0 to 2 and three HomeService objects. If any other list is
					// shorter, get throws and the catch below handles it.
					for (int index = 0; index < HCSP_ID_PK.size(); index++)
					{
						HomeService value = new HomeService();
						System.out.println("cds 5a :"+index);
						value.setHCSP_ID_PK(HCSP_ID_PK.get(index));
						System.out.println("cds 5b :"+index);
						value.setHCSP_Service_Name(HCSP_Service_Name.get(index));
						System.out.println("cds 5c :"+index);
						value.setHCSP_Description(HCSP_Description.get(index));
						System.out.println("cds 5d :"+index);
						value.setHCSP_Price(HCSP_Price.get(index));
						System.out.println("cds 5e :"+index);
						value.setHCSP_Provider_FK(HCSP_Provider_FK.get(index));
						
						serviceList.add(value);
					}
					
					System.out.println("cds 6 :");
					ad = new ArrayAdapter_list_HomeService(this, serviceList);
					System.out.println("cds 6c :");
					// With zero services the ListView shows empty_list_item in place of rows.
					pkg_list_view.setEmptyView(findViewById(R.id.empty_list_item));
					System.out.println("cds 6a :");
					pkg_list_view.setAdapter(ad);
					System.out.println("cds 7 :");
					_oProgressDialog_chiefcomplaint.dismiss();
					System.out.println("cds 8 :");
				}
			}
			catch(Exception e)
			{
				System.out.println("selected error : "+e.getMessage());
				_oProgressDialog_chiefcomplaint.dismiss();
				Utils.Exception(HomeServicesActivity.this);
			}
		}
		
		// The checkout listener is set outside the try, so it is attached whether or not the
		// request succeeded.
		RelativeLayout checkout = (RelativeLayout) findViewById(R.id.footer);
		checkout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v1)
			{
				_oProgressDialog_mainActivity = new ProgressDialog(HomeServicesActivity.this);
				_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
				_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_oProgressDialog_mainActivity.setCancelable(false);
				// The dialog cannot be cancelled by the user, so the delayed dismiss below is the
				// only thing that closes it.
				_oProgressDialog_mainActivity.show();
				
				Intent i = new Intent(HomeServicesActivity.this,HomeCareBookingActivity.class);
				startActivity(i);
				
				final Handler handler = new Handler(); 
				// The dialog is closed 5000 ms after HomeCareBookingActivity is started, whatever
				// that activity is doing by then.
				handler.postDelayed(new Runnable()
				{ 
				     @Override 
				     public void run()
				     {  
				        _oProgressDialog_mainActivity.dismiss();
				     }
				}, 5000);
			}
		});
	}
	/**
	 * Parses data as an XML document and returns the attributeName value of every element named
	 * tagName, in document order. A missing attribute yields an empty string, per the DOM
	 * getAttribute contract. On a parse error the stack trace is printed and the list collected so
	 * far is returned, which is empty if parsing itself failed.
	 */
	public ArrayList<String> getData(String data, String tagName, String attributeName)
	{
		ArrayList<String> value = new ArrayList<String>();
		try
		{
  	    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
  	    // refuse DOCTYPE declarations so external entities are never resolved
  	    try
  	    {
  	    	// Parsers that do not recognise this feature throw here. The empty catch lets parsing
  	    	// continue without the feature.
  	    	dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
  	    }
  	    catch (Exception featureEx)
  	    {
  	    }
  	    dbFactory.setExpandEntityReferences(false);
  	    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
  	    InputSource is = new InputSource();
  	    is.setCharacterStream(new StringReader(data));
  	    Document doc = dBuilder.parse(is); 
  	    
  	    NodeList nodes = doc.getElementsByTagName(tagName);
  	    
  	    // nodes is not iterable, so we are using for loop
  	    int a=nodes.getLength();
  	    for (int i = 0; i < a; i++) 
  	    {
  	      Node node = nodes.item(i);
  	      
  	      // getElementsByTagName returns only Element nodes, so this cast always holds.
  	      Element e = (Element) node;
  	      String value1 = e.getAttribute(attributeName);
  	      value.add(value1);
  	     }
  	   }
  	   catch (Exception ex)
  	   {
  	    ex.printStackTrace();
  	   }
  	   return value;
  	 }
	/**
	 * Adapter that inflates one row per service, showing name, description and price, and turns a
	 * row tap into a cart entry.
	 */
	public class ArrayAdapter_list_HomeService extends BaseAdapter
	{
		String _oSoap,_oDecodedtext,_oPostURL,_oAuthenticationKey,_oHodoID;
		ProgressDialog _oProgressDialog_mainActivity;
		InputMethodManager inputMethod;
		Context context;
		HomeService det = null ;
		private ArrayList<HomeService> drList = new ArrayList<HomeService>();
		ArrayList<XmlLookup> MedicationUnitArray = new ArrayList<XmlLookup>();
		ArrayList<XmlLookup> FrequencyArray = new ArrayList<XmlLookup>();
		ServiceCall asyncTask = new ServiceCall();
		/**
		 * This is initialised when the adapter is constructed, so it depends on the application
		 * context being a MyHoDoApp.
		 */
		final MyHoDoApp aController = (MyHoDoApp) getApplicationContext();
		public ArrayAdapter_list_HomeService(HomeServicesActivity actvty, ArrayList<HomeService> drList) 
		{	
			this.context =actvty;
			this.drList = drList;
		}
		
		@Override
		public int getCount() 
		{
			return drList.size();
		}

		@Override
		public Object getItem(int index) 
		{
			return null;
		}

		@Override
		public long getItemId(int index)
		{
			return 0;
		}
		
		/**
		 * A fresh row is inflated on every call and convertView is ignored. The row's own
		 * HomeService is stored as its tag, because the shared det field is overwritten each time
		 * another row is built.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			final ProgressDialog _oProgressDialoglo = new ProgressDialog(context);
			_oProgressDialoglo.setMessage("Deleting..");
			_oProgressDialoglo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			final HomeService dr= drList.get(position);
			det = dr;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View list = inflater.inflate(R.layout.homecare_service_inflate, null);
				
				final TextView package_name = (TextView) list.findViewById(R.id.package_name);
				final TextView description = (TextView) list.findViewById(R.id.description);
				final TextView price = (TextView) list.findViewById(R.id.price);
				// The click handler below reads its item from this tag, so each row adds its own
				// service even after det has moved on.
				list.setTag(det);
				package_name.setText(det.getHCSP_Service_Name());
				description.setText(det.getHCSP_Description());
				price.setText(det.getHCSP_Price());
				
				try
				{
					aController.getProductsArraylistSize();
					
				}
				catch(Exception e)
				{
					
				}
				list.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// The item is rebuilt from the tapped view's tag, not from the enclosing
						// getView variables.
						HomeService det = (HomeService)v.getTag();
						
						// The cart item takes its title, description, price and reference number
						// from the service, with a fixed category string.
						HomePkg item = new HomePkg();
						
						item.setCategory("1");
						item.setDescription(det.getHCSP_Description());
						item.setPrice(det.getHCSP_Price());
						item.setTitle(det.getHCSP_Service_Name());
						item.setRefNo(det.getHCSP_ID_PK());
						
						// addToCart returns a message, which is shown to the user as a long toast.
						String msg = Utils.addToCart(item,HomeServicesActivity.this);
						Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_LONG).show();
						
					}
				});
			return list;
		}
	}
	
	/**
	 * After the default back handling finishes this activity, MainAppActivity is started
	 * explicitly, so Back always leads there instead of to whatever screen was below.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Intent intent = new Intent (this, MainAppActivity.class);			
		startActivity(intent);			
		finish();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
        switch (item.getItemId())
        {
	        case android.R.id.home:
	        	// This ID represents the Home or Up button. In the case of this
	            // activity, the Up button is shown. Use NavUtils to allow users
	            // to navigate up one level in the application structure.
	            Intent upIntent = new Intent(this, MainAppActivity.class);
	            // Both branches finish this activity, but only the recreate branch starts
	            // MainAppActivity.
	            if (NavUtils.shouldUpRecreateTask(this, upIntent))
	            {
	                // This activity is NOT part of this app's task, so create a new task
	                // when navigating up, with a synthesized back stack.
	                TaskStackBuilder.from(this)
	                        // Add all of this activity's parents to the back stack
	                        .addNextIntent(upIntent)
	                        // Navigate up to the closest parent
	                        .startActivities();
	                finish();
	            }
	            else
	            {
	                // This activity is part of this app's task, so simply
	                // navigate up to the logical parent activity.
	                finish();
	            }
	            // Returning true marks the Up press as handled, so the superclass never sees it.
	            return true;
            default:
            	return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	  protected void onStart() 
	  {
		// reportActivityStart here and reportActivityStop in onStop must stay paired so that
		// analytics tracks this activity's visible period.
		super.onStart();
		 // Need have the Google Anlytics
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	  }
	  
	@Override
	  protected void onStop() 
	  {
		super.onStop();
		// Need have the Google Anlytics
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	  }
	  
	@Override
	  protected void onResume() 
	  {
		super.onResume();
	  }
}
