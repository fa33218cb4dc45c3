package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A row of the home timeline: card flag, card JSON and feed_id.
 */
public class JsonFeed implements Serializable {

	private static final long serialVersionUID = 1L;

	private int Current_id;
	private int Flag;
	private String Json;

	public int getCurrent_id() {
		return Current_id;
	}

	public void setCurrent_id(int Current_id) {
		this.Current_id = Current_id;
	}

	public int getFlag() {
		return Flag;
	}

	public void setFlag(int Flag) {
		this.Flag = Flag;
	}

	public String getJson() {
		return Json;
	}

	public void setJson(String Json) {
		this.Json = Json;
	}
}
