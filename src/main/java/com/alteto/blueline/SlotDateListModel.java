package com.alteto.blueline;

import com.alteto.blueline.objects.SlotDateRow;

import java.util.ArrayList;

/**
 * One date of a doctor's calendar (DoctorCalendarActivity): the date, its day name, the "N slots
 * available" text and the free slots of that date.
 */
public class SlotDateListModel {
	private String date;
	private String day_name;
	private String slots;
	private ArrayList<SlotDateRow> slotList;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDay_name() {
		return day_name;
	}

	public void setDay_name(String day_name) {
		this.day_name = day_name;
	}

	public String getSlots() {
		return slots;
	}

	public void setSlots(String slots) {
		this.slots = slots;
	}

	public ArrayList<SlotDateRow> getSlotList() {
		return slotList;
	}

	public void setSlotList(ArrayList<SlotDateRow> slotList) {
		this.slotList = slotList;
	}
}
