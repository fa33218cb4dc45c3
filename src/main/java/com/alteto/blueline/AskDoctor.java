/*
 * Shows a chat thread between the patient and one doctor. The thread is read from the web service
 * as XML and held in seven parallel string lists, one entry per comment, which the inner adapter
 * reads directly to build rows. load() fills the lists once, then a Handler runnable asks for
 * comments newer than Max_chat_Id and appends them, reposting itself 20 seconds after each run
 * until onDestroy removes it. Tapping send appends the comment to the lists at once and posts it
 * through an AsyncTask. A row is drawn as a plain text bubble, split into own and others' by user
 * id, or as an invoice card whose pay button opens the payment screen.
 */
package com.alteto.blueline;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alteto.blueline.objects.Invoice;
import com.alteto.blueline.utils.ImageLoader;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AskDoctor extends Activity {
	/**
	 * Authentication key and patient id, read from shared preferences in load() and inserted into
	 * every request this screen builds.
	 */
	String _oAuthenticationKey;
	String _oHodoID; 
	String _oSoap;
	String tread_id;
	/**
	 * HL_Profile_Img, HL_Name, User_ID, THC_Comment, THC_Details_Json, THC_AddedOn and THC_ID_PK
	 * are parallel: index i in each belongs to the same comment. Any add must touch all seven, or
	 * the adapter's get(position) calls fall out of step.
	 */
	ArrayList<String> HL_Profile_Img=new ArrayList<String>();
	/**
	 * The lists ending in 1 hold one poll response before its entries are appended to the main
	 * lists.
	 */
	ArrayList<String> HL_Profile_Img1;
	ArrayList<String> HL_Name=new ArrayList<String>();
	ArrayList<String> User_ID=new ArrayList<String>();
	ArrayList<String> THC_Comment=new ArrayList<String>();
	ArrayList<String> THC_Details_Json=new ArrayList<String>();
	ArrayList<String> THC_AddedOn=new ArrayList<String>();
	ArrayList<String> THC_ID_PK=new ArrayList<String>();
	ArrayList<String> User_ID1;
	/**
	 * Set to 1 while a poll request is running and back to 0 after it. A poll run that finds it at
	 * 1 skips the request but still reschedules.
	 */
	int alreadysent =0;
	ArrayList<String> HL_Name1;
	ArrayList<String> THC_AddedOn1;
	ArrayList<String> THC_Comment1;
	ArrayList<String> THC_Details_Json1;
	ArrayList<String> myStringArray1=new ArrayList<String>();
	ArrayList<String> THC_ID_PK1=new ArrayList<String>();
	/**
	 * THC_ID_PK of the last comment, in list order, whose author is not this patient. It is sent
	 * as MaxChatId so the service can return only later comments.
	 */
	String Max_chat_Id ;
	
	ImageView btn1;
	/**
	 * Shared by load() and LongOperation; its doInBackground is called directly and its return
	 * value is the response text.
	 */
	ServiceCall asyncTask = new ServiceCall();
	Handler mHandler;
	private Runnable updateData;
	EditText edit1;
	ListView list;
	ArrayList<String> optionlist;
	private CustomAdapter_Chat_new adapter; 
	private ImageLoader imgLoader ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_doctor);
		// Reports this screen to the app's analytics tracker.
		Tracker t = ((MyHoDoApp) this.getApplication()).getTracker(MyHoDoApp.TrackerName.APP_TRACKER);
        t.setScreenName(AskDoctor.class.getName());
        t.send(new HitBuilders.AppViewBuilder().build());
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Ask");
        Utils.setIcon(actionBar, AskDoctor.this);
		
        // The progress image stays visible until the end of load(), where the same view is hidden
        // again.
        ImageView process = (ImageView)findViewById(R.id.process);
        process.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
		
    	// load() runs 250 ms later on this thread's looper, not directly inside onCreate.
    	handler.postDelayed(new Runnable() {
    		@Override
			public void run() {
    			load();
			}
		}, 250);
	}
	
	/**
	 * Reads the thread and doctor from the intent, fetches the thread and binds the list, then
	 * starts polling and wires the send button. It ends by hiding the progress image.
	 */
	public void load(){
		// get intent data
		Intent intent = getIntent();	
        intent.getStringExtra("ID"); 
        tread_id = intent.getStringExtra("ThreadID");
        String DoctorName = intent.getStringExtra("DoctorName");
        String DocProfilePicUrl = intent.getStringExtra("DocProfilePic");
        ImageView dr_profile_img = (ImageView)findViewById(R.id.dr_profile_img);
        // One image loader for the doctor's header picture; the adapter builds its own loaders.
        imgLoader = new ImageLoader(getApplicationContext());	
        imgLoader.DisplayImage(DocProfilePicUrl, dr_profile_img);    
        
        TextView Doctor_Name = (TextView)findViewById(R.id.doctor_name); 
        Doctor_Name.setText(DoctorName);
        
        btn1 = (ImageView)findViewById(R.id.Button);
        edit1 = (EditText) findViewById(R.id.EditText);
        list = (ListView)findViewById(R.id.list);
        
        _oAuthenticationKey = Utils.getSharedPeference(getApplicationContext(), "AuthenticationKey");
        _oHodoID = Utils.getSharedPeference(getApplicationContext(), "HODO_ID");
        
        // ThreadID goes through TextUtils.htmlEncode, so quotes in it become entities inside the
        // single-quoted attribute. The key and patient id are inserted as read.
        _oSoap = "<?xml version=\"1.0\"?>";
		_oSoap += "<Request  RequestID=\"423\" AuthenticationKey='"+_oAuthenticationKey+"'>";
			_oSoap += "<Params>";
				_oSoap += "<AskTreadDetails PatientID = '"+_oHodoID+"' TreadID ='"+TextUtils.htmlEncode(String.valueOf(tread_id))+"' />";
			_oSoap += "</Params>";
		_oSoap += "</Request>";
				
		// Waits for the response here and takes the returned text; parsing starts only after it
		// arrives.
		String decodedtext = asyncTask.doInBackground(_oSoap, "https://service.example/webservices/index.php/emr/execute/");
		String FunctionStatus = "";			
		FunctionStatus = Utils.xmlParse(decodedtext, "Response", "FunctionStatus");
		// The lists are filled only when the service reports FunctionStatus 1. Otherwise they stay
		// empty, and the adapter shows no rows.
		if ("1".equals(FunctionStatus)) {			
			// Each getData call returns one value per AskTreadDetails element, in document order,
			// so all seven lists get the same length. An element without the attribute gives an
			// empty string.
			HL_Profile_Img = getData(decodedtext, "AskTreadDetails", "HL_Profile_Img");				
			HL_Name = getData(decodedtext, "AskTreadDetails", "HL_Name");	
			// The THC_User_FK attribute is the comment's author; the adapter and the poll compare
			// it with _oHodoID.
			User_ID = getData(decodedtext, "AskTreadDetails", "THC_User_FK");	
			THC_Comment = getData(decodedtext, "AskTreadDetails", "THC_Comment");	
			THC_Details_Json= getData(decodedtext, "AskTreadDetails", "THC_Details_Json");	
			THC_AddedOn= getData(decodedtext, "AskTreadDetails", "THC_AddedOn");	
			THC_ID_PK= getData(decodedtext, "AskTreadDetails", "THC_ID_PK");	
	   }			
		// The constructor's list arguments are not stored. The adapter reads the activity's fields
		// at each call, so appends made later by the poll or the send button show after
		// notifyDataSetChanged.
		adapter = new CustomAdapter_Chat_new(AskDoctor.this,THC_Comment,THC_Details_Json,HL_Profile_Img,HL_Name,THC_AddedOn,THC_ID_PK,User_ID);     
  		    list.setAdapter(adapter);
  		    //extract max comment id for polling
  		    for (int i=0;i<THC_ID_PK.size();i++)
  		    {
  		    	 // Keeps the last index written by someone else. Example: ids 10, 11, 12 with
  		    	 // authors doctor, me, me give Max_chat_Id "10". If every comment is the
  		    	 // patient's, Max_chat_Id keeps its earlier value.
  		    	 if (!User_ID.get(i).equals(_oHodoID))
  		    	 {
  		    		 Max_chat_Id = THC_ID_PK.get(i);
  		    	 }
  		    }
        
          // The poll: one request for newer comments, appended to the end of the lists, then a
          // repost of itself.
          updateData = new Runnable() {
            @Override
			public void run() {   
          		  if (alreadysent!=1)
          		  {
          			  alreadysent = 1;
          			  String _oSoap1 = "<?xml version=\"1.0\"?>";
          			  _oSoap1 += "<Request  RequestID=\"425\" AuthenticationKey='"+_oAuthenticationKey+"'>";
          			  _oSoap1 += "<Params>";
          			  // MaxChatId carries the current Max_chat_Id, so each poll asks only from the
          			  // last comment seen from another user.
          			  _oSoap1 += "<MoreComments PatientID='"+_oHodoID+"' TreadID='"+TextUtils.htmlEncode(String.valueOf(tread_id))+"' MaxChatId='"+Max_chat_Id+"' />";
          			  _oSoap1 += "</Params>";
          			  _oSoap1 += "</Request>";
          			  System.out.println("time : "+Utils.currentDate());
          			  try {
          				  System.out.println("more chat max id "+Max_chat_Id);
          				  ServiceCall asyncTaskNew = new ServiceCall();
          				  String decodedtext = asyncTaskNew.doInBackground(_oSoap1, "https://service.example/webservices/index.php/emr/execute/");
          				  System.out.println("more chat max id list count now "+list.getCount()+","+decodedtext);
          				  String FunctionStatus = Utils.xmlParse(decodedtext, "Response", "FunctionStatus");
          				  String MoreCommentsFlag = Utils.xmlParse(decodedtext, "Response", "MoreCommentsFlag");
          				  // Nothing is appended unless both FunctionStatus and MoreCommentsFlag
          				  // are "1".
          				  if (FunctionStatus.equals("1") && MoreCommentsFlag.equals("1")) {
          					  //this will add more records to end of ArrayList arry
          					  HL_Profile_Img1 = getData(decodedtext, "AskTreadDetails", "HL_Profile_Img");
          					  HL_Name1 = getData(decodedtext, "AskTreadDetails", "HL_Name");
          					  User_ID1 = getData(decodedtext, "AskTreadDetails", "THC_User_FK");
          					  THC_Comment1 = getData(decodedtext, "AskTreadDetails", "THC_Comment");
          					  THC_Details_Json1= getData(decodedtext, "AskTreadDetails", "THC_Details_Json");
          					  THC_AddedOn1= getData(decodedtext, "AskTreadDetails", "THC_AddedOn");
          					  THC_ID_PK1= getData(decodedtext, "AskTreadDetails", "THC_ID_PK");
          					  // The loop bound is the profile image list, which has the same
          					  // length as the other six since all come from the same elements.
          					  for(int i=0;i<HL_Profile_Img1.size();i++)
          					  {
          						  HL_Profile_Img.add(HL_Profile_Img1.get(i));
          						  HL_Name.add(HL_Name1.get(i));
          						  User_ID.add(User_ID1.get(i));
          						  THC_Comment.add(THC_Comment1.get(i));
          						  THC_Details_Json.add(THC_Details_Json1.get(i));
          						  THC_AddedOn.add(THC_AddedOn1.get(i));
          						  THC_ID_PK.add(THC_ID_PK1.get(i));
          					  }
          					  adapter.notifyDataSetChanged();
          					  System.out.println("more chat loaded "+list.getCount());
          					  //scroll to bottom
          					  list.setSelection(THC_Comment.size()-1);
          					  list.requestFocus();
          					  // Recomputed over the whole list, new rows included. Comments sent
          					  // from this screen carry this patient's id, so their null THC_ID_PK
          					  // is never picked.
          					  for (int i=0;i<THC_ID_PK.size();i++)
          					  {
          						  if (!User_ID.get(i).equals(_oHodoID))
          						  {
          							  Max_chat_Id = THC_ID_PK.get(i);
          						  }
          					  }
          				  }
          			  } catch (Exception e) {
          			  }
          			  // Any exception in the block is swallowed by the empty catch. A failed poll
          			  // leaves the lists as they were, and the guard is still reset here.
          			  alreadysent = 0;
          		  }
		          // Reposted whether or not the request ran or succeeded; onDestroy removes it.
		          mHandler.postDelayed(updateData, 20000);
            }
        };
          // Creates mHandler and schedules the first poll 20 seconds from now.
          useHandler();
        
        // Set default selection
        list.setSelection(list.getCount() - 1); 
        
        //on tap comment btn1
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	
            	 // Empty text is ignored. Otherwise the comment is added to all seven lists before
            	 // the request is sent, so it shows at once.
            	 String commentTemp = edit1.getText().toString();
            if(!edit1.getText().toString().equals(""))
            {
            	edit1.setText("");
            	THC_Comment.add(commentTemp);
            	THC_Details_Json.add("");
            	// Null picture and name are enough because this row's user id is the patient's,
            	// and the adapter draws own rows with "Me" and the stored profile picture.
            	HL_Profile_Img.add(null);
            	HL_Name.add(null);
            	
            	// get current date time with Calendar()
            	Calendar c = Calendar.getInstance();
            	System.out.println("Current time =&gt; " + c.getTime());

            	// Local time in the same yyyy-MM-dd HH:mm:ss text form the adapter passes to
            	// Utils.getTimeAgoFromDbDate.
            	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	String formattedDate = df.format(c.getTime());
            	THC_AddedOn.add(formattedDate);
            	// The server id is not known yet; the Max_chat_Id loops skip this row because its
            	// author is this patient.
            	THC_ID_PK.add(null);
            	User_ID.add(_oHodoID);
            	adapter.notifyDataSetChanged();
            	 list.setSelection(list.getCount() - 1); 
            	_oSoap = "<?xml version=\"1.0\"?>";
            	_oSoap += "<Request  RequestID=\"424\" AuthenticationKey='"+_oAuthenticationKey+"'>";
            	_oSoap += "<Params>";
            	// The comment text is HTML-encoded before going into the Comment attribute.
            	_oSoap += "<AskComment PatientID='"+_oHodoID+"' TreadID='"+TextUtils.htmlEncode(String.valueOf(tread_id))+"' Comment='"+TextUtils.htmlEncode(commentTemp)+"' />";
            	_oSoap += "</Params>";
            	_oSoap += "</Request>";
            	// Sent off this thread; LongOperation only reports a failure and does not change
            	// the lists.
            	new LongOperation().execute(_oSoap, "https://service.example/webservices/index.php/emr/execute/"); 
            }}
        });
	  	ImageView process = (ImageView)findViewById(R.id.process);
        process.setVisibility(View.GONE);
        
        
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	            // Both branches finish this screen. When Up must recreate the task, the main
	            // activity is started on a new back stack first.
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
	            	finish();
	            }
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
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

  @Override
  protected void onDestroy() {
    // the poll ends with the screen
    if (mHandler != null)
      mHandler.removeCallbacks(updateData);
    super.onDestroy();
  }
	
	
	/**
	 * Parses the whole string on each call and returns the named attribute of every element with
	 * the given tag. On a parse or other error the trace is printed and the values gathered so far
	 * are returned, an empty list if parsing failed.
	 */
	public static ArrayList<String> getData(String data, String tagName, String attributeName){
		ArrayList<String> value =new ArrayList<String>();
		try
		{
		
		     DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		     DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

		     InputSource is = new InputSource();
		     is.setCharacterStream(new StringReader(data));
		     Document doc = dBuilder.parse(is);  	    
		     
		     NodeList nodes = doc.getElementsByTagName(tagName);
		     
		     int nodeCount = nodes.getLength();
		     
		     for (int i = 0; i < nodeCount; i++) {
		    	 
		    	 Node node = nodes.item(i);
		    	 
		    	 // The cast holds because getElementsByTagName returns only elements.
		    	 Element e = (Element) node;
		    	 
		    	 String value1 =  e.getAttribute(attributeName);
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
	 * Posts one comment. params[0] is the request XML and params[1] the service URL; a response
	 * without FunctionStatus 1 shows a toast.
	 */
	private class LongOperation  extends AsyncTask<String, Void, String> {


		@Override
		protected void onPreExecute() {
			
		}

		/**
		 * Returns the service response, or "Executed" if the call throws.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {				
					System.out.println("by patient next "+params[1]);
					return asyncTask.doInBackground(params[0], params[1]) ;	
					
			} catch (Exception e) {
				// Clears this worker thread's interrupted flag after a failed call.
				Thread.interrupted();
			}		
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			// the comment is already shown; a send that failed says so
			if (!"1".equals(Utils.xmlParse(result, "Response", "FunctionStatus")))
				Toast.makeText(AskDoctor.this, "Transaction failed ", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		

	}
	
	
	
	/**
	 * The Handler binds to the calling thread's looper, so the poll runnable runs on that thread,
	 * first after 20 seconds.
	 */
	public void useHandler() {
		mHandler = new Handler();
			mHandler.postDelayed(updateData, 20000);
		
	}
	
	/**
	 * Runs one poll request given as params[0]. It applies the same append-and-recompute steps as
	 * the poll runnable and shows each new comment's text as a toast.
	 */
	private class LongOperationAddMoreComment  extends AsyncTask<String, Void, String> {


		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			try {	
					System.out.println("more chat max id "+Max_chat_Id);
					String decodedtext = asyncTask.doInBackground(params[0], "https://service.example/webservices/index.php/emr/execute/") ;
					System.out.println("more chat max id list count now "+list.getCount()+","+decodedtext);
					String FunctionStatus = Utils.xmlParse(decodedtext, "Response", "FunctionStatus");
					String MoreCommentsFlag = Utils.xmlParse(decodedtext, "Response", "MoreCommentsFlag");
					// As in the poll, entries are appended only when both flags are "1".
					if (FunctionStatus.equals("1") && MoreCommentsFlag.equals("1")) {
						//this will add more records to end of ArrayList arry	
						HL_Profile_Img1 = getData(decodedtext, "AskTreadDetails", "HL_Profile_Img");				
						HL_Name1 = getData(decodedtext, "AskTreadDetails", "HL_Name");	
						User_ID1 = getData(decodedtext, "AskTreadDetails", "THC_User_FK");	
						THC_Comment1 = getData(decodedtext, "AskTreadDetails", "THC_Comment");	
						THC_Details_Json1= getData(decodedtext, "AskTreadDetails", "THC_Details_Json");	
						THC_AddedOn1= getData(decodedtext, "AskTreadDetails", "THC_AddedOn");	
						THC_ID_PK1= getData(decodedtext, "AskTreadDetails", "THC_ID_PK");	
						for(int i=0;i<HL_Profile_Img1.size();i++)
						{
							HL_Profile_Img.add(HL_Profile_Img1.get(i));
							HL_Name.add(HL_Name1.get(i));
							User_ID.add(User_ID1.get(i));
							THC_Comment.add(THC_Comment1.get(i));
							THC_Details_Json.add(THC_Details_Json1.get(i));
							THC_AddedOn.add(THC_AddedOn1.get(i));
							THC_ID_PK.add(THC_ID_PK1.get(i));
							Toast.makeText(getApplicationContext(), THC_Comment1.get(i).toString(), Toast.LENGTH_SHORT).show() ;
						}
						adapter.notifyDataSetChanged();
						System.out.println("more chat loaded "+list.getCount());
						//scroll to bottom
						 list.setSelection(THC_Comment.size()-1);
						list.requestFocus();
						// Same rule as load(): the last id written by someone other than this
						// patient.
						for (int i=0;i<THC_ID_PK.size();i++)
			  		    {
			  		    	 if (!User_ID.get(i).equals(_oHodoID))
			  		    	 {
			  		    		 Max_chat_Id = THC_ID_PK.get(i);
			  		    	 }
			  		    }
			   }			
				
			} catch (Exception e) {
				Thread.interrupted();
			}			
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		

	}
	
	
	/**
	 * Reads the activity's parallel lists directly; a position is an index into all of them.
	 */
	public  class CustomAdapter_Chat_new extends BaseAdapter {

		private Context context;
		InputMethodManager inputMethod;
		private ImageLoader imgLoader ;
		ServiceCall asyncTask = new ServiceCall();
		
		public CustomAdapter_Chat_new(AskDoctor Adapter_Chat,ArrayList<String> chat_text,ArrayList<String> chat_text_json,ArrayList<String> profile_img,ArrayList<String> ask_name,ArrayList<String> ask_time,ArrayList<String> ask_id,ArrayList<String> user_id) {
					context=Adapter_Chat;
			
		}	


		

		
		@Override
		public int getCount() {
			// Row count follows THC_Comment alone, so the other six lists must be at least as
			// long.
			return THC_Comment == null ? 0 : THC_Comment.size();
		
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			// Each call inflates a fresh row and does not reuse convertView, and it builds a new
			// ImageLoader too.
			imgLoader = new ImageLoader(context);
			ProgressDialog _oProgressDialoglo = new ProgressDialog(context);
			_oProgressDialoglo.setMessage("Deleting..");
			_oProgressDialoglo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View list = new View(context);
			String _oHodoID = Utils.getSharedPeference(context, "HODO_ID");
			// Null, "false" and empty details all mean a plain text comment; anything else is
			// treated as invoice JSON. Example: "false" gives a text bubble, a JSON array gives an
			// invoice card.
			String json = THC_Details_Json.get(position);
			if (json==null)json="";
			if (json.equals("false"))json="";
			if (json.equals(""))
			{
			// Author id equal to the stored patient id picks the own-comment layout; any other id
			// gets the doctor layout.
			if((User_ID.get(position).equals(_oHodoID))){
	            //sent
				list = inflater.inflate(R.layout.ask_texts_self,null);	
				ImageView ask_img=(ImageView)list.findViewById(R.id.dr_ask_img);
				// Own rows take the picture stored in shared preferences, not the row's
				// HL_Profile_Img, which is null for comments sent from this screen.
				String MyPicPath = Utils.getSharedPeference(context, "HL_Profile_Img"); 
				imgLoader.DisplayImage(MyPicPath, ask_img);
				
				TextView chat_label=(TextView)list.findViewById(R.id.content);
				// Comment text is rendered as HTML, so markup from the service is displayed, not
				// shown literally.
				chat_label.setText(Html.fromHtml(THC_Comment.get(position)));
				TextView chat_name=(TextView)list.findViewById(R.id.name);
				chat_name.setText("Me");
				
				
				 
				 TextView chat_time=(TextView)list.findViewById(R.id.time);
				 chat_time.setText(Utils.getTimeAgoFromDbDate(THC_AddedOn.get(position),context));
				
			}else{
				
				list = inflater.inflate(R.layout.ask_texts,null);	
				
				ImageView ask_img=(ImageView) list.findViewById(R.id.dr_ask_img);
				imgLoader.DisplayImage(HL_Profile_Img.get(position), ask_img);
				
				TextView chat_label=(TextView)list.findViewById(R.id.content);	
				chat_label.setText(Html.fromHtml(THC_Comment.get(position)));
				
				
				TextView chat_name=(TextView)list.findViewById(R.id.name);
				chat_name.setText(HL_Name.get(position));
				
				//date converter from db date to time ago text
				 TextView chat_time=(TextView)list.findViewById(R.id.time);
				 chat_time.setText(Utils.getTimeAgoFromDbDate(THC_AddedOn.get(position),context));
				
			}
			}
			else{
				//invoice comment, shown with a pay button
				System.out.println("comment invoice  " + json);
				
				try {
	                // The details must be a JSON array; only its first object is used. mode,
	                // description and amount must be present to draw the card.
	                JSONArray arr = new JSONArray(json);
	                JSONObject obj = arr.getJSONObject(0);
	                Log.d("My App", obj.toString());
	                Log.d("My App", obj.getString("mode"));
	                 // If parsing fails before this line, the blank View created above is
	                 // returned; if it fails after, the partly filled invoice layout is returned.
	                 list = inflater.inflate(R.layout.ask_text_invoice,null);	
	 				
	 				ImageView ask_img=(ImageView) list.findViewById(R.id.dr_ask_img);
	 				imgLoader.DisplayImage(HL_Profile_Img.get(position), ask_img);
	 				
	 				TextView chat_label=(TextView)list.findViewById(R.id.content);
	 				Button button_pay=(Button)list.findViewById(R.id.button_pay);
	 				chat_label.setText(Html.fromHtml(obj.getString("description")+" Amount : "+obj.getString("amount")));
	 				button_pay.setText("Pay "+ obj.getString("amount"));
	 				// The JSON object rides on the button's tag so the click handler can read it
	 				// without the position.
	 				button_pay.setTag(obj);
	 			
					button_pay.setOnClickListener(new View.OnClickListener() {
					
	             		@Override
						public void onClick(View v) {
	                 	JSONObject obj = (JSONObject) v.getTag();
	                 	
	   
	                 	try {
	                 		// An amount of only spaces counts as empty and shows a toast instead
	                 		// of opening payment.
	                 		if (obj.getString("amount").trim().equals("")){
	    						//toast amount is empty
		                		Toast.makeText(AskDoctor.this, "Please enter amount", Toast.LENGTH_SHORT).show() ;
	    					}else{
	                 		System.out.println("PaymentGatewayRechargeActivity initiated...");  
	                 		Intent pay_intent = new Intent(AskDoctor.this, PaymentGatewayPayInvoiceActivity.class);
        					// Ten keys are copied into the Invoice; if any is missing, getString
        					// throws, the trace is printed and the payment screen is not started.
        					Invoice inv = new Invoice();
        					inv.setAmount(obj.getString("amount"));
        					inv.setDescription(obj.getString("description"));
        					inv.setDescription_temp(obj.getString("description_temp"));
        					inv.setMode(obj.getString("mode"));
        					inv.setCreated_by(obj.getString("created_by"));
        					inv.setAmount_description(obj.getString("amount_description"));
        					inv.setRedirect_url(obj.getString("redirect_url"));
        					inv.setTxn_for(obj.getString("txn_for"));
        					inv.setTs_hodo_id(obj.getString("ts_hodo_id"));
        					inv.setTs_id(obj.getString("ts_id"));
        					
        					pay_intent.putExtra("invoice", inv);
                 		startActivity(pay_intent);
		                }
					} catch (JSONException e) {
						e.printStackTrace();
					}     					
				}
				});
					
	 				 TextView chat_name=(TextView)list.findViewById(R.id.name);
	 	 				chat_name.setText(HL_Name.get(position));
	 	 				
	 	 				//date converter from db date to time ago text
	 				 TextView chat_time=(TextView)list.findViewById(R.id.time);
	 				 chat_time.setText(Utils.getTimeAgoFromDbDate(THC_AddedOn.get(position),context));
	 				
	            } catch (Throwable t) {
	                Log.e("My App", "Could not parse malformed JSON: \"" + json + "\"");
	            }
			}

			return list;
		}}
	
	
	
	
}
