/*
 * Holds one physician entry of an emergency card as three strings: contact number, name and row
 * key, each set and read unchanged.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A primary physician of the emergency card.
 */
public class PhysicianDetails implements Serializable {

	/**
	 * Fixed so serialized entries read back after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text so leading zeros and a plus sign survive.
	 */
	private String PEPD_Doctor_Contact_No;
	private String PEPD_Doctor_Name;
	private String PEPD_ID_PK;

	public String getPEPD_Doctor_Contact_No() {
		return PEPD_Doctor_Contact_No;
	}

	public void setPEPD_Doctor_Contact_No(String PEPD_Doctor_Contact_No) {
		this.PEPD_Doctor_Contact_No = PEPD_Doctor_Contact_No;
	}

	public String getPEPD_Doctor_Name() {
		return PEPD_Doctor_Name;
	}

	public void setPEPD_Doctor_Name(String PEPD_Doctor_Name) {
		this.PEPD_Doctor_Name = PEPD_Doctor_Name;
	}

	public String getPEPD_ID_PK() {
		return PEPD_ID_PK;
	}

	public void setPEPD_ID_PK(String PEPD_ID_PK) {
		this.PEPD_ID_PK = PEPD_ID_PK;
	}
}
