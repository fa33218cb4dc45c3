/*
 * Holds one problem entry as seven strings: physician name, diagnosis name, row key, onset date,
 * patient state key, and problem status as both key and text. Values are stored and returned
 * unchanged, and unset fields are null.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A patient problem (diagnosis) of the PHR.
 */
public class Problems implements Serializable {

	/**
	 * Fixed so serialized problems still load after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String Physician_Name;
	private String PPM_DiagnosisName;
	private String PPM_ID_PK;
	/**
	 * The onset date is an unparsed string, so sorting by it needs a parse by the caller.
	 */
	private String PPM_OnSetDate;
	private String PPM_PatientStateID_FK;
	/**
	 * The status key and the status text are separate, so a status change must set both to keep
	 * them matching.
	 */
	private String PPM_ProblemStatus_FK;
	private String PPM_ProblemStatus_Text;

	public String getPhysician_Name() {
		return Physician_Name;
	}

	public void setPhysician_Name(String Physician_Name) {
		this.Physician_Name = Physician_Name;
	}

	public String getPPM_DiagnosisName() {
		return PPM_DiagnosisName;
	}

	public void setPPM_DiagnosisName(String PPM_DiagnosisName) {
		this.PPM_DiagnosisName = PPM_DiagnosisName;
	}

	public String getPPM_ID_PK() {
		return PPM_ID_PK;
	}

	public void setPPM_ID_PK(String PPM_ID_PK) {
		this.PPM_ID_PK = PPM_ID_PK;
	}

	public String getPPM_OnSetDate() {
		return PPM_OnSetDate;
	}

	public void setPPM_OnSetDate(String PPM_OnSetDate) {
		this.PPM_OnSetDate = PPM_OnSetDate;
	}

	public String getPPM_PatientStateID_FK() {
		return PPM_PatientStateID_FK;
	}

	public void setPPM_PatientStateID_FK(String PPM_PatientStateID_FK) {
		this.PPM_PatientStateID_FK = PPM_PatientStateID_FK;
	}

	public String getPPM_ProblemStatus_FK() {
		return PPM_ProblemStatus_FK;
	}

	public void setPPM_ProblemStatus_FK(String PPM_ProblemStatus_FK) {
		this.PPM_ProblemStatus_FK = PPM_ProblemStatus_FK;
	}

	public String getPPM_ProblemStatus_Text() {
		return PPM_ProblemStatus_Text;
	}

	public void setPPM_ProblemStatus_Text(String PPM_ProblemStatus_Text) {
		this.PPM_ProblemStatus_Text = PPM_ProblemStatus_Text;
	}
}
