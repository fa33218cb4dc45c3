/*
 * Lists a hospital's doctors, one row per DoctorProfile. Each row shows the doctor's title and
 * first name, qualification and address line, and starts a profile image download when the image
 * URL is non-empty. The row view carries its DoctorProfile as a tag. Tapping a row shows a
 * progress dialog, opens DoctorProfileViewActivity with that profile under the extra
 * SearchDoctorDet, and dismisses the dialog five seconds later.
 */
package com.alteto.blueline;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.blueline.objects.DoctorProfile;
import com.alteto.blueline.objects.XmlLookup;
import com.alteto.blueline.utils.DownloadImageTask;
import com.alteto.blueline.utils.ServiceCall;

import java.util.ArrayList;

public class ArrayAdapter_list_HospitalProfile extends BaseAdapter {

	/**
	 * Overwritten by every getView call, so it holds the last row drawn; click handling reads the
	 * view tag instead.
	 */
	DoctorProfile det = null;
	private Context context;
	private ArrayList<DoctorProfile> drList = new ArrayList<DoctorProfile>();
	InputMethodManager inputMethod;

	ArrayList<XmlLookup> MedicationUnitArray = new ArrayList<XmlLookup>(); 
	ArrayList<XmlLookup> FrequencyArray = new ArrayList<XmlLookup>();
	ServiceCall asyncTask = new ServiceCall();
	String _oSoap, _oPostURL, _oDecodedtext,_oHodoID, _oAuthenticationKey;

	/**
	 * Reassigned on each row tap; the delayed dismiss reads whichever dialog this field holds when
	 * it runs.
	 */
	ProgressDialog _oProgressDialog_mainActivity;//this is the Progress Dialog Box


	public ArrayAdapter_list_HospitalProfile(SelectedHospitalProfileActivity actvty, ArrayList<DoctorProfile> drList) {
		super();
		this.context = actvty;
		this.drList = drList;

	}

	@Override
	public int getCount() {
		System.out.println("hospital dr list copunt:" + this.drList.size());
		// Positions passed to getView run from 0 to this size minus one.
		return this.drList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("hospital dr list pos:" + position);
		//this is for prgress dialog
		ProgressDialog _oProgressDialoglo ;
		_oProgressDialoglo = new ProgressDialog(context);
		_oProgressDialoglo.setMessage("Deleting..");
		_oProgressDialoglo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		det = this.drList.get(position);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		View list = inflater.inflate(R.layout.searchdoctor_inflate, null);


		TextView doctor_name = (TextView) list.findViewById(R.id.doctor_name);
		TextView qualification = (TextView) list.findViewById(R.id.qualification);
		TextView place = (TextView) list.findViewById(R.id.place);

		ImageView dr_profile_img = (ImageView) list.findViewById(R.id.dr_profile_img);
		// The tag carries this row's profile to the click listener, which runs later when det may
		// point at another row.
		list.setTag(det);
		// Title and first name are joined by one space, so Dr and A give Dr A.
		doctor_name.setText(det.getTL_Name() + " " + det.getEM_FirstName());
		qualification.setText(det.getEM_Qualification());
		place.setText(det.getEMEx_AddressLine());
		
		// A null image URL throws NullPointerException on equals; the catch leaves the row without
		// a downloaded image.
		try{
			if(!det.getPI_Image_URL().equals("")){
				// Converts 72 dp to pixels with the screen density and truncates to int; at
				// density 2.0 this gives 144.
				int wdpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,context.getApplicationContext().getResources().getDisplayMetrics());
				int htpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,context.getApplicationContext().getResources().getDisplayMetrics());
			    new DownloadImageTask(dr_profile_img).execute(det.getPI_Image_URL());
			    dr_profile_img.setLayoutParams(new LinearLayout.LayoutParams(wdpx, htpx));
			}
		}
		catch(Exception ex_img)
		{
			//return simple list items without image
		}
		
		list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//progress dialog box code
				_oProgressDialog_mainActivity = new ProgressDialog(context);
				_oProgressDialog_mainActivity.setMessage(context.getApplicationContext().getString(R.string.loading_msg));
				_oProgressDialog_mainActivity.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_oProgressDialog_mainActivity.setCancelable(true);
				_oProgressDialog_mainActivity.show();
				//progress dialog box code end
				DoctorProfile drdet = (DoctorProfile) v.getTag();
				Intent i = new Intent(context,DoctorProfileViewActivity.class);
				i.putExtra("SearchDoctorDet", drdet);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
				// set on the intent above.
				context.getApplicationContext().startActivity(i);
				// The Handler binds to the looper of the thread running onClick, which is the UI
				// thread, so the dismiss runs there after 5000 ms.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						_oProgressDialog_mainActivity.dismiss(); // close the dialog after the delay
					}
				}, 5000); // after 5 seconds (5000 milliseconds)
			}
		});

		return list;
	}
}
