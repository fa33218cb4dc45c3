package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * Extra data of a GCM push, read with Gson from the "more_details" JSON.
 * Field names must equal the keys the server sends.
 */
public class notification implements Serializable {

	private static final long serialVersionUID = 1L;

	private String IntentID;
	private String Title;

	public String getIntentID() {
		return IntentID;
	}

	public void setIntentID(String IntentID) {
		this.IntentID = IntentID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}
}
