/*
 * Holds one login choice as five strings, Hodo_id, HUT_DisplayName, HUT_UserType, Name and
 * Profile_Img, each behind a plain getter and setter with no checks or derived values.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A login available for the verified mobile number.
 */
public class signinuser implements Serializable {

	/**
	 * Changing this value stops objects serialized with the old value from being read back.
	 */
	private static final long serialVersionUID = 1L;

	private String Hodo_id;
	private String HUT_DisplayName;
	/**
	 * HUT_UserType is free text; nothing here limits it to known values.
	 */
	private String HUT_UserType;
	private String Name;
	private String Profile_Img;

	public String getHodo_id() {
		return Hodo_id;
	}

	public void setHodo_id(String Hodo_id) {
		this.Hodo_id = Hodo_id;
	}

	public String getHUT_DisplayName() {
		return HUT_DisplayName;
	}

	public void setHUT_DisplayName(String HUT_DisplayName) {
		this.HUT_DisplayName = HUT_DisplayName;
	}

	public String getHUT_UserType() {
		return HUT_UserType;
	}

	public void setHUT_UserType(String HUT_UserType) {
		this.HUT_UserType = HUT_UserType;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getProfile_Img() {
		return Profile_Img;
	}

	public void setProfile_Img(String Profile_Img) {
		this.Profile_Img = Profile_Img;
	}
}
