package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A spinner / drop-down item. ArrayAdapter shows and filters it by toString(), the text.
 * Callers read the public fields id and text directly.
 */
public class Lookup implements Serializable {

	private static final long serialVersionUID = 1L;

	public String text;
	public String id;
	public int selected;

	public Lookup(String text, String id) {
		this.text = text;
		this.id = id;
	}

	public Lookup(String text, String id, int selected) {
		this.text = text;
		this.id = id;
		this.selected = selected;
	}

	@Override
	public String toString() {
		return text;
	}
}
