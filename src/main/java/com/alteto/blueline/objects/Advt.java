/*
 * Holds one advert's image, install details, intent target and text, with one getter and setter
 * per field. Gson matches JSON keys to field names by default, so renaming a field stops stored
 * feeds from filling it.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * An advert card. Field names are the keys of the Gson JSON kept in home_feed.feed.
 */
public class Advt implements Serializable {

	/**
	 * A fixed UID keeps Java serialization of this class from depending on a computed hash.
	 */
	private static final long serialVersionUID = 1L;

	private String Img;
	private String Install;
	private String Install_Link;
	private String Intent;
	private String Intent_URL;
	private String Text;

	public String getImg() {
		return Img;
	}

	public void setImg(String Img) {
		this.Img = Img;
	}

	public String getInstall() {
		return Install;
	}

	public void setInstall(String Install) {
		this.Install = Install;
	}

	public String getInstall_Link() {
		return Install_Link;
	}

	public void setInstall_Link(String Install_Link) {
		this.Install_Link = Install_Link;
	}

	public String getIntent() {
		return Intent;
	}

	public void setIntent(String Intent) {
		this.Intent = Intent;
	}

	public String getIntent_URL() {
		return Intent_URL;
	}

	public void setIntent_URL(String Intent_URL) {
		this.Intent_URL = Intent_URL;
	}

	public String getText() {
		return Text;
	}

	public void setText(String Text) {
		this.Text = Text;
	}
}
