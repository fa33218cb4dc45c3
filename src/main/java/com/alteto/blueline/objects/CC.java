/*
 * Holds one chief-complaint card as plain get/set state with no logic. Each accessor reads or
 * writes one field, and the Serializable type lets a whole card be written and read back by Java
 * serialization.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A chief-complaint / EMR card. Field names are the keys of the Gson JSON kept in home_feed.feed.
 */
public class CC implements Serializable {

	/**
	 * Pinned so that serialized cards still deserialize after compatible field changes; changing
	 * it makes every earlier serialized form unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Three separate date strings are kept exactly as set; nothing here parses them or converts
	 * one into another.
	 */
	private String CCD_Date;
	private String CCD_DateText;
	private String CCD_DbDate;
	private String CCD_Name;
	/**
	 * The int fields default to 0 when never set, so a stored 0 cannot be told apart from an
	 * absent value.
	 */
	private int Is_Editable;
	private int PPM_ID_PK;
	private String ProblemStatus;
	private int StateID;

	public String getCCD_Date() {
		return CCD_Date;
	}

	public void setCCD_Date(String CCD_Date) {
		this.CCD_Date = CCD_Date;
	}

	public String getCCD_DateText() {
		return CCD_DateText;
	}

	public void setCCD_DateText(String CCD_DateText) {
		this.CCD_DateText = CCD_DateText;
	}

	public String getCCD_DbDate() {
		return CCD_DbDate;
	}

	public void setCCD_DbDate(String CCD_DbDate) {
		this.CCD_DbDate = CCD_DbDate;
	}

	public String getCCD_Name() {
		return CCD_Name;
	}

	public void setCCD_Name(String CCD_Name) {
		this.CCD_Name = CCD_Name;
	}

	public int getIs_Editable() {
		return Is_Editable;
	}

	public void setIs_Editable(int Is_Editable) {
		this.Is_Editable = Is_Editable;
	}

	public int getPPM_ID_PK() {
		return PPM_ID_PK;
	}

	public void setPPM_ID_PK(int PPM_ID_PK) {
		this.PPM_ID_PK = PPM_ID_PK;
	}

	public String getProblemStatus() {
		return ProblemStatus;
	}

	public void setProblemStatus(String ProblemStatus) {
		this.ProblemStatus = ProblemStatus;
	}

	public int getStateID() {
		return StateID;
	}

	public void setStateID(int StateID) {
		this.StateID = StateID;
	}
}
