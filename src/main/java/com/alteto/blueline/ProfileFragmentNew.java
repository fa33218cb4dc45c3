/*
 * Shows the signed-in user's profile, which it fetches from a web service, and lets the user edit
 * it or change the profile picture. onCreateView reads the authentication key and card id from
 * shared preferences, shows a spinner and posts load() on the UI thread. load() sends an XML
 * request, fills the shared profiledata object and the text views from the reply, builds the title
 * and sex lookup lists and wires the edit buttons. Each edit screen and picture source is started
 * for a result, and onActivityResult merges what comes back into profiledata and the views. A
 * chosen picture is JPEG-compressed, Base64-encoded into encodedimg, and uploaded by saveImage().
 */
package com.alteto.blueline;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.objects.profile;
import com.alteto.blueline.utils.DownloadImageTask;
import com.alteto.blueline.utils.ImageLoader;
import com.alteto.blueline.utils.ServiceCall;
import com.alteto.blueline.utils.Utils;
import com.software.shell.fab.ActionButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ProfileFragmentNew extends Fragment{
	View rootView;
	/**
	 * Request codes for the camera and gallery intents; onActivityResult tells the two picture
	 * sources apart by these values.
	 */
	int TAKE_PHOTO=1;
	int FROM_GALLERY=2;
	int PIC_CROP;
	Uri selectedImage;
	String encodedimg;
	ImageView profile_img;
	
	TextView FirstName;
	TextView LastName;
	TextView Sex;
	TextView Address1;
	TextView City;
	TextView Pincode;
	TextView Email;
	/**
	 * Request codes for the three edit screens; each selects which fields onActivityResult copies
	 * back into profiledata.
	 */
	int BASIC = 5;
	int CONTACT = 6;
	int EMAIL = 7;
	/**
	 * Holds the profile as last loaded or edited; it is passed to every edit screen, so later
	 * edits start from earlier ones.
	 */
	profile profiledata = new profile();
	String _oDecodedtext;
	String _oPostURL;
	String _oSoap;
	String _oAuthenticationKey;
	String _oHodoID;
	String _oFirstName;
	String _oLastName;
	String _oSex;
	String _oAge;
	String _oImage;
	String _oResponseID;
	ProgressDialog _oProgressDialog_mainActivity;
	/**
	 * Message from the fragment arguments, shown as a toast once when the view is created; null
	 * becomes "".
	 */
	String toast_msg="";
	
    ImageView _btnSMS;
    ImageView _btnEmail;
	
	
	ImageView _oMenu;
	ImageView _btnHome;
	
	ImageView _imgPatientimage;
	
	String _strCountry;
	String _strState;
	String _strDistrict;
	String _strTitle;
	String _strFirstName;
	String _strLastName;
	String _strSex;
	String _strDOB;
	String _strMobNo;
	String _strMail;
	String _strResPhone;
	String _strOfficephone;
	String _strOfficephoneExt;
	String _strStreet;
	String _strCity;
	String _strPincode;
	String PAD_AddressLine;
	private ImageLoader imgLoader;
	String countryID,districtID;
	int width,height,popupWidth,popupHeight;
	XmlLookup  TitleLookup  = new XmlLookup();
	/**
	 * Single ServiceCall whose doInBackground is called directly, so each request here runs on the
	 * calling thread.
	 */
	ServiceCall asyncTask = new ServiceCall();
	ArrayList<String> _aTitle = new ArrayList<String>();
	ArrayList<String> _aSex = new ArrayList<String>();
	ArrayList<String> _aTitleID = new ArrayList<String>();
	ArrayList<String> _aSexID = new ArrayList<String>();

	/**
	 * Id/text pairs built in load() and passed to the basic edit screen so it can offer titles and
	 * sexes.
	 */
	ArrayList<XmlLookup> TitleLookupArray = new ArrayList<XmlLookup>();
	ArrayList<XmlLookup> SexLookupArray = new ArrayList<XmlLookup>();
	
	ImageView _btnOkSms;
	ImageView _btnOkEmail;
	ImageView _btnEdit;
	
	
	
	/**
	 * Runs on the UI thread from the delayed post in onCreateView, and needs rootView, imgLoader,
	 * the credentials and the progress dialog already set there.
	 */
	public void load(){
		FirstName = (TextView) rootView.findViewById(R.id.FirstName);
		LastName = (TextView) rootView.findViewById(R.id.LastName);
		Sex = (TextView) rootView.findViewById(R.id.Sex);
		Address1 = (TextView) rootView.findViewById(R.id.Address1);
		City = (TextView) rootView.findViewById(R.id.City);
		Pincode = (TextView) rootView.findViewById(R.id.Pincode);
		Email = (TextView) rootView.findViewById(R.id.Email);
		TextView emailtextlabel = (TextView) rootView.findViewById(R.id.emailtextlabel);

		final ImageButton actionButton = (ImageButton) rootView.findViewById(R.id.editbutton);

		final ImageButton actionButton1 = (ImageButton) rootView.findViewById(R.id.editbutton1);
		
		final ImageButton EmailLayoutEdit = (ImageButton) rootView.findViewById(R.id.EmailLayoutEdit);
		
		
		profile_img =(ImageView) rootView.findViewById(R.id.profile_img);
		// Shows the picture whose location was last stored under HL_Profile_Img, which saveImage()
		// updates after an upload.
		String HL_Profile_Img = Utils.getSharedPeference(getActivity(), "HL_Profile_Img");
		BitmapFactory.decodeFile(HL_Profile_Img);  
		imgLoader.DisplayImage(HL_Profile_Img, profile_img);
		
		
		// Request 130 asks for the profile of the stored card number together with the Profile
		// lookup lists.
		_oSoap = "";
		_oSoap += "<?xml version=\"1.0\"?>";
		_oSoap += "<Request  RequestID=\"130\" AuthenticationKey='" + _oAuthenticationKey + "'>";
		_oSoap += "<Params>";
		_oSoap += "<ProfileData Card_number = '" + _oHodoID + "'/>";
		_oSoap += "<Lookup Name = 'Profile' />";
		_oSoap += "</Params>";
		_oSoap += "</Request>";
		if (_oSoap != "") {
			try {
				_oPostURL = "https://service.example/webservices/index.php/emr/execute/";
				// Blocks until the reply text arrives; every field below is read from this one XML
				// string.
				_oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);
				
				_strFirstName =  Utils.xmlParse(_oDecodedtext, "ProfileData", "First_name");
				_strTitle =  Utils.xmlParse(_oDecodedtext, "ProfileData", "Title");
				_strSex =  Utils.xmlParse(_oDecodedtext, "ProfileData", "Sex");
				_strCountry = Utils.xmlParse(_oDecodedtext, "ProfileData", "Country");
				_strState = Utils.xmlParse(_oDecodedtext, "ProfileData", "State");
				_strDistrict = Utils.xmlParse(_oDecodedtext, "ProfileData", "District");
				_strLastName =  Utils.xmlParse(_oDecodedtext, "ProfileData", "Last_name");
				// The date of birth keeps only the text before the first space, so a value such as
				// "1990-05-14 00:00:00" becomes "1990-05-14".
				_strDOB = getLookupDate(_oDecodedtext, "ProfileData", "Dob");
				_strMobNo =  Utils.xmlParse(_oDecodedtext, "ProfileData", "Mobile_no");
				_strMail = Utils.xmlParse(_oDecodedtext, "ProfileData", "Email");
				_strResPhone =  Utils.xmlParse(_oDecodedtext, "ProfileData", "Res_phone");
				_strOfficephone =  Utils.xmlParse(_oDecodedtext, "ProfileData", "Office_phone");
				_strOfficephoneExt = Utils.xmlParse(_oDecodedtext, "ProfileData", "Office_phone_ex");
				_strCity =  Utils.xmlParse(_oDecodedtext, "ProfileData", "City");
				_strStreet = Utils.xmlParse(_oDecodedtext, "ProfileData", "Street");
				_strPincode = Utils.xmlParse(_oDecodedtext, "ProfileData", "Pincode");
				PAD_AddressLine = Utils.xmlParse(_oDecodedtext, "ProfileData", "PAD_AddressLine");
				
				 // The ids (gender, title) and their display texts (SexText, TitleText) are stored
				 // separately, so edit screens can both select and show them.
				 profiledata.setFirstName(_strFirstName);
				 profiledata.setLastName(_strLastName); profiledata.setGender_id(_strSex);
				 profiledata.setTitle_id(_strTitle);
				 profiledata.setAddress1(_strStreet);
				 profiledata.setAddress2(PAD_AddressLine);
				 profiledata.setPincode(_strPincode);
				 profiledata.setDataofbith(_strDOB);
				 profiledata.setMobile(_strMobNo);
				 profiledata.setEmail(_strMail);
				 profiledata.setCity(_strCity);
				 profiledata.setGender(Utils.xmlParse(_oDecodedtext, "ProfileData", "SexText"));
				 profiledata.setTitle( Utils.xmlParse(_oDecodedtext, "ProfileData", "TitleText"));
				 
				FirstName.setText(profiledata.getFirstName());
				LastName.setText(profiledata.getLastName());
				Sex.setText(profiledata.getGender());
				Address1.setText(profiledata.getAddress1());
				City.setText(profiledata.getCity());
				Pincode.setText(profiledata.getPincode());
				Email.setText(profiledata.getEmail());
				// The email hint label stays visible only while no email is set.
				if(!profiledata.getEmail().equals("")){
					emailtextlabel.setVisibility(View.INVISIBLE);
				}
				
				
				// Each lookup gives parallel ID and Text lists read from the Item entries under
				// the same tag.
				_aTitleID = Utils.getLOOKUPDATAID(_oDecodedtext, "Title","Item","ID","Nil");
				_aTitle = Utils.getLOOKUPDATAID(_oDecodedtext, "Title","Item","Text","Nil");
				_aSexID = Utils.getLOOKUPDATAID(_oDecodedtext, "Sex","Item","ID","Nil");
				_aSex = Utils.getLOOKUPDATAID(_oDecodedtext, "Sex","Item","Text","Nil");

				// Pairs the i-th ID with the i-th Text, which relies on both lists having the same
				// length.
				for(int i=0;i<_aTitleID.size();i++){
					XmlLookup value = new XmlLookup();
					value.setId(_aTitleID.get(i));
					value.setText(_aTitle.get(i));
					TitleLookupArray.add(value);
					
				}
				for(int i=0;i<_aSexID.size();i++){
					XmlLookup value = new XmlLookup();
					value.setId(_aSexID.get(i));
					value.setText(_aSex.get(i));
					SexLookupArray.add(value);
					
				}
			

			} catch (final Exception e) {
	
				// On any failure in the request or parsing, the views stay unfilled, but the
				// buttons below are still wired and the spinner is still dismissed.
				Utils.Exception(getActivity().getApplicationContext());
			}

		}
		
		

		// Each edit screen gets the current profiledata, and its result comes back to
		// onActivityResult under the code given here.
		actionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), BasicProfileActivity.class);
				i.putExtra("profiledata",profiledata);
				i.putExtra("TitleLookup",TitleLookupArray);
				i.putExtra("SexLookup",SexLookupArray);
				startActivityForResult(i,BASIC);
			}
		});

		
		actionButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ContactProfileActivity.class);
				i.putExtra("profiledata",profiledata);
				startActivityForResult(i,CONTACT);
			}
		});

		EmailLayoutEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), EmailProfileActivity.class);
				i.putExtra("profiledata",profiledata);
				startActivityForResult(i,EMAIL);
			}
		});
		
		// The floating button opens the picture source chooser; the upload itself happens only
		// after a picture is returned and confirmed.
		ActionButton uploadButton = (ActionButton) rootView.findViewById(R.id.fab_activity_action_button);
		uploadButton.setOnClickListener(new View.OnClickListener() {
		@Override 
		public void onClick(View v) {
			selectImage();
		}			
		});


		// Dismissed outside the try, so the spinner also closes after a failed load.
		_oProgressDialog_mainActivity.dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView =  inflater.inflate(R.layout.fragment_profile_view,
				container, false);
		 // Created before load() runs, because load() uses it to show the stored picture.
		 imgLoader = new ImageLoader(getActivity());
			// Allowing everything in the thread policy lets the blocking service calls in load()
			// and saveImage() run on the UI thread without a StrictMode penalty.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			// getArguments() must be non-null here; only the msg string is read from it.
			Bundle bundle = getArguments();
			toast_msg = bundle.getString("msg");
			if(toast_msg==null){
				toast_msg = "";
			}
			

	
			
			if(!toast_msg.equals("")){
				getActivity().runOnUiThread(
						new Runnable() {
			                @Override
			                public void run() {
			                	Toast.makeText(getActivity(), toast_msg,
										Toast.LENGTH_LONG).show();
			                }
			            });	
			
			
			}
			
			
			// Credentials saved at sign-in; both go into the profile request built in load().
			_oAuthenticationKey = Utils.getSharedPeference(getActivity(),
					"AuthenticationKey");
			_oHodoID = Utils.getSharedPeference(getActivity(), "HODO_ID");
			
			
			
			// Cancelable spinner; it is dismissed at the end of load() or in onDestroyView,
			// whichever comes first.
			_oProgressDialog_mainActivity = new ProgressDialog(getActivity());
			_oProgressDialog_mainActivity.setMessage(getString(R.string.loading_msg));
			_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_oProgressDialog_mainActivity.setCancelable(true);
			_oProgressDialog_mainActivity.show();
		
			// The Handler binds to the main looper, so load() runs on the UI thread 500 ms later,
			// after this method has returned rootView and the spinner has had a chance to appear.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
			    public void run()
			    {
			    	// the user may have left for another section within that half second
			    	if (getView() == null)
			    		return;
			    	load();
			       
			       
			    }
			}, 500);
			
		
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// a section left before its load ends takes its spinner with it
		_oProgressDialog_mainActivity.dismiss();
		super.onDestroyView();
	}
	
	/* Returns the date part (before the first space) of the attribute on the last matching tag */
	public String getLookupDate(String data, String tagName, String attributeName) {
		// Stays null when no tag matches or parsing throws.
		String lookupDate = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Entity references are left unexpanded while the reply is parsed.
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = dBuilder.parse(is);
			NodeList nodes = doc.getElementsByTagName(tagName);
			int count = nodes.getLength();
			// Every match overwrites the result, so only the last matching tag counts; an absent
			// attribute gives "" and so returns "".
			for (int i = 0; i < count; i++) {
				Node node = nodes.item(i);
				Element element = (Element) node;
				String dateTime = element.getAttribute(attributeName);
				lookupDate = dateTime.split(" ")[0];
			}
			return lookupDate;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return lookupDate;
	}
	
	/**
	 * Offers camera or gallery and starts the matching intent; the two labels are compared by
	 * text, so the strings in items and in the checks must stay equal.
	 */
	private void selectImage() {

		final CharSequence[] items = { "Take Photo", "Choose from Gallery" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Take Photo")) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes its full-size image to temp.jpg at the root of
						// external storage, where onActivityResult looks it up by name.
						intent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(), "temp.jpg")));
						startActivityForResult(intent, TAKE_PHOTO);

				} else if (items[item].equals("Choose from Gallery")) {
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent,
							"Select File"), FROM_GALLERY);

				}

			}

		});
		builder.show();
	}
	
	/**
	 * Asks the user to confirm, then uploads encodedimg, which must already be set by
	 * onActivityResult.
	 */
	public void saveImage(){
		
		final CharSequence[] items = { "Save", "Cancel" };
		
		AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
		builder1.setTitle("Change profile picture ?");
		builder1.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Save")) {
					System.out.println("dialog profile pic upload save clicked 1");
					final TextView loading_text = (TextView) rootView.findViewById(R.id.loading_text);
					dialog.dismiss();
					loading_text.setVisibility(View.VISIBLE);
					System.out.println("dialog profile pic upload save clicked 2");
					String _oSoap = "<?xml version=\"1.0\"?>";
					// Request 1250 sends the image as Base64 text in the Image attribute, with the
					// extension fixed to jpg.
					_oSoap += "<Request RequestID=\"1250\" AuthenticationKey='" + Utils.getSharedPeference(getActivity(), "AuthenticationKey") + "'>";
					_oSoap += "<Params>";
					_oSoap += "<ProfileImageData HODO_ID ='" + Utils.getSharedPeference(getActivity(), "HODO_ID")  + "'  Ext ='" + "jpg" + "' Image ='" + encodedimg + "' />";
					_oSoap += "</Params>";
					_oSoap += "</Request>";
					if (_oSoap != "") {
						try {
							String _oPostURL = "https://service.example/webservices/index.php/emr/execute/";
							System.out.println("dialog profile pic upload save clicked 3," + _oSoap);
							_oDecodedtext = asyncTask.doInBackground(_oSoap, _oPostURL);
							// The reply carries the new picture's URL, which is stored so that
							// load() shows it next time and is also downloaded into the current
							// view.
							String img_URL = Utils.xmlParse(_oDecodedtext, "Response", "URL");

							Utils.setSharedPreferences(getActivity(), "HL_Profile_Img",
									img_URL);
							
							BitmapFactory.decodeFile(img_URL);
							new DownloadImageTask(profile_img)
							 .execute(img_URL);
							
							loading_text.setVisibility(View.GONE);
							// Restarts the main activity in a new, cleared task with tab "2"
							// selected, which also rebuilds this fragment.
							Intent mainIntent = new Intent(getActivity(), MainAppActivity.class);
							mainIntent.putExtra("selectedtab", "2");
							mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); 
							startActivity(mainIntent);

						} catch (final Exception e) {
							// Upload or parse failures are reported through Utils.Exception; the
							// loading text then stays visible.
							Context con = getActivity().getApplicationContext();
							Utils.Exception(con);
						}
					}
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}

		});
		builder1.show();
	}
	
/*May help to rotate image*/
	private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) {
	    // Any non-zero MediaStore orientation, such as 90, is applied as a clockwise turn of that
	    // many degrees with bilinear filtering.
	    int rotation = getRotation(context, selectedImage);
	 	    if (rotation != 0) {
	        Matrix matrix = new Matrix();
	        matrix.postRotate(rotation);
	 
	        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
	        // The unrotated bitmap is recycled, so callers must use only the returned bitmap.
	        img.recycle();
	        return rotatedImg;
	    } else {
	        return img;
	    }
	}
	/**
	 * Returns the orientation in degrees from the MediaStore entry whose stored file path equals
	 * the Uri's path.
	 */
	private static int getRotation(Context context, Uri imageUri) {
	    int rotation = 0;
	    ContentResolver content = context.getContentResolver();
	 
	    // The rotation is read from the newest MediaStore image whose file is imageUri, the first
	    // row of the date_added descending sort, and stays 0 when there are no rows.
	    Cursor mediaCursor = content.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	            new String[] {"orientation", "date_added" },
	            MediaStore.Images.Media.DATA + " = ?", new String[] { imageUri.getPath() }, "date_added desc");
	 
	    if (mediaCursor != null && mediaCursor.getCount() != 0) {
	        // The loop breaks after the first row, so only the newest match is read.
	        while(mediaCursor.moveToNext()){
	            rotation = mediaCursor.getInt(0);
	            break;
	        }
	    }
	    mediaCursor.close();
	    return rotation;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch, including the edit screens, is handled only for RESULT_OK; a cancelled
		// screen changes nothing.
		if (resultCode == getActivity().RESULT_OK) {

			if (requestCode == TAKE_PHOTO) {

				File f = new File(Environment.getExternalStorageDirectory()
						.toString());

				// Searches the storage root for the temp.jpg the camera wrote; if it is not found,
				// f is left pointing at the root directory itself.
				for (File temp : f.listFiles()) {
					if (temp.getName().equals("temp.jpg")) {
						f = temp;
						break;
					}
				}

				try {

					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();


		            Bitmap CropImageBitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),bitmapOptions);
		            // Parsing the absolute path gives a Uri whose getPath() is that same path,
		            // which is what getRotation matches in MediaStore.
		            Uri selectedImage = Uri.parse(f.getAbsolutePath());
		            CropImageBitmap = rotateImageIfRequired(getActivity(), CropImageBitmap, selectedImage);
			    	// Compressed as JPEG at quality 70 and then Base64-encoded, ready for the
			    	// request that saveImage() builds.
			    	encodedimg = Base64.encodeToString(getBytesFromBitmap(CropImageBitmap), Base64.DEFAULT);
					saveImage();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			if(requestCode==FROM_GALLERY){
				if (resultCode == getActivity().RESULT_OK && null != data) {
					selectedImage = data.getData();
					// as with the camera: an image that is not a readable file is not uploaded
					try {
				    String[] filePath = { MediaStore.Images.Media.DATA };
				    // The content Uri is resolved to a file path through the DATA column, because
				    // the image is decoded from a file.
				    Cursor c = getActivity().getContentResolver().query(selectedImage,filePath, null, null, null);
				    c.moveToFirst();
				    int columnIndex = c.getColumnIndex(filePath[0]);
				    String picturePath = columnIndex < 0 ? null : c.getString(columnIndex);
				    c.close();


					// Gallery images are not rotated, unlike camera images.
					Bitmap thumbnail= BitmapFactory.decodeFile(picturePath);

			    	encodedimg = Base64.encodeToString(getBytesFromBitmap(thumbnail), Base64.DEFAULT);

					saveImage();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Only the name, gender and title fields are merged; the other fields of profiledata
			// keep their current values.
			if(requestCode==BASIC){
				profile profile_data = (profile) data.getSerializableExtra("profiledata");
				FirstName.setText(profile_data.getFirstName());
				LastName.setText(profile_data.getLastName());
				Sex.setText(profile_data.getGender());
				profiledata.setFirstName(profile_data.getFirstName());
				profiledata.setLastName(profile_data.getLastName());
				profiledata.setGender_id(profile_data.getGender_id());
				profiledata.setGender(profile_data.getGender());
				profiledata.setTitle(profile_data.getTitle());
				profiledata.setTitle_id(profile_data.getTitle_id());
			}
			else if(requestCode==CONTACT){
				
				// Address2 is copied into profiledata, but no view shows it.
				profile profile_data = (profile) data.getSerializableExtra("profiledata");
				Address1.setText(profile_data.getAddress1());
				City.setText(profile_data.getCity());
				Pincode.setText(profile_data.getPincode());
				
				profiledata.setAddress1(profile_data.getAddress1());
				profiledata.setAddress2(profile_data.getAddress2());
				profiledata.setCity(profile_data.getCity());
				profiledata.setPincode(profile_data.getPincode());
				
				
			}
			else if(requestCode==EMAIL){
				
				profile profile_data = (profile) data.getSerializableExtra("profiledata");
				Email.setText(profile_data.getEmail());
				profiledata.setEmail(profile_data.getEmail());
				
			}

		}

	}
	
	/**
	 * Uses JPEG at quality 70, so any alpha channel is lost and the bytes are smaller than the
	 * full-quality image.
	 */
	public byte[] getBytesFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
		return stream.toByteArray();
	}

}
