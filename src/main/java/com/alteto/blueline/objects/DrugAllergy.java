/*
 * Holds one allergy record as string fields with a get and set pair each: allergen key and name,
 * reaction, cause, date identified, comment, record key and severity. No logic runs on any value,
 * and fields never set stay null.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A drug or non-drug allergy entry of the patient.
 */
public class DrugAllergy implements Serializable {

	/**
	 * Pinned so that Java-serialized records remain readable while the field set changes
	 * compatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String AllergenID_FK;
	private String AllergenName;
	private String ARL_Reaction;
	private String CausedBy;
	/**
	 * The identified date stays an unparsed string; ordering or formatting it is the caller's job.
	 */
	private String DateIdentified;
	private String PAD_Comment;
	private String PAD_ID_PK;
	/**
	 * Severity is free text here, with no check against a fixed set of values.
	 */
	private String PAD_Severity;

	public String getAllergenID_FK() {
		return AllergenID_FK;
	}

	public void setAllergenID_FK(String AllergenID_FK) {
		this.AllergenID_FK = AllergenID_FK;
	}

	public String getAllergenName() {
		return AllergenName;
	}

	public void setAllergenName(String AllergenName) {
		this.AllergenName = AllergenName;
	}

	public String getARL_Reaction() {
		return ARL_Reaction;
	}

	public void setARL_Reaction(String ARL_Reaction) {
		this.ARL_Reaction = ARL_Reaction;
	}

	public String getCausedBy() {
		return CausedBy;
	}

	public void setCausedBy(String CausedBy) {
		this.CausedBy = CausedBy;
	}

	public String getDateIdentified() {
		return DateIdentified;
	}

	public void setDateIdentified(String DateIdentified) {
		this.DateIdentified = DateIdentified;
	}

	public String getPAD_Comment() {
		return PAD_Comment;
	}

	public void setPAD_Comment(String PAD_Comment) {
		this.PAD_Comment = PAD_Comment;
	}

	public String getPAD_ID_PK() {
		return PAD_ID_PK;
	}

	public void setPAD_ID_PK(String PAD_ID_PK) {
		this.PAD_ID_PK = PAD_ID_PK;
	}

	public String getPAD_Severity() {
		return PAD_Severity;
	}

	public void setPAD_Severity(String PAD_Severity) {
		this.PAD_Severity = PAD_Severity;
	}
}
