/*
 * Carries one doctor's profile as flat string state: names, qualification, address parts, map
 * coordinates, image links, profile sections with their show flags, and scheduling and payment
 * settings. Each getter returns its field as stored and each setter overwrites it, with no
 * validation, trimming or derived value. Every field except ASK_Enabled starts as null, so readers
 * must guard all the others. Being Serializable, a whole profile can be written and read back by
 * Java serialization.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A doctor profile. Field names are the keys of the Gson JSON kept in home_feed.feed.
 */
public class DoctorProfile implements Serializable {

	/**
	 * Fixed so that serialized profiles stay readable after compatible field changes; bumping it
	 * rejects every earlier serialized form.
	 */
	private static final long serialVersionUID = 1L;

	// "" rather than null: the doctor search (500) does not send it, and DoctorProfileViewActivity reads it unguarded
	private String ASK_Enabled = "";
	/**
	 * This field shares its name with the City type in this package; inside this class an
	 * unqualified City in an expression means this field, so the type would need its full name
	 * here.
	 */
	private String City;
	/**
	 * Kept as text, so any arithmetic on the charge needs a parse by the caller that handles null
	 * and non-numeric values.
	 */
	private String Consultation_Charge;
	private String CoverPhoto;
	private String Department;
	/**
	 * The employee key is a String, not a number, so comparisons must use equals rather than ==.
	 */
	private String EM_EmployeeID_PK;
	private String EM_FirstName;
	private String EM_LastName;
	/**
	 * Name parts are stored separately; joining them for display, including skipping a null middle
	 * name, is up to callers.
	 */
	private String EM_MiddleName;
	private String EM_Qualification;
	/**
	 * Address parts are held unjoined, and any of them may be null independently of the others.
	 */
	private String EMEx_AddressLine;
	private String EMEx_Country;
	private String EMEx_District;
	private String EMEx_State;
	private String EMEx_Street;
	private String HL_Hodo_UserType_FK;
	private String Hospital_Name;
	/**
	 * Latitude and longitude are strings; a map caller must parse both and handle null or blank
	 * values before building a coordinate.
	 */
	private String HUAD_Latitude;
	private String HUAD_Longitude;
	/**
	 * The two image fields, PI_Image_URL and CoverPhoto, are kept apart, and nothing here falls
	 * back from one to the other.
	 */
	private String PI_Image_URL;
	private String PostName;
	private String PPD_AboutMe;
	private String PPD_Awards_Recognitions;
	/**
	 * Section text and its matching PPD_Show_ flag are separate fields, so hiding a section
	 * depends on the reader checking the flag; this class never blanks the text.
	 */
	private String PPD_Education;
	private String PPD_Experience;
	private String PPD_Experience_Text;
	private String PPD_Memberships;
	private String PPD_Registrations;
	/**
	 * The show flags are strings, so any yes/no test is a string comparison whose expected values
	 * are not fixed here.
	 */
	private String PPD_Show_Education;
	private String PPD_Show_Experience;
	private String PPD_Show_Memberships;
	private String PPD_Show_Registrations;
	/**
	 * Scheduling and payment settings are also strings; callers decide how to read them as
	 * booleans, amounts or day counts.
	 */
	private String PSM_AutoConfirm;
	private String PSM_Collect_Payment_Online;
	private String PSM_Hodo_Service_Charge;
	private String PSM_NoReVisit_Charge_Days;
	private String SL_Specialisation_Name;
	private String TL_Name;
	private String Website;

	/**
	 * Returns the empty string when never set, so calling isEmpty() or equals on the result cannot
	 * fail on null unless a setter has stored null.
	 */
	public String getASK_Enabled() {
		return ASK_Enabled;
	}

	/**
	 * Accepts null without replacing it with the default, which would bring back the null that the
	 * initializer avoids.
	 */
	public void setASK_Enabled(String ASK_Enabled) {
		this.ASK_Enabled = ASK_Enabled;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String City) {
		this.City = City;
	}

	public String getConsultation_Charge() {
		return Consultation_Charge;
	}

	public void setConsultation_Charge(String Consultation_Charge) {
		this.Consultation_Charge = Consultation_Charge;
	}

	public String getCoverPhoto() {
		return CoverPhoto;
	}

	public void setCoverPhoto(String CoverPhoto) {
		this.CoverPhoto = CoverPhoto;
	}

	public String getDepartment() {
		return Department;
	}

	public void setDepartment(String Department) {
		this.Department = Department;
	}

	public String getEM_EmployeeID_PK() {
		return EM_EmployeeID_PK;
	}

	public void setEM_EmployeeID_PK(String EM_EmployeeID_PK) {
		this.EM_EmployeeID_PK = EM_EmployeeID_PK;
	}

	public String getEM_FirstName() {
		return EM_FirstName;
	}

	public void setEM_FirstName(String EM_FirstName) {
		this.EM_FirstName = EM_FirstName;
	}

	public String getEM_LastName() {
		return EM_LastName;
	}

	public void setEM_LastName(String EM_LastName) {
		this.EM_LastName = EM_LastName;
	}

	public String getEM_MiddleName() {
		return EM_MiddleName;
	}

	public void setEM_MiddleName(String EM_MiddleName) {
		this.EM_MiddleName = EM_MiddleName;
	}

	public String getEM_Qualification() {
		return EM_Qualification;
	}

	public void setEM_Qualification(String EM_Qualification) {
		this.EM_Qualification = EM_Qualification;
	}

	public String getEMEx_AddressLine() {
		return EMEx_AddressLine;
	}

	public void setEMEx_AddressLine(String EMEx_AddressLine) {
		this.EMEx_AddressLine = EMEx_AddressLine;
	}

	public String getEMEx_Country() {
		return EMEx_Country;
	}

	public void setEMEx_Country(String EMEx_Country) {
		this.EMEx_Country = EMEx_Country;
	}

	public String getEMEx_District() {
		return EMEx_District;
	}

	public void setEMEx_District(String EMEx_District) {
		this.EMEx_District = EMEx_District;
	}

	public String getEMEx_State() {
		return EMEx_State;
	}

	public void setEMEx_State(String EMEx_State) {
		this.EMEx_State = EMEx_State;
	}

	public String getEMEx_Street() {
		return EMEx_Street;
	}

	public void setEMEx_Street(String EMEx_Street) {
		this.EMEx_Street = EMEx_Street;
	}

	public String getHL_Hodo_UserType_FK() {
		return HL_Hodo_UserType_FK;
	}

	public void setHL_Hodo_UserType_FK(String HL_Hodo_UserType_FK) {
		this.HL_Hodo_UserType_FK = HL_Hodo_UserType_FK;
	}

	public String getHospital_Name() {
		return Hospital_Name;
	}

	public void setHospital_Name(String Hospital_Name) {
		this.Hospital_Name = Hospital_Name;
	}

	public String getHUAD_Latitude() {
		return HUAD_Latitude;
	}

	public void setHUAD_Latitude(String HUAD_Latitude) {
		this.HUAD_Latitude = HUAD_Latitude;
	}

	public String getHUAD_Longitude() {
		return HUAD_Longitude;
	}

	public void setHUAD_Longitude(String HUAD_Longitude) {
		this.HUAD_Longitude = HUAD_Longitude;
	}

	public String getPI_Image_URL() {
		return PI_Image_URL;
	}

	public void setPI_Image_URL(String PI_Image_URL) {
		this.PI_Image_URL = PI_Image_URL;
	}

	public String getPostName() {
		return PostName;
	}

	public void setPostName(String PostName) {
		this.PostName = PostName;
	}

	public String getPPD_AboutMe() {
		return PPD_AboutMe;
	}

	public void setPPD_AboutMe(String PPD_AboutMe) {
		this.PPD_AboutMe = PPD_AboutMe;
	}

	public String getPPD_Awards_Recognitions() {
		return PPD_Awards_Recognitions;
	}

	public void setPPD_Awards_Recognitions(String PPD_Awards_Recognitions) {
		this.PPD_Awards_Recognitions = PPD_Awards_Recognitions;
	}

	public String getPPD_Education() {
		return PPD_Education;
	}

	public void setPPD_Education(String PPD_Education) {
		this.PPD_Education = PPD_Education;
	}

	public String getPPD_Experience() {
		return PPD_Experience;
	}

	public void setPPD_Experience(String PPD_Experience) {
		this.PPD_Experience = PPD_Experience;
	}

	public String getPPD_Experience_Text() {
		return PPD_Experience_Text;
	}

	public void setPPD_Experience_Text(String PPD_Experience_Text) {
		this.PPD_Experience_Text = PPD_Experience_Text;
	}

	public String getPPD_Memberships() {
		return PPD_Memberships;
	}

	public void setPPD_Memberships(String PPD_Memberships) {
		this.PPD_Memberships = PPD_Memberships;
	}

	public String getPPD_Registrations() {
		return PPD_Registrations;
	}

	public void setPPD_Registrations(String PPD_Registrations) {
		this.PPD_Registrations = PPD_Registrations;
	}

	public String getPPD_Show_Education() {
		return PPD_Show_Education;
	}

	public void setPPD_Show_Education(String PPD_Show_Education) {
		this.PPD_Show_Education = PPD_Show_Education;
	}

	public String getPPD_Show_Experience() {
		return PPD_Show_Experience;
	}

	public void setPPD_Show_Experience(String PPD_Show_Experience) {
		this.PPD_Show_Experience = PPD_Show_Experience;
	}

	public String getPPD_Show_Memberships() {
		return PPD_Show_Memberships;
	}

	public void setPPD_Show_Memberships(String PPD_Show_Memberships) {
		this.PPD_Show_Memberships = PPD_Show_Memberships;
	}

	public String getPPD_Show_Registrations() {
		return PPD_Show_Registrations;
	}

	public void setPPD_Show_Registrations(String PPD_Show_Registrations) {
		this.PPD_Show_Registrations = PPD_Show_Registrations;
	}

	public String getPSM_AutoConfirm() {
		return PSM_AutoConfirm;
	}

	public void setPSM_AutoConfirm(String PSM_AutoConfirm) {
		this.PSM_AutoConfirm = PSM_AutoConfirm;
	}

	public String getPSM_Collect_Payment_Online() {
		return PSM_Collect_Payment_Online;
	}

	public void setPSM_Collect_Payment_Online(String PSM_Collect_Payment_Online) {
		this.PSM_Collect_Payment_Online = PSM_Collect_Payment_Online;
	}

	public String getPSM_Hodo_Service_Charge() {
		return PSM_Hodo_Service_Charge;
	}

	public void setPSM_Hodo_Service_Charge(String PSM_Hodo_Service_Charge) {
		this.PSM_Hodo_Service_Charge = PSM_Hodo_Service_Charge;
	}

	public String getPSM_NoReVisit_Charge_Days() {
		return PSM_NoReVisit_Charge_Days;
	}

	public void setPSM_NoReVisit_Charge_Days(String PSM_NoReVisit_Charge_Days) {
		this.PSM_NoReVisit_Charge_Days = PSM_NoReVisit_Charge_Days;
	}

	public String getSL_Specialisation_Name() {
		return SL_Specialisation_Name;
	}

	public void setSL_Specialisation_Name(String SL_Specialisation_Name) {
		this.SL_Specialisation_Name = SL_Specialisation_Name;
	}

	public String getTL_Name() {
		return TL_Name;
	}

	public void setTL_Name(String TL_Name) {
		this.TL_Name = TL_Name;
	}

	public String getWebsite() {
		return Website;
	}

	/**
	 * The website is stored as given, with no URL check on set.
	 */
	public void setWebsite(String Website) {
		this.Website = Website;
	}
}
