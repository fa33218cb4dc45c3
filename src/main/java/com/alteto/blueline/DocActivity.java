/*
 * Shows, edits and uploads scanned images for one document record on a remote XML request service.
 * onCreate reads StateID and goUpload from the launching intent. With a StateID it loads the
 * document and its image URLs (request 418); otherwise it opens the multiple-pick screen. Picked
 * paths come back through onActivityResult with request code 200, are drawn by showMedia and sent
 * by uploadImage (request 420, first creating the document with request 419 while DD_ID_PK is 0).
 * onSaveButtonClick sends the edited fields (request 419), and flag decides what follows a
 * successful save. Worker threads and the UI thread share DD_ID_PK, StateID, PPM_ID_PK and Date.
 */
package com.alteto.blueline;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.alteto.blueline.objects.CC;
import com.alteto.blueline.objects.DrugAllergy;
import com.alteto.blueline.objects.Lookup;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.utils.DownloadImageTask;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The activity itself is the click listener only for edit_date, so a tap on the date field opens
 * the date picker dialog.
 */
public class DocActivity extends Activity implements OnClickListener {
	private static final String TAG = MainAppActivity.class.getSimpleName();
	AutoCompleteTextView textView;
	
	EditText since_days_text;
	AutoCompleteTextView reaction_name;
	ArrayList<String> imgUrlsArray = new ArrayList<String>();
	ArrayList<String> imgIDArray = new ArrayList<String>();

	/**
	 * Two taps on an uploaded thumbnail at most 250 ms apart count as a double tap: taps at 1000
	 * and 1200 ms give 200, which asks to delete; taps at 1000 and 1300 ms give 300, which does
	 * not.
	 */
	private static final long DOUBLE_PRESS_INTERVAL = 250;
	private ViewGroup mSelectedImagesContainer;
	private ViewGroup mSelectedImagesNone;
	String[] arrayID;
	private Context mContext;

	String _oFirstName, _oAuthenticationKey, _oImage, _oDecodedtext,
			_oHodoID, _oPostURL;

	ArrayList<String> localSelectedImages = new ArrayList<String>();
	ArrayList<String> localSelectedImagesID = new ArrayList<String>();
	ImageLoader imageLoader;
	String AuthenticationKey, Card_Number, encodedimg,scomment,sStatus,sseverity,sdiagnosedby;
	 Spinner severity_spinner,since_days_spinner;
	/**
	 * Becomes 1 after a successful save; Up navigation then stores a CC entry and restarts the
	 * main screen instead of just finishing.
	 */
	int save_action=0;
	ServiceCall asyncTask = new ServiceCall();
	ArrayList<DrugAllergy> DrugAllergyList = new ArrayList<DrugAllergy>();

	Spinner allergy_name_spinner;
	List<Lookup> allerygyist;
	int sel_allergy_fk, sel_reaction_fk, sel_severity_fk, since_days;
	String sel_allergy_text, sel_reaction_text;

	ArrayList<XmlLookup> ReactionNameArray = new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> AllergyNameArray = new ArrayList<XmlLookup>();

	 Button btnGalleryPickMul;
	 int image_id_i = 0;
	 private long lastPressTime;
	private boolean mHasDoubleClicked = false;
	/**
	 * The multiple-pick screen is started with request code 200, not with these codes.
	 */
	private static final int INTENT_REQUEST_GET_IMAGES = 13;
	private static final int INTENT_REQUEST_GET_N_IMAGES = 14;
	 GalleryAdapter adapter;
	 Handler handler;
	 String AppropDateBox = "1";
	GridView gridGallery;
	ViewSwitcher switcher;
	TextView doc_date, doc_desc, doc_title, text_caption;
	/**
	 * Date is the value sent as DD_Date. It is set from the loaded DD_Date, by the date picker or
	 * by uploadImage's auto-created document; Save fails validation until one of those has run.
	 */
	String Severity, Date,sPolicyNo,sName,sContactNo;
	 int PPM_ID_PK;
	EditText edit_description,edit_title,edit_date;
	ProgressDialog _oProgressDialog_mainActivity ;
	/**
	 * DD_ID_PK 0 means no document id is known yet; uploadImage then creates one before sending
	 * images. StateID starts from the intent and may be replaced by the create reply.
	 */
	int DD_ID_PK = 0, StateID;
	/**
	 * mMedia is a set, so a URI picked twice is drawn once, while All_uris keeps every occurrence
	 * in order.
	 */
	HashSet<Uri> mMedia = new HashSet<Uri>();
	HashSet<Uri> mMediaID = new HashSet<Uri>();
	ArrayList<Uri> All_uris = new ArrayList<Uri>();
	/**
	 * "1" opens the picker at start even when a StateID is given.
	 */
	String goUpload="0";
	/**
	 * 0 means a new record, so a save returns to the main screen; 1 means a StateID with no loaded
	 * images, so a save reveals the image area and opens the picker; 2 means images were loaded,
	 * so a save flips the switcher back.
	 */
	int flag=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doc);
		text_caption = (TextView) findViewById(R.id.text_caption);
		mContext = DocActivity.this;
		// 0 when the extra is absent, which skips the load request below.
		StateID = getIntent().getIntExtra("StateID", 0);
		switcher = (ViewSwitcher) findViewById(R.id.doc_switcher);
		
		goUpload = getIntent().getStringExtra("goUpload");
		if(goUpload==null)
			goUpload="0";
		TextView get_n_images = (TextView) findViewById(R.id.get_n_images);
		doc_title = (TextView) findViewById(R.id.doc_title);
		doc_desc = (TextView) findViewById(R.id.doc_desc);
		doc_date = (TextView) findViewById(R.id.doc_date);
		edit_description = (EditText) findViewById(R.id.edit_description);
		edit_date = (EditText) findViewById(R.id.edit_date);
		edit_title = (EditText) findViewById(R.id.edit_title);
		// An existing state not sent for upload starts with its image area hidden and waits for a
		// save before picking.
		if(StateID != 0 && !goUpload.equals("1"))
		{
			TextView book_appoint = ((TextView) findViewById(R.id.book_appoint));
			book_appoint.setText("Save and Upload");

			flag=1;
			LinearLayout image_area = (LinearLayout) findViewById(R.id.image_area);
			// INVISIBLE keeps the area's space in the layout; the flag 1 save path makes it
			// visible again.
			image_area.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Only this launch passes the "noback" extra; the get_n_images button starts the same
			// picker without it. Both results come back with request code 200.
			Intent i = new Intent("luminous.ACTION_MULTIPLE_PICK");
			  i.putExtra("noback","1");
			startActivityForResult(i, 200);
		}
		initImageLoader();
		handler = new Handler();
		mSelectedImagesContainer = (ViewGroup) findViewById(R.id.selected_photos_container);

		get_n_images.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String action = "luminous.ACTION_MULTIPLE_PICK";
				Intent i = new Intent(action);
				startActivityForResult(i,  200);
			}
		});

		ImageButton editbutton = (ImageButton) findViewById(R.id.editbutton);
		editbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switcher.showNext();
			}
		});
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Scan and Upload");

		Utils.setIcon(actionBar, this);
		// The date picker opens on the day captured here, since onCreateDialog reads these fields.
		cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		edit_date.setOnClickListener(this);

		_oAuthenticationKey = Utils.getSharedPeference(DocActivity.this,
				"AuthenticationKey");
		_oHodoID = Utils.getSharedPeference(DocActivity.this, "HODO_ID");
		String _oSoap = "<?xml version=\"1.0\"?>";
		_oSoap = _oSoap + "<Request  RequestID=\"418\" AuthenticationKey='"
				+ _oAuthenticationKey + "'>";
		_oSoap = _oSoap + "<Params>";
		_oSoap = _oSoap + "<Document Card_number =" + "'" + _oHodoID
				+ "' StateID='" + StateID + "' />";

		_oSoap = _oSoap + "</Params>";
		_oSoap = _oSoap + "</Request>";
		// The load runs only for an existing state; with StateID 0 the screen stays empty until
		// images are picked.
		if (_oSoap != "" && StateID != 0) {
			try {
				_oPostURL = "https://service.example/webservices/index.php/emr/execute/";
				// The reply text is parsed with Utils.xmlParse for the DocDetails fields and with
				// getData for the Image list.
				_oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);

				String DD_Title = Utils.xmlParse(_oDecodedtext, "DocDetails",
						"DD_Title");
				String sDD_ID_PK = Utils.xmlParse(_oDecodedtext, "DocDetails",
						"DD_ID_PK");
				String DD_Description = Utils.xmlParse(_oDecodedtext,
						"DocDetails", "DD_Description");
				String DD_Date = Utils.xmlParse(_oDecodedtext, "DocDetails",
						"DD_Date");
				// imgUrlsArray and imgIDArray match by position, one entry per Image element.
				imgUrlsArray = getData(_oDecodedtext, "Image", "Url");
				imgIDArray = getData(_oDecodedtext, "Image", "ID");

				doc_title.setText(DD_Title);
				doc_desc.setText(DD_Description);
				doc_date.setText(DD_Date);
				edit_title.setText(DD_Title);
				edit_date.setText(DD_Date);
				// Seeding Date from the loaded record lets Save pass its date check without the
				// picker.
				Date = DD_Date;
				edit_description.setText(DD_Description);
				
				// Loaded images switch to flag 2, so a later save just flips back to the display
				// view.
				if(imgUrlsArray.size()>0)
				{
					LinearLayout image_area = (LinearLayout) findViewById(R.id.image_area);
					image_area.setVisibility(View.VISIBLE);
					flag=2;
					TextView book_appoint = ((TextView) findViewById(R.id.book_appoint));
					book_appoint.setText("Save");
				}
				// A missing document id returns here, before the switcher flips and before any
				// image is drawn.
				if (sDD_ID_PK == null)
					sDD_ID_PK = "";
				if (sDD_ID_PK.equals("")) {
					return;
				} else {
					switcher.showNext();
					// A non-numeric id throws here and ends in the catch below, which shows the
					// generic exception message and skips the image list.
					DD_ID_PK = Integer.parseInt(sDD_ID_PK);
				}
			} catch (Exception e1) {
				Context con = getApplicationContext();
				Utils.Exception(con);

				return;
			}
			try {
				// Each loaded URL goes into both mMedia and All_uris as a Uri; showMedia then
				// draws the remote ones through DownloadImageTask.
				String[] array = imgUrlsArray.toArray(new String[imgUrlsArray
						.size()]);

				Uri[] uris = new Uri[array.length];
				for (int i = 0; i < array.length; i++) {
					uris[i] = Uri.parse(array[i]);
				}
				if (uris != null) {

					for (final Uri uri : uris) {

						Log.i(TAG, " uri: " + uri);
						mMedia.add(uri);
						All_uris.add(uri);
					}
					showMedia();
				}
			} catch (Exception e1) {
			}
		}
	}

	private Calendar cal;
	private int day;
	private int month;
	private int year;

	/**
	 * Flips the switcher to its next child, the same as the edit button.
	 */
	public void TextViewClicked() {
		switcher.showNext();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled results leave the current images and fields unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == INTENT_REQUEST_GET_IMAGES || requestCode == INTENT_REQUEST_GET_N_IMAGES) {
				Parcelable[] parcelableUris = null;
				
				if (parcelableUris == null) {
					return;
				}
				//Handle multiple images
				{
					Uri[] uris = new Uri[parcelableUris.length];
					System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);

					if (uris != null) {
						for (Uri uri : uris) {
							Log.i(TAG, " uri: " + uri);
							mMedia.add(uri);
						}
						showMedia();
						uploadImage(uris);
					}

				}
			}

			System.out.println("resultCode:" + resultCode + ",requestCode:" + requestCode );
			// The picker returns the chosen file paths as the "all_path" string array.
			if (requestCode == 200 && resultCode == RESULT_OK) {
				String[] all_path = intent
						.getStringArrayExtra("all_path");

				System.out.println("all_path:" + all_path);

				ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();

				// Cleared first so only this pick's paths are uploaded; earlier picks stay in
				// mMedia and stay on screen.
				localSelectedImages.clear();
				for (String string : all_path) {
					CustomGallery item = new CustomGallery();
					item.sdcardPath = string;
					localSelectedImages.add(string);
					dataT.add(item);
				}
				// uris holds this result's paths, and they go to uploadImage.
				Uri[] uris = new Uri[localSelectedImages.size()];
				for(int i=0;i<localSelectedImages.size();i++)
				{
					uris[i] = Uri.parse(localSelectedImages.get(i));
				}
				if (uris != null) {
					for (Uri uri : uris) {
						Log.i(TAG, " uri: " + uri);
						All_uris.add(uri);
						mMedia.add(uri);
					}
					showMedia();
				}
				// An empty pick keeps the current caption, though the footer is still disabled
				// below.
				if(localSelectedImages.size()>0)
					text_caption.setText("Uploading...");
				RelativeLayout footer1 = (RelativeLayout) findViewById(R.id.footer1);
				// The footer stays disabled until the delayed task in uploadImage enables it again
				// four seconds later.
				footer1.setEnabled(false);
				
				uploadImage(uris);

			} 
		}
	}

	/**
	 * Sets up the shared ImageLoader instance with disc caching, RGB_565 bitmaps (2 bytes per
	 * pixel instead of 4) and a weak-reference memory cache.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache());

		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * Rebuilds the whole strip from mMedia on every call, so images already shown are inflated
	 * again; HashSet order, not pick order, decides their order. Remote URIs get a download task,
	 * an id tag and a double-tap listener; local ones are set directly.
	 */
	private void showMedia() {
		System.out.println("sdcard  showMedia:");

		mSelectedImagesContainer.removeAllViews();
		Iterator<Uri> iterator = mMedia.iterator();
		// Counts remote images only; each holder's view id is the number of remote images drawn
		// before it.
		image_id_i = 0;
		while (iterator.hasNext()) {
			Uri uri = iterator.next();
			Log.i(TAG, " uri: " + uri);
			if (mMedia.size() >= 1) {
				mSelectedImagesContainer.setVisibility(View.VISIBLE);

			}
			View imageHolder = LayoutInflater.from(DocActivity.this).inflate(
					R.layout.media_layout, null);
			imageHolder.setId(image_id_i);
			ImageView thumbnail = (ImageView) imageHolder
					.findViewById(R.id.media_image);

			if (uri.toString().contains("https://")
					|| uri.toString().contains("http://")) {

				new DownloadImageTask(thumbnail).execute(uri.toString());
				// The image id is the text after "?id=" (4 characters skipped), so ".../img?id=57"
				// gives "57"; this tag becomes DID_ID_PK in the delete request.
				String image_id = uri.toString().substring(
						uri.toString().indexOf("?id=") + 4);

				thumbnail.setTag(image_id);
				
				thumbnail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						long pressTime = System.currentTimeMillis();
						// lastPressTime is a single field, so the interval is measured from the
						// last tap on any thumbnail.
						if (pressTime - lastPressTime <= DOUBLE_PRESS_INTERVAL) {
							mHasDoubleClicked = true;
							// Double click on an uploaded image asks to delete it
							String imgid = (String) v.getTag();
							alertMessage(imgid);

						} else { // If the DOUBLE_PRESS_INTERVAL is over

							mHasDoubleClicked = false;

						}
						lastPressTime = pressTime;
					}
				});
				image_id_i++;
			} else {

				System.out.println("sdcard uri:" + uri);
				if (!uri.toString().contains("content://")) {
					uri = Uri.fromFile(new File(uri.toString()));
				}
				Log.i(TAG, " uri nnnew: " + uri);
				thumbnail.setImageURI(uri);

				File imgFile = new File(uri.toString());
				imgFile.exists();

			}

			mSelectedImagesContainer.addView(imageHolder);

			// 300 by 200 dp are converted with the screen density, so at density 2.0 the thumbnail
			// is 600 by 400 pixels.
			int wdpx = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 300, getResources()
							.getDisplayMetrics());
			int htpx = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 200, getResources()
							.getDisplayMetrics());
			thumbnail.setLayoutParams(new FrameLayout.LayoutParams(wdpx, htpx));
		}

	}

	public void onCancelButtonClick(View v) {
		finish();
	}

	/**
	 * Needs a non-empty title and a set Date, then sends request 419 on a worker thread behind a
	 * non-cancelable progress dialog. Title and description go through escapeXml; the ids and Date
	 * are inserted as they are.
	 */
	public void onSaveButtonClick(View v) {
		try {
			AuthenticationKey = Utils.getSharedPeference(DocActivity.this,
					"AuthenticationKey");
			Card_Number = Utils.getSharedPeference(DocActivity.this, "HODO_ID");
			if (edit_title.getText().toString().equals("")) {
				Toast.makeText(DocActivity.this,
						getString(R.string.validation_title),
						Toast.LENGTH_SHORT).show();
			} else if (Date == null || Date.equals("")) {
				Toast.makeText(DocActivity.this,
						getString(R.string.validation_date),
						Toast.LENGTH_SHORT).show();
			}  else {
				_oProgressDialog_mainActivity = new ProgressDialog(
						DocActivity.this);
				_oProgressDialog_mainActivity
						.setMessage(getString(R.string.loading_msg));
				_oProgressDialog_mainActivity
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_oProgressDialog_mainActivity.setCancelable(false);
				_oProgressDialog_mainActivity.show();
				new Thread(new Runnable() {
					public void run() {
						try {
							String _Soap = "<?xml version=\"1.0\"?>";
							_Soap = _Soap + "<Request  RequestID=\"419\" AuthenticationKey='"
									+ AuthenticationKey + "'>";
							_Soap = _Soap + "<Params>";
							// While DD_ID_PK is 0 this is the same request uploadImage uses to
							// create a document, and the TransactionID in the reply becomes the
							// id.
							_Soap = _Soap + "<SaveDocs DD_ID_PK = '" + DD_ID_PK + "' CardNumber = '" + Card_Number + "' " +
									"DD_Title = '"+escapeXml(edit_title.getText().toString())+"' DD_Description = '"+escapeXml(edit_description.getText().toString())+"' " +
									"DD_Date = '"+Date+"' DD_StateID_FK = '"+StateID+"' DD_Active = '10' " + "/>";
							_Soap = _Soap + "</Params>";
							_Soap = _Soap + "</Request>";
							String decodedtext = asyncTask.doInBackground(
									_Soap, "https://service.example/webservices/index.php/emr/execute/");
							Utils.xmlParse(decodedtext,
									"Response", "Message");
							String FunctionStatus = Utils.xmlParse(decodedtext,
									"Response", "FunctionStatus");
							String TransactionID = Utils.xmlParse(decodedtext,
									"Response", "TransactionID");
							String sStateID = Utils.xmlParse(decodedtext,
									"Response", "StateID");
							String sPPM_ID_PK = Utils.xmlParse(decodedtext,
									"Response", "PPM_ID_PK");

							// A reply without FunctionStatus throws here and ends in the catch
							// below.
							if (FunctionStatus.equals("1")) {
								save_action=1;
								// Only numeric values replace the stored ids, so an empty
								// TransactionID keeps the old DD_ID_PK.
								if (Utils.isNumeric(TransactionID))
									DD_ID_PK = Integer.parseInt(TransactionID);
								if (Utils.isNumeric(sPPM_ID_PK))
									PPM_ID_PK = Integer.parseInt(sPPM_ID_PK);
								// This CC entry is stored through Utils.insertCC only on the flag
								// 0 path, just before the main screen restarts.
								final CC value = new CC();

								value.setCCD_Name(edit_title.getText().toString());
								value.setCCD_Date(Date);
								value.setCCD_DateText(Date);
								value.setPPM_ID_PK(PPM_ID_PK);
								// StateID here comes from the reply; a non-numeric value throws
								// and ends in the catch below.
								value.setStateID(Integer.parseInt(sStateID));
								Date date = new Date();
								Calendar calendar = GregorianCalendar
										.getInstance();
								calendar.setTime(date);
								calendar.get(Calendar.HOUR_OF_DAY);
								calendar.get(Calendar.HOUR);
								calendar.get(Calendar.MONTH);
								String val = "";
								// Date plus the current hour and minute, seconds "00" and the zone
								// from Utils.getTimeZone; the numbers are not zero-padded, so
								// 09:05 comes out as "9:5".
								val = Date + " " +calendar.get(Calendar.HOUR_OF_DAY)
										+ ":" + calendar.get(Calendar.MINUTE)
										+  ":"+"00" + " " + Utils.getTimeZone();
								value.setCCD_DbDate(val);
								value.setProblemStatus("1");
								try {
									value.setIs_Editable(1);
								} catch (Exception e1) {
									value.setIs_Editable(0);
								}
								// View updates and toasts must run on the UI thread, not on this
								// worker thread.
								runOnUiThread(new Runnable() {
									public void run() {
										doc_title.setText(edit_title.getText().toString());
										doc_date.setText(edit_date.getText().toString());
										doc_desc.setText(edit_description.getText().toString());
										Toast.makeText(DocActivity.this,
												"Saved successfully ",
												Toast.LENGTH_SHORT).show();
										if(flag==0)
										{
										Handler handler = new Handler();
										handler.postDelayed(
												new Runnable() {
													@Override
													public void run() {
														Intent i = new Intent(DocActivity.this,
																MainAppActivity.class);
														// NEW_TASK with CLEAR_TASK empties the task, so the
														// main screen becomes its only activity.
														i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
														Utils.insertCC(value, DocActivity.this);
														startActivity(i);
														finish();
													}
												}, 2000);
												}
										else if(flag==1)
										{
											LinearLayout image_area = (LinearLayout) findViewById(R.id.image_area);
											image_area.setVisibility(View.VISIBLE);
											
											Intent i = new Intent("luminous.ACTION_MULTIPLE_PICK");
											startActivityForResult(i, 200);
										}
										else
										{
											switcher.showNext();
										}
									}
									});
									
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(DocActivity.this,
												"Transaction failed ",
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (Exception e1) {
							System.out.println("save doc activity exc:" + e1);
							// Dismissed here, so the isShowing check below does not dismiss it a
							// second time.
							_oProgressDialog_mainActivity.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
									Context con = getApplicationContext();
									Utils.Exception(con);
								}
							});
						}
						// Reached on success, on a failed status and after an exception.
						if (_oProgressDialog_mainActivity.isShowing()) {
							_oProgressDialog_mainActivity.dismiss();
						}
					}
				}).start();
			}
		} catch (Exception e) {
			Toast.makeText(DocActivity.this,
					"Transaction failed " + e.getMessage(), Toast.LENGTH_SHORT)
					.show();

		}

	}
	/**
	 * JPEG at quality 70; the whole compressed image is held in memory.
	 */
	public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return stream.toByteArray();
	}

	/**
	 * For every local path, the file is compressed, Base64-encoded and sent on its own thread.
	 * http and https URIs are skipped. While DD_ID_PK is 0, the first thread creates an "Untitled
	 * Document", and every thread uses the returned TransactionID as Doc_FK.
	 */
	public void uploadImage(Uri[] uris) {

		if (uris != null) {
			for (final Uri uri : uris) {
				if (!uri.toString().contains("https://")
						&& !uri.toString().contains("http://")) {

					Bitmap thumbnail = BitmapFactory.decodeFile(uri.toString());
					byte[] byteImage = getBytesFromBitmap(thumbnail);
					// Base64.DEFAULT breaks the output into lines of 76 characters, and those line
					// breaks go into the request as part of the image text.
					encodedimg = Base64.encodeToString(byteImage,
							Base64.DEFAULT);
					// each upload thread keeps its own copy of the encoded image
					final String imageData = encodedimg;
					// local file: encode with base64 and upload
					try {
						AuthenticationKey = Utils.getSharedPeference(
								DocActivity.this, "AuthenticationKey");
						Card_Number = Utils.getSharedPeference(DocActivity.this,
								"HODO_ID");

						// One thread per image; they start in path order but may finish in any
						// order.
						new Thread(new Runnable() {
							public void run() {
								try {
									// one thread at a time: the first creates the document, the
									// others then find its DD_ID_PK
									synchronized (DocActivity.this) {
									if(DD_ID_PK==0)
									{
										final String DD_Title = "Untitled Document";
										final String DD_Description = "Nil";
										
										Calendar cal = Calendar.getInstance();
										// The auto-created document is dated one day after today:
										// yyyy-MM-dd is sent as Date, and dd/MM/yyyy is shown in
										// the fields.
										cal.add(Calendar.DATE, 1);
										Date date = cal.getTime();
										SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
										Date = format1.format(date);

										SimpleDateFormat format11 = new SimpleDateFormat("dd/MM/yyyy");
										final String DD_Date = format11.format(date);
										runOnUiThread(new Runnable() {
											public void run() {
												doc_title.setText(DD_Title);
												doc_desc.setText(DD_Description);
												doc_date.setText(DD_Date);
												edit_title.setText(DD_Title);
												edit_date.setText(DD_Date);
												edit_description.setText(DD_Description);
											}
										});
										
										String s_Soap = "<?xml version=\"1.0\"?>";
										s_Soap = s_Soap + "<Request  RequestID=\"419\" AuthenticationKey='"
												+ AuthenticationKey + "'>";
										s_Soap = s_Soap + "<Params>";
										s_Soap = s_Soap + "<SaveDocs DD_ID_PK = '" + DD_ID_PK + "' CardNumber = '" + Card_Number + "' " +
												"DD_Title = '"+DD_Title+"' DD_Description = '"+DD_Description+"' " +
												"DD_Date = '"+Date+"' DD_StateID_FK = '"+StateID+"' DD_Active = '10' " + "/>";
										s_Soap = s_Soap + "</Params>";
										s_Soap = s_Soap + "</Request>";
										String decoded_text =asyncTask.doInBackground(
												s_Soap, "https://service.example/webservices/index.php/emr/execute/");
										Utils.xmlParse(decoded_text,
												"Response", "Message");
										String sFunctionStatus = Utils.xmlParse(decoded_text,
												"Response", "FunctionStatus");
										String sTransactionID = Utils.xmlParse(decoded_text,
												"Response", "TransactionID");
										String sStateID = Utils.xmlParse(decoded_text,
												"Response", "StateID");
										String sPPM_ID_PK = Utils.xmlParse(decoded_text,
												"Response", "PPM_ID_PK");
										// A failed create returns before the image is sent and
										// releases the lock; DD_ID_PK stays 0, so the next thread
										// tries to create the document again.
										if (sFunctionStatus.equals("1")) {
											if (Utils.isNumeric(sTransactionID))
												DD_ID_PK = Integer.parseInt(sTransactionID);
											if (Utils.isNumeric(sStateID))
												StateID = Integer.parseInt(sStateID);
											if (Utils.isNumeric(sPPM_ID_PK))
												PPM_ID_PK = Integer.parseInt(sPPM_ID_PK);
											
										} else {
											runOnUiThread(new Runnable() {
												public void run() {
													Toast.makeText(DocActivity.this,
															"Upload failed.. ",
															Toast.LENGTH_SHORT).show();
												}
											});
											return;
										}
									}
									}
									// Sent outside the lock, so several image uploads can be in
									// flight at the same time, all with the same Doc_FK.
									String _Soap = "<?xml version=\"1.0\"?>";
									String Ext = "jpg";
									_Soap = _Soap + "<Request  RequestID=\"420\" AuthenticationKey='"
											+ AuthenticationKey + "'>";
									_Soap = _Soap + "<Params>";
									// Base64 uses letters, digits, '+', '/', '=' and line breaks,
									// none of which ends a single-quoted attribute.
									_Soap = _Soap + "<DocImageData Doc_FK = '" + DD_ID_PK + "' " +
											"Image = '"+imageData+"' Ext = '"+Ext+"' " + "/>";
									_Soap = _Soap + "</Params>";
									_Soap = _Soap + "</Request>";
									System.out.println("upload _Soap deeeee: Doc_FK = " + DD_ID_PK);
									String decodedtext =asyncTask.doInBackground(
											_Soap, "https://service.example/webservices/index.php/emr/execute/");
									Utils.xmlParse(decodedtext,
											"Response", "Message");
									String FunctionStatus = Utils.xmlParse(decodedtext,
											"Response", "FunctionStatus");
									Utils.xmlParse(decodedtext,
											"Response", "TransactionID");
									// Only failures are reported; a successful upload shows
									// nothing.
									if (!FunctionStatus.equals("1")) {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(DocActivity.this,
														"Upload failed ",
														Toast.LENGTH_SHORT).show();
											}
										});
									}
								} catch (Exception e1) {
									runOnUiThread(new Runnable() {
										public void run() {
											Context con = getApplicationContext();
											Utils.Exception(con);
										}
									});
								}
							}
						}).start();
					} catch (Exception e) {
						Toast.makeText(
								DocActivity.this,
								"Transaction failed " + e.getMessage(),
								Toast.LENGTH_SHORT).show();

					}

				}
			}
		}
		
		// The caption and footer are reset four seconds after this call, whether or not the upload
		// threads have finished.
		Handler handler = new Handler();
		handler.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								text_caption.setText("Existing Images");
								RelativeLayout footer1 = (RelativeLayout) findViewById(R.id.footer1);
								footer1.setEnabled(true);
							}
							});
					}
				}, 4000);
		

	}
	/**
	 * Parses the XML text and returns the named attribute of every element with the tag, in
	 * document order. A missing attribute gives "" because getAttribute returns an empty string. A
	 * parse failure, including null data, prints the stack trace and returns an empty list.
	 */
	public ArrayList<String> getData(String data, String tagName,
			String attributeName) {
		ArrayList<String> value = new ArrayList<String>();
		try {

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = dBuilder.parse(is);

			NodeList nodes = doc.getElementsByTagName(tagName);

			int count = nodes.getLength();
			for (int i = 0; i < count; i++) {
				Node node = nodes.item(i);
				Element e = (Element) node;

				String value1 = e.getAttribute(attributeName);
				value.add(value1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	// Escapes text for use inside an XML attribute value.
	private static String escapeXml(String text) {
		if (text == null)
			return null;
		// "&" is replaced first so the entities added afterwards are not escaped again: "a<b"
		// becomes "a&lt;b", and a literal "&lt;" becomes "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	@Override
	public void onClick(View v) {

		// Id 0 goes to onCreateDialog the first time; the activity keeps that dialog and shows it
		// again on later taps.
		showDialog(0);

	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {

		// Starts on the day captured in onCreate, not on a date already loaded into edit_date.
		return new DatePickerDialog(this, datePickerListener, year, month, day);

	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// Called when the user sets a date.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Months are 0-based, hence the +1, and nothing is zero-padded: day 9 of month index 2
			// shows "9/3/" then the year, and Date ends with "-3-9".
			edit_date.setText(selectedDay + "/" + (selectedMonth + 1) + "/"
					+ selectedYear);
			Date = selectedYear + "-" + (selectedMonth + 1) + "-"
					+ selectedDay;

		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent upIntent = new Intent(this, MainAppActivity.class);
			// When this activity runs in another app's task, a fresh stack with the main screen is
			// built instead.
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				TaskStackBuilder.from(this).addNextIntent(upIntent)
						.startActivities();
				finish();
			} else {
			// After a successful save, Up stores a CC entry built from the current fields and the
			// StateID field, then restarts the main screen as the only activity.
			if(save_action==1){
											Intent i = new Intent(DocActivity.this,
													MainAppActivity.class);
											i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
											final CC ccvalue = new CC();
											ccvalue.setCCD_Name(edit_title.getText().toString());
											ccvalue.setCCD_Date(Date);
											ccvalue.setCCD_DateText(Date);
											ccvalue.setPPM_ID_PK(PPM_ID_PK);
											ccvalue.setStateID(StateID);
											Date date = new Date();
											Calendar calendar = GregorianCalendar
													.getInstance();
											calendar.setTime(date);
											calendar.get(Calendar.HOUR_OF_DAY);
											calendar.get(Calendar.HOUR);
											calendar.get(Calendar.MONTH);
											String val = "";
											val = Date + " " +calendar.get(Calendar.HOUR_OF_DAY)
													+ ":" + calendar.get(Calendar.MINUTE)
													+  ":"+"00" + " " + Utils.getTimeZone();
											ccvalue.setCCD_DbDate(val);
											ccvalue.setProblemStatus("1");
											try {
												ccvalue.setIs_Editable(1);
											} catch (Exception e1) {
												ccvalue.setIs_Editable(0);
											}
													Utils.insertCC(ccvalue, DocActivity.this);
													startActivity(i);
													finish();
											}
										else
										{
											finish();
										}
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Asks before deleting an uploaded image. Yes sends request 421 with the image id, reading the
	 * reply on the UI thread, and then restarts this activity.
	 */
	public void alertMessage(final String image_id_temp) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			// Kept per listener, so each dialog starts at 0.
			int delete = 0;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					String _Soap = "<?xml version='1.0'?><Request  RequestID='421' AuthenticationKey='"
							+ _oAuthenticationKey + "'>";
					_Soap = _Soap + "<Params>";
					_Soap = _Soap + "<DeleteDocsImg DID_ID_PK = '"
							+ image_id_temp + "'/>";
					_Soap = _Soap + "</Params>";

					_Soap = _Soap + "</Request>";
					System.out.println("delete img _Soap : DID_ID_PK = " + image_id_temp);
					String decodedtext = asyncTask.doInBackground(_Soap,
							"https://service.example/webservices/index.php/emr/execute/");
					Utils.xmlParse(decodedtext, "Response",
							"Message");
					Utils.xmlParse(decodedtext,
							"Response", "FunctionStatus");
					Utils.xmlParse(decodedtext,
							"Response", "TransactionID");
					delete = 1;
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					delete = 0;
					break;
				}

				if (delete == 1) { // Success
					// Restarting with the same intent keeps the StateID extra, so request 418
					// reloads the document with its remaining images.
					finish();
					startActivity(getIntent());
				}
			}

		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Delete this image?")
				.setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).show();
	}
}
