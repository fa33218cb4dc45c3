package com.alteto.blueline;

import android.content.Intent;

/**
 * The outcome of a wallet recharge. PaymentGatewayRechargeActivity passes what the gateway's
 * response page said: "loading_url", "message", "refno", "STATUS" (its default "0" stands when the
 * page could not be read, and the recharge is then unpaid) and "amount" as typed. Done leaves the
 * payment screens for the main screen.
 */
public class UpdateWalletActivity extends PaymentOutcomeActivity {

	@Override
	protected String title() {
		return "Recharge Wallet";
	}

	@Override
	protected void done() {
		Intent i = new Intent(UpdateWalletActivity.this, MainAppActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
}
