/*
 * Exercises the ask-a-doctor thread screen against the backend. ask sends request 422 directly
 * through server.call, as the doctor profile would, then opens AskDoctor with the returned thread
 * id and waits for the thread load (423). post sends a comment (424), and poll advances the main
 * looper's clock by 20 s so that the screen's repeating fetch (425) runs once. Rows are built from
 * the list's adapter. A doctor's reply can carry an invoice whose pay button leads to the payment
 * gateway screen and then the invoice status screen. askScreen keeps the controller so a test can
 * take the screen through pause, stop and destroy.
 */
package com.alteto.blueline;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alteto.blueline.utils.Utils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.AskDoctorRequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ask a doctor, the doctor's replies, paying an invoice. */
public class AskDoctorTest extends AppTestBase {

	/** What DoctorProfileViewActivity does on its ask icon: 422, then AskDoctor with the thread. */
	private AskDoctor ask(String key, String doctorId, String doctorName) {
		// HODO_ID is the patient id that signIn stored.
		String hodoId = Utils.getSharedPeference(app(), "HODO_ID");
		String answer = server.call("<?xml version=\"1.0\"?><Request  RequestID=\"422\" AuthenticationKey='" + key + "'><Params>"
				+ "<Ask PatientID='" + hodoId + "' DoctorID='" + doctorId + "' /></Params></Request>");
		// The ID and thread attributes below are read from this answer, so it must report
		// FunctionStatus 1 first.
		assertEquals("1", Utils.xmlParse(answer, "Response", "FunctionStatus"));
		Intent askpage = new Intent(app(), AskDoctor.class);
		askpage.putExtra("ID", Utils.xmlParse(answer, "Ask", "ID"));
		// The attribute name Tread_ID is read exactly as the answer spells it.
		askpage.putExtra("ThreadID", Utils.xmlParse(answer, "Ask", "Tread_ID"));
		askpage.putExtra("DoctorName", doctorName);
		askpage.putExtra("DocProfilePic", "");
		// The controller is kept in askScreen so a test can end the screen's lifecycle later.
		askScreen = Robolectric.buildActivity(AskDoctor.class, askpage).setup();
		AskDoctor ask = askScreen.get();
		// The adapter exists only after the load is processed, so the wait checks it as well as
		// the exchange count.
		waitFor("423", () -> server.exchanges("423").size() == 1 && ask.list != null && ask.list.getAdapter() != null);
		return ask;
	}

	private ActivityController<AskDoctor> askScreen;

	private static View row(AskDoctor ask, int position) {
		ListView list = ask.list;
		// A null convert view makes the adapter build a fresh row, even one that is not on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void post(AskDoctor ask, String comment) {
		// The count before sending makes the wait require exactly one new 424.
		int sent = server.exchanges("424").size();
		((EditText) ask.findViewById(R.id.EditText)).setText(comment);
		ask.findViewById(R.id.Button).performClick();
		waitFor("424", () -> server.exchanges("424").size() == sent + 1);
	}

	/** Lets the 20 s poll (425) run once. */
	private void poll() {
		int polls = server.exchanges("425").size();
		// Advancing 20 s of looper time fires the delayed poll. The request itself runs off the
		// main thread, so its arrival is awaited.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		waitFor("425", () -> server.exchanges("425").size() == polls + 1);
	}

	@Test
	public void aThreadLoadsTakesACommentGetsTheReplyAndItsInvoiceEndsUnpaid() {
		String key = signIn("9800000001");
		AskDoctor ask = ask(key, "2001000000000101", "Dr. Meera Nair");
		// The seeded thread has three entries. Row 0 is the patient's own, labelled "Me".
		assertEquals(3, ask.list.getAdapter().getCount());
		assertEquals("Me", text(row(ask, 0), R.id.name));
		assertEquals("Dr. Meera Nair", text(row(ask, 1), R.id.name));

		post(ask, "It was 100.4 F this morning and 99.5 F now.");
		// The posted comment is appended locally at once (3 to 4), and the poll then adds the
		// doctor's reply (4 to 5).
		assertEquals(4, ask.list.getAdapter().getCount());
		poll();
		assertEquals(5, ask.list.getAdapter().getCount());
		assertTrue(text(row(ask, 4), R.id.content).startsWith("Thank you. Please keep taking"));

		// Row 2 carries an invoice, and its button shows the amount, here 250.
		Button pay = (Button) row(ask, 2).findViewById(R.id.button_pay);
		assertEquals("Pay 250", pay.getText().toString());
		pay.performClick();
		Intent gateway = nextStarted(ask);
		assertEquals(PaymentGatewayPayInvoiceActivity.class.getName(), gateway.getComponent().getClassName());
		PaymentGatewayPayInvoiceActivity pg = start(PaymentGatewayPayInvoiceActivity.class, gateway);
		WebView web = (WebView) pg.findViewById(R.id.pay_view);
		String page = shadowOf(web).getLastLoadedUrl();
		// The gateway page is loaded with the session key, the charge and a reference number.
		assertTrue(page, page.startsWith("https://payments.example/pg/mobile_pg?sid=" + key + "&charge=250&refno="));
		// no gateway answers here: play the WebView reaching the gateway's response address
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://payments.example/pg/mobile_pg_response?refno=8001");
		Intent result = nextStarted(pg);
		assertEquals(UpdateInvoiceStatusActivity.class.getName(), result.getComponent().getClassName());
		// STATUS "0" leads the status screen to show the unpaid title.
		assertEquals("0", result.getStringExtra("STATUS"));
		UpdateInvoiceStatusActivity status = start(UpdateInvoiceStatusActivity.class, result);
		assertEquals(app().getString(R.string.payment_unpaid), ((TextView) status.findViewById(R.id.title)).getText().toString());
		// The footer closes the status screen.
		status.findViewById(R.id.footer).performClick();
		assertTrue(status.isFinishing());
	}

	@Test
	public void aThreadThatCannotBeLoadedOpensEmptyAndStillTakesAComment() {
		signIn("9800000002");
		// noServer comes after signIn, so the session exists but every request from the screen
		// gets no answer.
		noServer();
		// No ID extra is given, only a thread id.
		AskDoctor ask = start(AskDoctor.class, new Intent(app(), AskDoctor.class).putExtra("ThreadID", "1")
				.putExtra("DoctorName", "Dr. Arun Kumar").putExtra("DocProfilePic", ""));
		// A short idle lets the failed load settle while the list stays empty.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, ask.list.getAdapter().getCount());
		((EditText) ask.findViewById(R.id.EditText)).setText("Hello?");
		ask.findViewById(R.id.Button).performClick();
		// The comment shows at once, before its send fails.
		assertEquals(1, ask.list.getAdapter().getCount());
		// the comment could not be sent either
		waitForToast("Transaction failed ");
	}

	@Test
	public void aNewThreadGetsOnlyTheDoctorsNewerRepliesAndAnInvoiceWithoutAmountIsRefused() {
		String key = signIn("9800000002");
		AskDoctor ask = ask(key, "2001000000000102", "Dr. Arun Kumar");
		// A newly created thread starts with no entries.
		assertEquals(0, ask.list.getAdapter().getCount());

		post(ask, "Could you look at my lab report?");
		poll();
		// The poll returns only the doctor's reply (with an invoice of 300), not the patient's own
		// comment, so there are 2 rows.
		assertEquals(2, ask.list.getAdapter().getCount());
		assertEquals("Pay 300", ((Button) row(ask, 1).findViewById(R.id.button_pay)).getText().toString());
		poll();
		// A second poll adds nothing further.
		assertEquals("own comments and old replies come back once", 2, ask.list.getAdapter().getCount());

		// asking the same doctor again finds the same thread
		String again = server.call("<Request RequestID='422' AuthenticationKey='" + key + "'><Params><Ask PatientID='"
				+ Utils.getSharedPeference(app(), "HODO_ID") + "' DoctorID='2001000000000102'/></Params></Request>");
		// Repeating request 422 for the same doctor returns the thread id the screen already
		// holds.
		assertEquals(ask.tread_id, Utils.xmlParse(again, "Ask", "Tread_ID"));

		JsonObject open = new JsonObject();
		open.addProperty("description", "Follow-up");
		// An empty amount is what the pay button must refuse.
		open.addProperty("amount", "");
		open.addProperty("amount_description", "Online consultation");
		// Writes a doctor's reply straight into the backend state, so the next poll delivers it.
		AskDoctorRequests.doctorReply(server.state(), ask.tread_id, "Please pay for the follow-up.", open);
		poll();
		assertEquals(3, ask.list.getAdapter().getCount());
		row(ask, 2).findViewById(R.id.button_pay).performClick();
		waitForToast("Please enter amount");
		// The refused payment starts no gateway screen.
		assertEquals(null, shadowOf(ask).getNextStartedActivity());

		// the poll ends with the screen
		int polls = server.exchanges("425").size();
		// Destroying the screen should stop the poll. 60 s of looper time would otherwise allow
		// three more 425 requests.
		askScreen.pause().stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(polls, server.exchanges("425").size());
	}
}
