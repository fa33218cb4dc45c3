/*
 * Adapter that lists bookings one per row from parallel lists and lets the user delete one.
 * getView fills a row at the given position and wires its delete icon to a dialog that asks for a
 * reason. On confirm, a background thread posts an XML delete request with the stored
 * authentication key and the row's booking id, then starts BookingHistoryActivity in a new task.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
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

public class ArrayAdapter_Bookinglist extends BaseAdapter
{
	private String d_book_auth;
	ServiceCall asyncTask = new ServiceCall();
	private ArrayList<String> d_name;
	private ArrayList<String> d_book_date;
	private ArrayList<String>d_book_time;
	private ArrayList<String>d_book_ref;
	private ArrayList<String> d_book_status;
	private ArrayList<String>d_pad_id;
	private Context context;
	InputMethodManager inputMethod;
	/**
	 * The lists are kept by reference; every list must hold at least as many items as
	 * book_doctor_name, whose size sets the row count.
	 */
	public ArrayAdapter_Bookinglist(BookingHistoryActivity booking_history, ArrayList<String> book_pad_id,ArrayList<String> book_doctor_name, ArrayList<String> book_date, ArrayList<String> book_time, ArrayList<String> book_status,ArrayList<String> book_ref_no, String _oAuthenticationKey) 
	{
		context = booking_history;
		d_name=book_doctor_name;
		d_pad_id=book_pad_id;
		d_book_date=book_date;
		d_book_time=book_time;
		d_book_status=book_status;
		d_book_ref=book_ref_no;
		
		
		d_book_auth=_oAuthenticationKey;
	
	}
	@Override
	public int getCount() {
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
        
        final ProgressDialog  _oProgressDialoglo = new ProgressDialog(context);
		_oProgressDialoglo.setMessage("Deleting..");
		_oProgressDialoglo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		
				
		 // A fresh row is inflated on every call, with no parent, and convertView is not used.
		 View list = inflater.inflate(R.layout.booking_history_inflate, null); 
		TextView doctor_name =(TextView) list.findViewById(R.id.doc_name);
		TextView doctor_date =(TextView) list.findViewById(R.id.date_text);
		TextView doctor_time =(TextView) list.findViewById(R.id.time_text);
		TextView doctor_ref =(TextView) list.findViewById(R.id.ref_text);
		TextView doctor_paid_sta =(TextView) list.findViewById(R.id.paid_sta);
		ImageView delete_icon=(ImageView) list.findViewById(R.id.delete_book);
		
		doctor_name.setText(d_name.get(position)); 
		doctor_date.setText(d_book_date.get(position));
		doctor_time.setText(d_book_time.get(position));
		doctor_ref.setText(d_book_ref.get(position)); 
		doctor_paid_sta.setText(d_book_status.get(position));
		// The booking id is captured as final so that this row's delete handlers send its own id.
		final String id_val =d_pad_id.get(position);
		
		
		delete_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				 AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				 alertDialog.setTitle("Delete");
				 alertDialog.setMessage("Please Tell us the Reason  !"); 
				 // The cast requires the adapter's context to be an Activity, which the
				 // constructor's BookingHistoryActivity parameter ensures.
				 LayoutInflater li = ((Activity) context).getLayoutInflater();
				 View layout = li.inflate(R.layout.dialog, null);  
				
				 alertDialog.setView(layout);				 
				 final EditText userreasonInput = (EditText)layout.findViewById(R.id.reason_value);				
				 alertDialog.setPositiveButton("Confirm",new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{						
						 // The reason is HTML-encoded before it goes into the single-quoted
						 // attribute, so "can't" becomes "can&#39;t" and angle brackets become
						 // entities.
						 final String reason_text=TextUtils.htmlEncode(userreasonInput.getText().toString()); 			
						 Thread thread = new Thread(new Runnable() 
						  {
							    public void run()
							     {
										String _osoap="<?xml version=\"1.0\"?>";
										 _osoap=_osoap+"<Request RequestID=\"502\" AuthenticationKey='"+d_book_auth+"'>";
										 _osoap=_osoap+"<Params>";
										 _osoap=_osoap+"<DeleteBooking PAD_ID_PK ='"+id_val+"' Reason='"+reason_text+"' />";
										 _osoap=_osoap+"</Params>";
				                        _osoap=_osoap+"</Request>";
				                        if (_osoap == "") 
				                        {		
				                        return;
				                        }
				                        else
				                        {
				                        	 String oPostURL="https://clinic-portal.example/webservices/index.php/emr/execute/";
				                        	// The reply is ignored, and the history screen is
				                        	// started afresh whatever the result; any failure to
				                        	// start it is swallowed.
				                        	asyncTask.doInBackground(_osoap, oPostURL);
				                        	
				                  		try
				                  		{
				                  			Intent intent = new Intent(context, BookingHistoryActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				                  			context.startActivity(intent);
				                  			
				                  		}
				                  		catch(Exception e)
				                  		{
				                  			
				                  		}
				                  		}
							  }});
						  thread.start();				
										
										
								}});
						 
						// Cancel only closes the dialog, and no request is sent.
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

}
