/*
 * Holds one home-care service offering as five string fields: description, key, price, provider
 * key and name. Getters return what setters stored, with no conversion, so unset fields read as
 * null.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A home-care service of the base provider.
 */
public class HomeService implements Serializable {

	/**
	 * Pinned so serialized services stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String HCSP_Description;
	private String HCSP_ID_PK;
	/**
	 * The price is stored as text; callers parse it before any sum or comparison.
	 */
	private String HCSP_Price;
	private String HCSP_Provider_FK;
	private String HCSP_Service_Name;

	public String getHCSP_Description() {
		return HCSP_Description;
	}

	public void setHCSP_Description(String HCSP_Description) {
		this.HCSP_Description = HCSP_Description;
	}

	public String getHCSP_ID_PK() {
		return HCSP_ID_PK;
	}

	public void setHCSP_ID_PK(String HCSP_ID_PK) {
		this.HCSP_ID_PK = HCSP_ID_PK;
	}

	public String getHCSP_Price() {
		return HCSP_Price;
	}

	public void setHCSP_Price(String HCSP_Price) {
		this.HCSP_Price = HCSP_Price;
	}

	public String getHCSP_Provider_FK() {
		return HCSP_Provider_FK;
	}

	public void setHCSP_Provider_FK(String HCSP_Provider_FK) {
		this.HCSP_Provider_FK = HCSP_Provider_FK;
	}

	public String getHCSP_Service_Name() {
		return HCSP_Service_Name;
	}

	public void setHCSP_Service_Name(String HCSP_Service_Name) {
		this.HCSP_Service_Name = HCSP_Service_Name;
	}
}
