/*
 * Holds one cart item as seven string fields, each with a plain getter and setter and no checks;
 * fields never set stay null.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A home-care item in the cart.
 */
public class HomePkg implements Serializable {

	/**
	 * Fixed version id so serialized cart items read back after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String Category;
	private String Description;
	/**
	 * ID and RefNo are separate strings, and nothing here ties one to the other.
	 */
	private String ID;
	/**
	 * Price is text, so totals need each caller to parse it and handle null or non-numeric values.
	 */
	private String Price;
	private String Provider;
	private String RefNo;
	private String Title;

	public String getCategory() {
		return Category;
	}

	public void setCategory(String Category) {
		this.Category = Category;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String Description) {
		this.Description = Description;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String Price) {
		this.Price = Price;
	}

	public String getProvider() {
		return Provider;
	}

	public void setProvider(String Provider) {
		this.Provider = Provider;
	}

	public String getRefNo() {
		return RefNo;
	}

	public void setRefNo(String RefNo) {
		this.RefNo = RefNo;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}
}
