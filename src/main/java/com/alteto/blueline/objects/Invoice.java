/*
 * Holds one invoice as ten strings: amount and its description, creator, two descriptions, mode,
 * redirect address, two ids and what the transaction is for. Accessors store and return values
 * unchanged, so numbers stay text and unset fields stay null.
 */
package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * A doctor's invoice from an Ask-Doctor thread.
 */
public class Invoice implements Serializable {

	/**
	 * Pinned so serialized invoices still load after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The amount is text; any payment step must parse it and reject null or non-numeric values
	 * before using it.
	 */
	private String Amount;
	private String Amount_description;
	private String Created_by;
	private String Description;
	/**
	 * Description and Description_temp are independent fields, and setting one never changes the
	 * other.
	 */
	private String Description_temp;
	private String Mode;
	/**
	 * Stored as given, with no check that it is a well-formed URL.
	 */
	private String Redirect_url;
	private String Ts_hodo_id;
	private String Ts_id;
	private String Txn_for;

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String Amount) {
		this.Amount = Amount;
	}

	public String getAmount_description() {
		return Amount_description;
	}

	public void setAmount_description(String Amount_description) {
		this.Amount_description = Amount_description;
	}

	public String getCreated_by() {
		return Created_by;
	}

	public void setCreated_by(String Created_by) {
		this.Created_by = Created_by;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String Description) {
		this.Description = Description;
	}

	public String getDescription_temp() {
		return Description_temp;
	}

	public void setDescription_temp(String Description_temp) {
		this.Description_temp = Description_temp;
	}

	public String getMode() {
		return Mode;
	}

	public void setMode(String Mode) {
		this.Mode = Mode;
	}

	public String getRedirect_url() {
		return Redirect_url;
	}

	public void setRedirect_url(String Redirect_url) {
		this.Redirect_url = Redirect_url;
	}

	public String getTs_hodo_id() {
		return Ts_hodo_id;
	}

	public void setTs_hodo_id(String Ts_hodo_id) {
		this.Ts_hodo_id = Ts_hodo_id;
	}

	public String getTs_id() {
		return Ts_id;
	}

	public void setTs_id(String Ts_id) {
		this.Ts_id = Ts_id;
	}

	public String getTxn_for() {
		return Txn_for;
	}

	public void setTxn_for(String Txn_for) {
		this.Txn_for = Txn_for;
	}
}
