package com.alteto.blueline;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The dates of a doctor's calendar (DoctorCalendarActivity), one row (dr_appointment_date_inflate)
 * a date: the date, its day and how many slots it has. A tapped row goes to the activity's
 * onItemClick with the row view, which opens the row's TimeTableLayout with the slots.
 */
public class CustomAppointmentDateAdapter extends BaseAdapter {

	private final DoctorCalendarActivity activity;
	private final ArrayList<SlotDateListModel> data;

	public CustomAppointmentDateAdapter(DoctorCalendarActivity activity, ArrayList<SlotDateListModel> data, Resources res) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// a row keeps the slots it opened, so rows are not recycled for other dates
		View row = LayoutInflater.from(activity).inflate(R.layout.dr_appointment_date_inflate, parent, false);
		SlotDateListModel item = data.get(position);
		((TextView) row.findViewById(R.id.date)).setText(item.getDate());
		((TextView) row.findViewById(R.id.day_name)).setText(item.getDay_name());
		((TextView) row.findViewById(R.id.slots)).setText(item.getSlots());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onItemClick(position, v);
			}
		});
		return row;
	}
}
