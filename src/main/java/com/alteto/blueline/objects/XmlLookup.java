/*
 * Holds one id/text pair plus an int Selected value; Utils.getTimeAgoInSpinner fills only Id and
 * Text, so Selected stays 0 there.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * An id/text item of a server lookup list (statuses, units, departments, ...).
 */
public class XmlLookup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Id;
	private int Selected;
	private String Text;

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public int getSelected() {
		return Selected;
	}

	public void setSelected(int Selected) {
		this.Selected = Selected;
	}

	public String getText() {
		return Text;
	}

	public void setText(String Text) {
		this.Text = Text;
	}

	/**
	 * Views that show items through toString, such as an ArrayAdapter, display this text; it is
	 * null when Text was never set.
	 */
	@Override
	public String toString() {
		return Text;
	}
}
