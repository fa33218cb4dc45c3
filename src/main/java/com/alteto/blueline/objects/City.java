package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A city / location choice for the provider search.
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Id;
	private String Text;

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getText() {
		return Text;
	}

	public void setText(String Text) {
		this.Text = Text;
	}

	@Override
	public String toString() {
		return Text;
	}
}
