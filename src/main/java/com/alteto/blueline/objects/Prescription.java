/*
 * Holds one medication line as ten strings: physician name, dose unit key and name, drug key and
 * name, frequency name and key, line key, medication key and quantity. Accessors keep values as
 * set, with no lookup from a key to its name, and unset fields are null.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A prescribed medication line.
 */
public class Prescription implements Serializable {

	/**
	 * Pinned so serialized lines stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String Physician_Name;
	/**
	 * The unit key and its display name are separate fields; setting one never updates the other,
	 * so a caller changing the unit must set both.
	 */
	private String PNRM_DoseUnit;
	private String PNRM_DoseUnitName;
	private String PNRM_DrugID_FK;
	private String PNRM_DrugName;
	/**
	 * Frequency likewise keeps its name and its key apart.
	 */
	private String PNRM_FreqName;
	private String PNRM_Frequency;
	private String PNRM_ID_PK;
	private String PNRM_MedicationID_FK;
	/**
	 * Quantity is text, so any count or total needs a parse that handles null and non-numeric
	 * values.
	 */
	private String PNRM_Quantity;

	public String getPhysician_Name() {
		return Physician_Name;
	}

	public void setPhysician_Name(String Physician_Name) {
		this.Physician_Name = Physician_Name;
	}

	public String getPNRM_DoseUnit() {
		return PNRM_DoseUnit;
	}

	public void setPNRM_DoseUnit(String PNRM_DoseUnit) {
		this.PNRM_DoseUnit = PNRM_DoseUnit;
	}

	public String getPNRM_DoseUnitName() {
		return PNRM_DoseUnitName;
	}

	public void setPNRM_DoseUnitName(String PNRM_DoseUnitName) {
		this.PNRM_DoseUnitName = PNRM_DoseUnitName;
	}

	public String getPNRM_DrugID_FK() {
		return PNRM_DrugID_FK;
	}

	public void setPNRM_DrugID_FK(String PNRM_DrugID_FK) {
		this.PNRM_DrugID_FK = PNRM_DrugID_FK;
	}

	public String getPNRM_DrugName() {
		return PNRM_DrugName;
	}

	public void setPNRM_DrugName(String PNRM_DrugName) {
		this.PNRM_DrugName = PNRM_DrugName;
	}

	public String getPNRM_FreqName() {
		return PNRM_FreqName;
	}

	public void setPNRM_FreqName(String PNRM_FreqName) {
		this.PNRM_FreqName = PNRM_FreqName;
	}

	public String getPNRM_Frequency() {
		return PNRM_Frequency;
	}

	public void setPNRM_Frequency(String PNRM_Frequency) {
		this.PNRM_Frequency = PNRM_Frequency;
	}

	public String getPNRM_ID_PK() {
		return PNRM_ID_PK;
	}

	public void setPNRM_ID_PK(String PNRM_ID_PK) {
		this.PNRM_ID_PK = PNRM_ID_PK;
	}

	public String getPNRM_MedicationID_FK() {
		return PNRM_MedicationID_FK;
	}

	public void setPNRM_MedicationID_FK(String PNRM_MedicationID_FK) {
		this.PNRM_MedicationID_FK = PNRM_MedicationID_FK;
	}

	public String getPNRM_Quantity() {
		return PNRM_Quantity;
	}

	public void setPNRM_Quantity(String PNRM_Quantity) {
		this.PNRM_Quantity = PNRM_Quantity;
	}
}
