package com.alteto.blueline;

/**
 * The outcome of paying a doctor's invoice. PaymentGatewayPayInvoiceActivity passes what the
 * gateway's response page said ("loading_url", "message", "refno", "STATUS", whose default "0"
 * means unpaid) and the invoice "amount", and finishes itself, so Done returns to the question
 * thread (AskDoctor).
 */
public class UpdateInvoiceStatusActivity extends PaymentOutcomeActivity {

	@Override
	protected String title() {
		return "Invoice";
	}

	@Override
	protected void done() {
		finish();
	}
}
