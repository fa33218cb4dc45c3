/*
 * Holds one provider's reference numbers, flags, name, image and place, plus two ints for its
 * place in the feed, each with a plain getter and setter. Gson maps JSON keys onto these exact
 * field names, so renaming a field breaks reading the stored home feed and preference. A key
 * missing from the JSON leaves its string null and its int 0.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A provider linked to the card. Field names are the keys of the Gson JSON kept in
 * home_feed.feed and in the preference Instal_Base_Providers.
 */
public class BaseProviders implements Serializable {

	/**
	 * Fixed so that Java serialization does not depend on a hash computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String AIR_Base_Provider_Ref_No;
	private String AIR_ID_PK;
	/**
	 * Flags are kept as strings, in the form the JSON carries them.
	 */
	private String AIR_Instal_Flag;
	private String AIR_Is_Primary_Provider;
	private String Auto_installed;
	/**
	 * Stored as an int, so an absent key reads as position 0.
	 */
	private int Feed_position;
	private String ID;
	private String Img;
	private String Name;
	private String Place;
	/**
	 * Also an int, so an absent key reads as 0, the same as a real id of 0.
	 */
	private int Selected_feed_id;

	public String getAIR_Base_Provider_Ref_No() {
		return AIR_Base_Provider_Ref_No;
	}

	public void setAIR_Base_Provider_Ref_No(String AIR_Base_Provider_Ref_No) {
		this.AIR_Base_Provider_Ref_No = AIR_Base_Provider_Ref_No;
	}

	public String getAIR_ID_PK() {
		return AIR_ID_PK;
	}

	public void setAIR_ID_PK(String AIR_ID_PK) {
		this.AIR_ID_PK = AIR_ID_PK;
	}

	public String getAIR_Instal_Flag() {
		return AIR_Instal_Flag;
	}

	public void setAIR_Instal_Flag(String AIR_Instal_Flag) {
		this.AIR_Instal_Flag = AIR_Instal_Flag;
	}

	public String getAIR_Is_Primary_Provider() {
		return AIR_Is_Primary_Provider;
	}

	public void setAIR_Is_Primary_Provider(String AIR_Is_Primary_Provider) {
		this.AIR_Is_Primary_Provider = AIR_Is_Primary_Provider;
	}

	public String getAuto_installed() {
		return Auto_installed;
	}

	public void setAuto_installed(String Auto_installed) {
		this.Auto_installed = Auto_installed;
	}

	public int getFeed_position() {
		return Feed_position;
	}

	public void setFeed_position(int Feed_position) {
		this.Feed_position = Feed_position;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getImg() {
		return Img;
	}

	public void setImg(String Img) {
		this.Img = Img;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getPlace() {
		return Place;
	}

	public void setPlace(String Place) {
		this.Place = Place;
	}

	public int getSelected_feed_id() {
		return Selected_feed_id;
	}

	public void setSelected_feed_id(int Selected_feed_id) {
		this.Selected_feed_id = Selected_feed_id;
	}
}
