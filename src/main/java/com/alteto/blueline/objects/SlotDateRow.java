/*
 * Carries one slot as five plain strings, each read and written only through its own getter and
 * setter; nothing is parsed, checked or derived, so any date or time format the caller sets comes
 * back unchanged.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * An appointment slot of a doctor on a date.
 */
public class SlotDateRow implements Serializable {

	/**
	 * Changing this value stops objects serialized with the old value from being read back.
	 */
	private static final long serialVersionUID = 1L;

	private String Date;
	private String Day_name;
	private String From_time;
	private String Time_id;
	private String To_time;

	public String getDate() {
		return Date;
	}

	public void setDate(String Date) {
		this.Date = Date;
	}

	public String getDay_name() {
		return Day_name;
	}

	public void setDay_name(String Day_name) {
		this.Day_name = Day_name;
	}

	public String getFrom_time() {
		return From_time;
	}

	public void setFrom_time(String From_time) {
		this.From_time = From_time;
	}

	public String getTime_id() {
		return Time_id;
	}

	public void setTime_id(String Time_id) {
		this.Time_id = Time_id;
	}

	public String getTo_time() {
		return To_time;
	}

	public void setTo_time(String To_time) {
		this.To_time = To_time;
	}
}
