package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * What the share pop-up shares: a type flag, an id and a web URL.
 */
public class Share implements Serializable {

	private static final long serialVersionUID = 1L;

	private int Flag;
	private String ID;
	private String Web;

	public int getFlag() {
		return Flag;
	}

	public void setFlag(int Flag) {
		this.Flag = Flag;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getWeb() {
		return Web;
	}

	public void setWeb(String Web) {
		this.Web = Web;
	}
}
