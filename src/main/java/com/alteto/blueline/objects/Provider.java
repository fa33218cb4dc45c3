/*
 * Holds one provider search row as seven strings and makes its name the text that list display and
 * filtering use. Getters and setters move values unchanged; toString is the only logic, turning a
 * null name into an empty string.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A provider in the provider search list.
 */
public class Provider implements Serializable {

	/**
	 * Pinned so serialized providers still load after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String HODO_ID;
	private String HODO_Name;
	private String Hospital_Name;
	private String HUT_UserType;
	private String Other_Details;
	private String PI_Image_URL;
	private String Place;

	public String getHODO_ID() {
		return HODO_ID;
	}

	public void setHODO_ID(String HODO_ID) {
		this.HODO_ID = HODO_ID;
	}

	public String getHODO_Name() {
		return HODO_Name;
	}

	public void setHODO_Name(String HODO_Name) {
		this.HODO_Name = HODO_Name;
	}

	public String getHospital_Name() {
		return Hospital_Name;
	}

	public void setHospital_Name(String Hospital_Name) {
		this.Hospital_Name = Hospital_Name;
	}

	public String getHUT_UserType() {
		return HUT_UserType;
	}

	public void setHUT_UserType(String HUT_UserType) {
		this.HUT_UserType = HUT_UserType;
	}

	public String getOther_Details() {
		return Other_Details;
	}

	public void setOther_Details(String Other_Details) {
		this.Other_Details = Other_Details;
	}

	public String getPI_Image_URL() {
		return PI_Image_URL;
	}

	public void setPI_Image_URL(String PI_Image_URL) {
		this.PI_Image_URL = PI_Image_URL;
	}

	public String getPlace() {
		return Place;
	}

	public void setPlace(String Place) {
		this.Place = Place;
	}

	// The search filter matches on this; it is the name the row shows.
	@Override
	public String toString() {
		// A null name maps to "", so string handling or a filter call on the result never meets
		// null; a row whose HODO_Name was never set reads as empty text, not the word null.
		return HODO_Name == null ? "" : HODO_Name;
	}
}
