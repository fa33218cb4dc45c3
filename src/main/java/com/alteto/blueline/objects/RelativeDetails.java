/*
 * Holds one relative entry of an emergency card as six strings: relation key, row key, number
 * status, relation text, contact number and name. Each accessor pair reads or writes one field
 * unchanged, and unset fields stay null.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A relative of the emergency card.
 */
public class RelativeDetails implements Serializable {

	/**
	 * Fixed so serialized entries still load after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The relation is kept both as a key here and as text in PERD_Relation, and nothing here keeps
	 * the two in step.
	 */
	private String PERD_GenRelatives_FK;
	private String PERD_ID_PK;
	private String PERD_Number_Status;
	private String PERD_Relation;
	/**
	 * The contact number is text, which keeps leading zeros and a plus sign.
	 */
	private String PERD_Relatives_Contact_No;
	private String PERD_Relatives_Name;

	public String getPERD_GenRelatives_FK() {
		return PERD_GenRelatives_FK;
	}

	public void setPERD_GenRelatives_FK(String PERD_GenRelatives_FK) {
		this.PERD_GenRelatives_FK = PERD_GenRelatives_FK;
	}

	public String getPERD_ID_PK() {
		return PERD_ID_PK;
	}

	public void setPERD_ID_PK(String PERD_ID_PK) {
		this.PERD_ID_PK = PERD_ID_PK;
	}

	public String getPERD_Number_Status() {
		return PERD_Number_Status;
	}

	public void setPERD_Number_Status(String PERD_Number_Status) {
		this.PERD_Number_Status = PERD_Number_Status;
	}

	public String getPERD_Relation() {
		return PERD_Relation;
	}

	public void setPERD_Relation(String PERD_Relation) {
		this.PERD_Relation = PERD_Relation;
	}

	public String getPERD_Relatives_Contact_No() {
		return PERD_Relatives_Contact_No;
	}

	public void setPERD_Relatives_Contact_No(String PERD_Relatives_Contact_No) {
		this.PERD_Relatives_Contact_No = PERD_Relatives_Contact_No;
	}

	public String getPERD_Relatives_Name() {
		return PERD_Relatives_Name;
	}

	public void setPERD_Relatives_Name(String PERD_Relatives_Name) {
		this.PERD_Relatives_Name = PERD_Relatives_Name;
	}
}
