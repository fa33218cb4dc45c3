/*
 * Holds one hospital entry of an emergency card as five strings, each set and read unchanged;
 * absent values remain null.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A hospital of the emergency card.
 */
public class HospitalDetails implements Serializable {

	/**
	 * Fixed so serialized entries still load after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String PEHD_Hospital_City;
	/**
	 * The contact number is a string, which keeps leading zeros and symbols such as a plus sign
	 * that a numeric type would lose.
	 */
	private String PEHD_Hospital_Contact_No;
	private String PEHD_Hospital_MR_No;
	private String PEHD_Hospital_Name;
	/**
	 * The row key is a string, so compare it with equals.
	 */
	private String PEHD_ID_PK;

	public String getPEHD_Hospital_City() {
		return PEHD_Hospital_City;
	}

	public void setPEHD_Hospital_City(String PEHD_Hospital_City) {
		this.PEHD_Hospital_City = PEHD_Hospital_City;
	}

	public String getPEHD_Hospital_Contact_No() {
		return PEHD_Hospital_Contact_No;
	}

	public void setPEHD_Hospital_Contact_No(String PEHD_Hospital_Contact_No) {
		this.PEHD_Hospital_Contact_No = PEHD_Hospital_Contact_No;
	}

	public String getPEHD_Hospital_MR_No() {
		return PEHD_Hospital_MR_No;
	}

	public void setPEHD_Hospital_MR_No(String PEHD_Hospital_MR_No) {
		this.PEHD_Hospital_MR_No = PEHD_Hospital_MR_No;
	}

	public String getPEHD_Hospital_Name() {
		return PEHD_Hospital_Name;
	}

	public void setPEHD_Hospital_Name(String PEHD_Hospital_Name) {
		this.PEHD_Hospital_Name = PEHD_Hospital_Name;
	}

	public String getPEHD_ID_PK() {
		return PEHD_ID_PK;
	}

	public void setPEHD_ID_PK(String PEHD_ID_PK) {
		this.PEHD_ID_PK = PEHD_ID_PK;
	}
}
