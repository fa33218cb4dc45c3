/*
 * Holds one insurance policy entry of an emergency card as four strings, each read and written
 * unchanged; unset ones are null.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * An insurance policy of the emergency card.
 */
public class InsureDetails implements Serializable {

	/**
	 * Fixed version id so serialized entries still load after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String PEID_ID_PK;
	/**
	 * The contact number is a string, which keeps leading zeros and a plus sign intact.
	 */
	private String PEID_Insurance_Company_Contact_No;
	private String PEID_Insurance_Company_Name;
	/**
	 * The policy number is text, so letters and separators in it survive.
	 */
	private String PEID_Insurance_Policy_No;

	public String getPEID_ID_PK() {
		return PEID_ID_PK;
	}

	public void setPEID_ID_PK(String PEID_ID_PK) {
		this.PEID_ID_PK = PEID_ID_PK;
	}

	public String getPEID_Insurance_Company_Contact_No() {
		return PEID_Insurance_Company_Contact_No;
	}

	public void setPEID_Insurance_Company_Contact_No(String PEID_Insurance_Company_Contact_No) {
		this.PEID_Insurance_Company_Contact_No = PEID_Insurance_Company_Contact_No;
	}

	public String getPEID_Insurance_Company_Name() {
		return PEID_Insurance_Company_Name;
	}

	public void setPEID_Insurance_Company_Name(String PEID_Insurance_Company_Name) {
		this.PEID_Insurance_Company_Name = PEID_Insurance_Company_Name;
	}

	public String getPEID_Insurance_Policy_No() {
		return PEID_Insurance_Policy_No;
	}

	public void setPEID_Insurance_Policy_No(String PEID_Insurance_Policy_No) {
		this.PEID_Insurance_Policy_No = PEID_Insurance_Policy_No;
	}
}
