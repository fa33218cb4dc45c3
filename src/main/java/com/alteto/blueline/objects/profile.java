/*
 * Holds thirteen string fields of a patient profile, each behind a plain getter and setter with no
 * checks, so every value is kept in whatever text form the caller gives. Gender and Title each
 * have a separate _id field beside the shown text; the two halves of each pair are set
 * independently, and nothing here keeps them consistent.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * The signed-in patient's basic and contact profile.
 */
public class profile implements Serializable {

	/**
	 * Changing this value stops profiles serialized with the old value from being read back.
	 */
	private static final long serialVersionUID = 1L;

	private String Address1;
	private String Address2;
	private String City;
	/**
	 * Dataofbith is a plain string; nothing here parses it or checks its format.
	 */
	private String Dataofbith;
	private String Email;
	private String FirstName;
	private String Gender;
	private String Gender_id;
	private String LastName;
	/**
	 * Mobile and Pincode are kept as text, so leading zeros and any separators survive unchanged.
	 */
	private String Mobile;
	private String Pincode;
	private String Title;
	private String Title_id;

	public String getAddress1() {
		return Address1;
	}

	public void setAddress1(String Address1) {
		this.Address1 = Address1;
	}

	public String getAddress2() {
		return Address2;
	}

	public void setAddress2(String Address2) {
		this.Address2 = Address2;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String City) {
		this.City = City;
	}

	public String getDataofbith() {
		return Dataofbith;
	}

	public void setDataofbith(String Dataofbith) {
		this.Dataofbith = Dataofbith;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String Email) {
		this.Email = Email;
	}

	public String getFirstName() {
		return FirstName;
	}

	public void setFirstName(String FirstName) {
		this.FirstName = FirstName;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String Gender) {
		this.Gender = Gender;
	}

	public String getGender_id() {
		return Gender_id;
	}

	public void setGender_id(String Gender_id) {
		this.Gender_id = Gender_id;
	}

	public String getLastName() {
		return LastName;
	}

	public void setLastName(String LastName) {
		this.LastName = LastName;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String Mobile) {
		this.Mobile = Mobile;
	}

	public String getPincode() {
		return Pincode;
	}

	public void setPincode(String Pincode) {
		this.Pincode = Pincode;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public String getTitle_id() {
		return Title_id;
	}

	public void setTitle_id(String Title_id) {
		this.Title_id = Title_id;
	}
}
