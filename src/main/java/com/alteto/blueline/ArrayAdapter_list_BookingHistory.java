/*
 * Shows one booking per row from parallel string lists and lets the user delete a booking. Each
 * row's delete icon opens a dialog that asks for a reason. Confirming builds an XML request with
 * the authentication key, the row's booking key and the escaped reason. A worker thread posts that
 * request through the shared ServiceCall and then reopens BookingHistoryActivity. All lists are
 * read by the same row position, so each must hold at least as many entries as the name list.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteto.blueline.utils.ServiceCall;

import java.util.ArrayList;

public class ArrayAdapter_list_BookingHistory extends BaseAdapter {
    
	
    /**
     * A single ServiceCall instance serves every row's delete request; its doInBackground is
     * called directly from the worker thread in the confirm handler.
     */
    ServiceCall asyncTask = new ServiceCall();
    InputMethodManager inputMethod;
	
	private String d_book_auth;
	/**
	 * Booking keys, sent as the PAD_ID_PK attribute of the delete request.
	 */
	private ArrayList<String> d_pad_id ;
	private ArrayList<String> d_name ;
	private ArrayList<String> d_book_date ;
	private ArrayList<String> d_book_time ;
	private ArrayList<String> d_book_status ;
	private ArrayList<String> d_book_ref;
	private Context context;
	
	
    /**
     * Keeps the caller's list references rather than copies, so later changes to those lists are
     * seen by later getCount and getView calls.
     */
    public ArrayAdapter_list_BookingHistory(Context booking_history,ArrayList<String> book_pad_id, ArrayList<String> book_doctor_name,ArrayList<String> book_date, ArrayList<String> book_time,
    		ArrayList<String> book_status, ArrayList<String> book_ref_no,String _oAuthenticationKey) {
    	context = booking_history;
    	d_name = book_doctor_name ;
    	d_pad_id = book_pad_id;
		d_book_date = book_date;
		d_book_time  = book_time;
		d_book_status = book_status;
		d_book_ref = book_ref_no;
		d_book_auth = _oAuthenticationKey;
	}
    
	@Override
	public int getCount() {
		// The row count comes from the name list alone; a shorter date, time, reference, status or
		// key list makes getView throw IndexOutOfBoundsException for the missing positions.
		return d_name.size();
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
		ProgressDialog _oProgressDialoglo ;
		_oProgressDialoglo = new ProgressDialog(context);
		_oProgressDialoglo.setMessage("Deleting..");
		_oProgressDialoglo.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		// A fresh row is inflated on every call, and convertView is never reused.
		View list = inflater.inflate(R.layout.booking_history_inflate, null);

		TextView doctor_name = (TextView) list.findViewById(R.id.doc_name);
		TextView doctor_date = (TextView) list.findViewById(R.id.date_text);
		TextView doctor_time = (TextView) list.findViewById(R.id.time_text);
		TextView doctor_ref = (TextView) list.findViewById(R.id.ref_text);
		TextView doctor_paid_sta = (TextView) list.findViewById(R.id.paid_sta);

		ImageView delete_icon = (ImageView)list.findViewById(R.id.delete_book);

		doctor_name.setText(d_name.get(position));
		doctor_date.setText(d_book_date.get(position));
		doctor_time.setText(d_book_time.get(position));
		doctor_ref.setText(d_book_ref.get(position));
		doctor_paid_sta.setText(d_book_status.get(position));
		  // Held in a final local so the anonymous listeners below send the key of this row, not
		  // of whichever row was drawn last.
		  final String id_val = d_pad_id.get(position) ;


		//onclick listner for delete button
		delete_icon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

				// Setting Dialog Title
				alertDialog.setTitle("Delete");
				// Setting Dialog Message
				alertDialog.setMessage("Please Tell us the Reason  !");
				//setting custom layout to dialog
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();

				final View layout = inflater.inflate(R.layout.dialog, null);


				alertDialog.setView(layout);

				final EditText userreasonInput = (EditText) layout.findViewById(R.id.reason_value);

				// Setting Positive "Confirm" Button
				alertDialog.setPositiveButton("Confirm",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// read the reason once confirmed and escape it for the XML attribute
								final String reason_text = userreasonInput.getText().toString()
										.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
										.replace("'", "&apos;").replace("\"", "&quot;");
								// The reason is read on the UI thread before this worker starts.
								// The escaping above keeps quotes and angle brackets inside the
								// single-quoted Reason attribute, so O'Neil is sent as
								// O&apos;Neil.
								new Thread(new Runnable() { public void run() {
									// The request is built by string concatenation; for key 17 and
									// reason late the params element reads <DeleteBooking
									// PAD_ID_PK ='17' Reason='late' />. The key and auth values
									// are inserted without escaping.
									String _osoap = "<?xml version=\"1.0\"?>";
									_osoap = _osoap +
									"<Request RequestID=\"502\" AuthenticationKey='" + d_book_auth + "'>";

									_osoap = _osoap + "<Params>";
									_osoap = _osoap + "<DeleteBooking PAD_ID_PK ='" + id_val + "' Reason='" + reason_text + "' />";

									_osoap = _osoap + "</Params>";
									_osoap = _osoap + "</Request>";

									if (_osoap != "")
									{

										String oPostURL = "https://service.example/webservices/index.php/emr/execute/";

										// The post is made before the activity restart below, on
										// the same worker thread, so it never runs on the UI
										// thread.
										asyncTask.doInBackground(_osoap, oPostURL);
									}
									try
									{
										// Reopens the booking history screen so the list can
										// reflect the deletion; any exception while starting it is
										// swallowed.
										Intent intent = new Intent(context, BookingHistoryActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
									}catch(Exception _oUpdateAppointment){
									}
								}//end of public void run
								}).start();
							}
						});

				// Setting Neutral "Cancel" Button
				alertDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog, so no request is sent.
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
}
