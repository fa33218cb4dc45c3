package com.alteto.blueline.objects;

import java.io.Serializable;

/**
 * The wallet balance card. Field names are the keys of the Gson JSON kept in home_feed.feed.
 */
public class Wallet implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Balance;

	public String getBalance() {
		return Balance;
	}

	public void setBalance(String Balance) {
		this.Balance = Balance;
	}
}
