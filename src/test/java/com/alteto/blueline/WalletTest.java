/*
 * Opens the wallet as the home feed would, with the signed-in user's backend balance. It then
 * walks a recharge from the amount screen through the payment page to the result screen. That
 * screen reports the payment unpaid, because the test itself plays the WebView reaching the
 * response address. A blank amount must be refused without leaving the amount screen.
 */
package com.alteto.blueline;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alteto.blueline.objects.Wallet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet and a recharge, which no gateway completes. */
public class WalletTest extends AppTestBase {

	/** MyWalletActivity as the home feed's wallet card opens it, with the balance of the signed-in check. */
	private MyWalletActivity openWallet(String key) {
		Wallet wallet = new Wallet();
		// The balance is read from the backend patient's Wallet_Points, the value the signed-in
		// check would supply.
		wallet.setBalance(server.state().patient(server.state().session(key).hodoId).get("Wallet_Points"));
		Intent i = new Intent(app(), MyWalletActivity.class);
		i.putExtra("wallet", wallet);
		return start(MyWalletActivity.class, i);
	}

	private MyWalletAddMoneyActivity addMoney(MyWalletActivity wallet) {
		wallet.findViewById(R.id.footer).performClick();
		Intent add = nextStarted(wallet);
		assertEquals(MyWalletAddMoneyActivity.class.getName(), add.getComponent().getClassName());
		return start(MyWalletAddMoneyActivity.class, add);
	}

	@Test
	public void theWalletShowsItsBalanceAndARechargeEndsUnpaid() {
		String key = signIn("9800000001");
		MyWalletActivity wallet = openWallet(key);
		// The balance is shown with two decimals.
		assertEquals("250.00", ((TextView) wallet.findViewById(R.id.wallet_balance)).getText().toString());

		MyWalletAddMoneyActivity add = addMoney(wallet);
		((EditText) add.findViewById(R.id.amount)).setText("500");
		add.findViewById(R.id.pay_now).performClick();
		Intent gateway = nextStarted(add);
		assertEquals(PaymentGatewayRechargeActivity.class.getName(), gateway.getComponent().getClassName());
		PaymentGatewayRechargeActivity pg = start(PaymentGatewayRechargeActivity.class, gateway);
		WebView web = (WebView) pg.findViewById(R.id.pay_view);
		// The page address carries the amount, the patient's id as refno and REC as the
		// transaction type.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("&charge=500&refno=1001000000000011&txn_for=REC"));
		// no gateway answers here: play the WebView reaching the gateway's response address
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://payments.example/pg/mobile_pg_response?refno=1001000000000011");
		Intent result = nextStarted(pg);
		// Reaching the response address hands off to UpdateWalletActivity.
		assertEquals(UpdateWalletActivity.class.getName(), result.getComponent().getClassName());
		UpdateWalletActivity done = start(UpdateWalletActivity.class, result);
		// No payment was recorded for the reference, so the result reads unpaid.
		assertEquals(app().getString(R.string.payment_unpaid), ((TextView) done.findViewById(R.id.title)).getText().toString());
		done.findViewById(R.id.footer).performClick();
		assertEquals(MainAppActivity.class.getName(), nextStarted(done).getComponent().getClassName());
	}

	@Test
	public void anEmptyAmountIsRefused() {
		MyWalletAddMoneyActivity add = addMoney(openWallet(signIn("9800000001")));
		((EditText) add.findViewById(R.id.amount)).setText("  ");
		add.findViewById(R.id.pay_now).performClick();
		waitForToast("Please enter amount");
		// Nothing was started, so the amount screen stayed.
		assertNull(shadowOf(add).getNextStartedActivity());
	}
}
