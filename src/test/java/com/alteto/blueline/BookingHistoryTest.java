/*
 * Tests the booking history list, reached from the drawer or started directly, plus cancelling a
 * booking and the payment summary outcome. cancel builds the row view from the adapter, fills the
 * dialog's reason, confirms and waits for one new 502 exchange. It then returns the intent the
 * screen starts afterwards, which each test runs as a new BookingHistoryActivity to read the
 * refreshed list.
 */
package com.alteto.blueline;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The booking history, cancelling a booking, and the outcome of paying for one. */
public class BookingHistoryTest extends AppTestBase {

	private static String doctor(ListView list, int row) {
		// Builds the row from the adapter, so rows need not be laid out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.doc_name)).getText().toString();
	}

	/** Clicks a row's cancel icon, gives the reason and confirms; returns the screen the app opens then. */
	private Intent cancel(android.app.Activity screen, ListView list, int row, String reason) {
		View v = list.getAdapter().getView(row, null, list);
		v.findViewById(R.id.delete_book).performClick();
		// The cancel icon opens a dialog with a reason field, read here as the latest dialog.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.reason_value)).setText(reason);
		// The count before confirming makes the wait require exactly one new 502.
		int sent = server.exchanges("502").size();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("502", () -> server.exchanges("502").size() == sent + 1);
		// The screen starts another activity whether or not the backend accepted the cancel, so
		// callers inspect that intent in both cases.
		return nextStarted(screen);
	}

	@Test
	public void theDrawerListsTheBookingsAndACancelledOneLeavesTheList() {
		signIn("9800000001");
		MainAppActivity main = start(MainAppActivity.class, null);
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		// Drawer position 8 is clicked with a null view, as the position alone selects the
		// section.
		drawer.performItemClick(null, 8, 8);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Request 501 loads the list; the seeded patient has two bookings.
		waitFor("501", () -> server.exchanges("501").size() == 1);
		ListView list = (ListView) main.findViewById(R.id.book_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Dr. Meera Nair", doctor(list, 0));

		Intent history = cancel(main, list, 0, "Feeling better now");
		assertEquals(BookingHistoryActivity.class.getName(), history.getComponent().getClassName());
		BookingHistoryActivity screen = start(BookingHistoryActivity.class, history);
		list = (ListView) screen.findViewById(R.id.book_list);
		// The reloaded history drops the cancelled row, leaving the other doctor's booking.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Dr. Arun Kumar", doctor(list, 0));
	}

	@Test
	public void aCancelWithoutReasonIsRefusedAndTheBookingStays() {
		signIn("9800000001");
		BookingHistoryActivity screen = start(BookingHistoryActivity.class, null);
		ListView list = (ListView) screen.findViewById(R.id.book_list);
		assertEquals(2, list.getAdapter().getCount());
		// An empty reason is still sent, and the backend answers with FunctionStatus "0".
		Intent history = cancel(screen, list, 1, "");
		assertTrue(server.exchanges("502").get(0).response.contains("FunctionStatus=\"0\""));
		screen = start(BookingHistoryActivity.class, history);
		// The refused cancel leaves both bookings in the reloaded list.
		assertEquals(2, ((ListView) screen.findViewById(R.id.book_list)).getAdapter().getCount());
	}

	@Test
	public void aBookingPaidOnlineEndsUnpaidAndLeadsToTheHistory() {
		signIn("9800000001");
		Intent summary = new Intent(app(), SummaryPageActivity.class);
		// The summary screen gets the gateway's response address along with the booking id and
		// reference number.
		summary.putExtra("loading_url", "https://bookings.example/pg/mobile_pg_response?refno=OAP7001");
		summary.putExtra("PAD_ID", "7001");
		summary.putExtra("ref_no", "OAP7001");
		SummaryPageActivity page = start(SummaryPageActivity.class, summary);
		TextView title = (TextView) page.findViewById(R.id.title);
		// The outcome is filled asynchronously, so the wait is for the unpaid title.
		waitFor("the outcome", () -> title.getText().toString().equals(app().getString(R.string.payment_unpaid)));
		// The reference line is the payment_ref string formatted with ref_no.
		assertEquals(app().getString(R.string.payment_ref, "OAP7001"), ((TextView) page.findViewById(R.id.ref_text)).getText().toString());
		page.findViewById(R.id.footer).performClick();
		// The footer leads to the booking history.
		assertEquals(BookingHistoryActivity.class.getName(), nextStarted(page).getComponent().getClassName());
	}
}
