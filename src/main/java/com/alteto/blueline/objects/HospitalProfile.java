/*
 * Carries one hospital's profile as flat string state: name, identifiers, about text, type,
 * in-patient facility, bed count, services, address parts, coordinates, image links and website.
 * Each accessor pair reads or writes one field with no validation or derived value, so every field
 * is null until set. Being Serializable, the whole profile can be passed as one object by Java
 * serialization.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A hospital profile. Field names are the keys of the Gson JSON kept in home_feed.feed.
 */
public class HospitalProfile implements Serializable {

	/**
	 * Pinned so that serialized profiles survive compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String CoverPhoto;
	/**
	 * City appears in both HUAD_City and PL_City, and district in District_Name; this class keeps
	 * them apart and picks none as the one to show.
	 */
	private String District_Name;
	private String HL_Hodo_UserType_FK;
	private String HPD_About;
	private String HPD_Hospital_Type;
	/**
	 * In-patient facility and bed count are strings, so a yes/no test or a number must be parsed
	 * by the reader, guarding against null.
	 */
	private String HPD_InPatientFacility;
	private String HPD_NoOfBeds;
	/**
	 * Services arrive as one string; splitting it into items, if needed, is left to callers.
	 */
	private String HPD_Services;
	/**
	 * HU_Hodo_ID and HL_Hodo_UserType_FK are both strings, so compare them with equals.
	 */
	private String HU_Hodo_ID;
	private String HU_Name;
	private String HUAD_AddressLine;
	private String HUAD_City;
	/**
	 * Coordinates are text; a caller must parse both and skip the map when either is null or
	 * blank.
	 */
	private String HUAD_Latitude;
	private String HUAD_Longitude;
	private String HUAD_Street;
	/**
	 * The profile image and the cover photo are separate fields with no fallback between them.
	 */
	private String PI_Image_URL;
	private String PL_City;
	private String PL_PostName;
	private String Provider_Hodo_Type;
	/**
	 * The website is stored exactly as set, with no URL check.
	 */
	private String Website;

	public String getCoverPhoto() {
		return CoverPhoto;
	}

	public void setCoverPhoto(String CoverPhoto) {
		this.CoverPhoto = CoverPhoto;
	}

	public String getDistrict_Name() {
		return District_Name;
	}

	public void setDistrict_Name(String District_Name) {
		this.District_Name = District_Name;
	}

	public String getHL_Hodo_UserType_FK() {
		return HL_Hodo_UserType_FK;
	}

	public void setHL_Hodo_UserType_FK(String HL_Hodo_UserType_FK) {
		this.HL_Hodo_UserType_FK = HL_Hodo_UserType_FK;
	}

	public String getHPD_About() {
		return HPD_About;
	}

	public void setHPD_About(String HPD_About) {
		this.HPD_About = HPD_About;
	}

	public String getHPD_Hospital_Type() {
		return HPD_Hospital_Type;
	}

	public void setHPD_Hospital_Type(String HPD_Hospital_Type) {
		this.HPD_Hospital_Type = HPD_Hospital_Type;
	}

	public String getHPD_InPatientFacility() {
		return HPD_InPatientFacility;
	}

	public void setHPD_InPatientFacility(String HPD_InPatientFacility) {
		this.HPD_InPatientFacility = HPD_InPatientFacility;
	}

	public String getHPD_NoOfBeds() {
		return HPD_NoOfBeds;
	}

	public void setHPD_NoOfBeds(String HPD_NoOfBeds) {
		this.HPD_NoOfBeds = HPD_NoOfBeds;
	}

	public String getHPD_Services() {
		return HPD_Services;
	}

	public void setHPD_Services(String HPD_Services) {
		this.HPD_Services = HPD_Services;
	}

	public String getHU_Hodo_ID() {
		return HU_Hodo_ID;
	}

	public void setHU_Hodo_ID(String HU_Hodo_ID) {
		this.HU_Hodo_ID = HU_Hodo_ID;
	}

	public String getHU_Name() {
		return HU_Name;
	}

	public void setHU_Name(String HU_Name) {
		this.HU_Name = HU_Name;
	}

	public String getHUAD_AddressLine() {
		return HUAD_AddressLine;
	}

	public void setHUAD_AddressLine(String HUAD_AddressLine) {
		this.HUAD_AddressLine = HUAD_AddressLine;
	}

	public String getHUAD_City() {
		return HUAD_City;
	}

	public void setHUAD_City(String HUAD_City) {
		this.HUAD_City = HUAD_City;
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

	public String getHUAD_Street() {
		return HUAD_Street;
	}

	public void setHUAD_Street(String HUAD_Street) {
		this.HUAD_Street = HUAD_Street;
	}

	public String getPI_Image_URL() {
		return PI_Image_URL;
	}

	public void setPI_Image_URL(String PI_Image_URL) {
		this.PI_Image_URL = PI_Image_URL;
	}

	public String getPL_City() {
		return PL_City;
	}

	public void setPL_City(String PL_City) {
		this.PL_City = PL_City;
	}

	public String getPL_PostName() {
		return PL_PostName;
	}

	public void setPL_PostName(String PL_PostName) {
		this.PL_PostName = PL_PostName;
	}

	public String getProvider_Hodo_Type() {
		return Provider_Hodo_Type;
	}

	public void setProvider_Hodo_Type(String Provider_Hodo_Type) {
		this.Provider_Hodo_Type = Provider_Hodo_Type;
	}

	public String getWebsite() {
		return Website;
	}

	public void setWebsite(String Website) {
		this.Website = Website;
	}
}
