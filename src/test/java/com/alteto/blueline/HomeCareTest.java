/*
 * Drives the home-care flow end to end under Robolectric. A test signs in, lets the splash screen
 * store the base provider, opens the services list, fills the cart, checks out, picks a date and
 * time, and starts the payment screen that books. The helpers chain in order: openHomeServices
 * runs first, checkout takes the services screen it returns, and pickDate and cartRows act on what
 * the booking screen left behind. The cart lives in the app's SQLite table and in the static
 * cart_count, and the stored booking is read back through HomeCareRequests on the server state.
 */
package com.alteto.blueline;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alteto.blueline.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import backend.HomeCareRequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home-care services, the cart and a home-care booking. */
public class HomeCareTest extends AppTestBase {

	/**
	 * Runs before each test so that a cart count left by an earlier test in the same JVM does not
	 * carry into this test's checkout.
	 */
	@Before
	public void newProcess() {
		// a static of the app's process, which starts at 0 in every new process
		HomeCareBookingActivity.cart_count = 0;
	}

	/** Signed in as Asha Menon, whose primary provider (stored by the signed-in check) offers home services. */
	private HomeServicesActivity openHomeServices() {
		signIn("9800000001");
		start(SplashScreen.class, null);
		// The services screen is started only after the splash screen's work has stored this value
		// as Base_Provider, so it opens on that provider's packages.
		waitFor("base provider", () -> "1009999998891756".equals(Utils.getSharedPeference(app(), "Base_Provider")));
		HomeServicesActivity services = start(HomeServicesActivity.class, new Intent(app(), HomeServicesActivity.class));
		// The list counts as loaded once rows are drawn or the empty view is shown, so the wait
		// also ends for a provider with no packages; "10015" only labels the wait.
		waitFor("10015", () -> ((ListView) services.findViewById(R.id.package_list)).getChildCount() > 0
				|| services.findViewById(R.id.empty_list_item).getVisibility() == View.VISIBLE);
		return services;
	}

	/**
	 * Under Robolectric the footer click only records the intent; nextStarted fetches it, and the
	 * booking screen is started from that same intent so it gets the extras the services screen
	 * put in.
	 */
	private HomeCareBookingActivity checkout(HomeServicesActivity services) {
		services.findViewById(R.id.footer).performClick();
		Intent next = nextStarted(services);
		assertEquals(HomeCareBookingActivity.class.getName(), next.getComponent().getClassName());
		HomeCareBookingActivity cart = start(HomeCareBookingActivity.class, next);
		waitFor("the cart", () -> ((ListView) cart.findViewById(R.id.order_list)).getAdapter() != null);
		return cart;
	}

	private static void pickDate(HomeCareBookingActivity cart, LocalDate day) {
		cart.findViewById(R.id.date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// LocalDate months run 1 to 12, while the picker's run 0 to 11, hence the minus one: month
		// 3 is passed as 2.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the date-set callback fill the date field before the caller
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int cartRows() {
		// Opens the database by the name the app uses and counts its cart rows: 0 after a
		// confirmed booking, 1 when the backend refused one.
		SQLiteDatabase db = app().openOrCreateDatabase(app().getString(R.string.db_name), 0, null);
		Cursor c = db.rawQuery("select * from cart", null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@Test
	public void servicesFillTheCartAndABookingIsConfirmedWithItsReferenceAndShownInTheHistory() {
		HomeServicesActivity services = openHomeServices();
		ListView list = (ListView) services.findViewById(R.id.package_list);
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(texts(list).startsWith("Nursing visit\n"));
		// The clicks pick rows 0 and 2 of the four packages. The second click on row 0 is refused
		// as a duplicate, so the cart keeps two rows.
		list.getChildAt(0).performClick();
		waitForToast("Nursing visit added to the cart");
		list.getChildAt(2).performClick();
		waitForToast("Wound dressing added to the cart");
		list.getChildAt(0).performClick();
		waitForToast("Nursing visit is already in the cart");

		HomeCareBookingActivity cart = checkout(services);
		// The total is the price of the two picked packages, shown as the screen formats it; an
		// empty cart shows "0.0".
		assertEquals("700.5", ((TextView) cart.findViewById(R.id.total)).getText().toString());
		assertEquals(2, ((ListView) cart.findViewById(R.id.order_list)).getAdapter().getCount());
		assertTrue(texts(cart.findViewById(R.id.order_list)).startsWith("Nursing visit\n"));
		// Three days ahead keeps the date in the future, unlike the refused booking, which uses
		// yesterday.
		LocalDate day = LocalDate.now().plusDays(3);
		pickDate(cart, day);
		// The field shows day/month/year without padding, so day 7 of month 3 starts "7/3/".
		assertEquals(day.getDayOfMonth() + "/" + day.getMonthValue() + "/" + day.getYear(),
				((EditText) cart.findViewById(R.id.date)).getText().toString());
		((EditText) cart.findViewById(R.id.time)).setText("10:30 AM");
		cart.edit_description.setText("After knee surgery");
		cart.findViewById(R.id.footer).performClick();
		Intent pay = nextStarted(cart);

		PaymentGatewayHomeBookingActivity booking = start(PaymentGatewayHomeBookingActivity.class, pay);
		// Starting the payment screen sends exactly one exchange under 10016 without any further
		// click.
		assertEquals(1, server.exchanges("10016").size());
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		String ref = ((TextView) done.findViewById(R.id.ref_text)).getText().toString();
		// The first stored booking must carry the reference the dialog shows, the cart total, and
		// the description with its fixed prefix.
		backend.Entity saved = HomeCareRequests.homeCare(server.state()).bookings.get(0);
		assertEquals(saved.get("HCB_Public_No"), ref);
		assertEquals("700.5", saved.get("Price"));
		assertEquals("Home service booking-After knee surgery", saved.get("Description"));
		// A confirmed booking empties the local cart table.
		assertEquals(0, cartRows());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = nextStarted(booking);
		assertEquals(BookingHistoryActivity.class.getName(), next.getComponent().getClassName());

		BookingHistoryActivity history = start(BookingHistoryActivity.class, next);
		ListView bookings = (ListView) history.findViewById(R.id.book_list);
		// The new booking is the adapter's last row; getView builds it off-screen, so it need not
		// be scrolled into view.
		View row = bookings.getAdapter().getView(bookings.getAdapter().getCount() - 1, null, bookings);
		assertEquals("Home services: Nursing visit, Wound dressing", ((TextView) row.findViewById(R.id.doc_name)).getText().toString());
		assertEquals(ref, ((TextView) row.findViewById(R.id.ref_text)).getText().toString());
		assertEquals("10:30 AM", ((TextView) row.findViewById(R.id.time_text)).getText().toString());
	}

	@Test
	public void anEmptyCartAndABookingWithoutDateOrTimeAreRefusedByTheApp() {
		HomeServicesActivity services = openHomeServices();
		HomeCareBookingActivity cart = checkout(services);
		// Checking out with nothing picked gives a zero total and the empty view, and the footer
		// is refused with a toast.
		assertEquals("0.0", ((TextView) cart.findViewById(R.id.total)).getText().toString());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_list_item).getVisibility());
		cart.findViewById(R.id.footer).performClick();
		waitForToast("Your cart is empty");

		((ListView) services.findViewById(R.id.package_list)).getChildAt(1).performClick();
		// The services screen is still alive, so the package clicked on it goes into the cart, and
		// a second checkout opens a new cart screen.
		cart = checkout(services);
		((EditText) cart.findViewById(R.id.time)).setText("4 PM");
		cart.findViewById(R.id.footer).performClick();
		// Only the time is set at this point, so this checks that a missing date is refused.
		waitForToast("Please enter date");
		pickDate(cart, LocalDate.now());
		((EditText) cart.findViewById(R.id.time)).setText("");
		cart.findViewById(R.id.footer).performClick();
		waitForToast("Please enter time");
		// None of the refused attempts reached the server.
		assertEquals(0, server.exchanges("10016").size());
	}

	@Test
	public void aBookingTheBackendRefusesShowsItsMessageKeepsTheCartAndReturnsToIt() {
		HomeServicesActivity services = openHomeServices();
		((ListView) services.findViewById(R.id.package_list)).getChildAt(1).performClick();
		HomeCareBookingActivity cart = checkout(services);
		// Yesterday's date is sent to the backend, which refuses it with the message checked
		// below.
		pickDate(cart, LocalDate.now().minusDays(1));
		((EditText) cart.findViewById(R.id.time)).setText("9 AM");
		cart.findViewById(R.id.footer).performClick();

		PaymentGatewayHomeBookingActivity booking = start(PaymentGatewayHomeBookingActivity.class, nextStarted(cart));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please choose a date from today on", shadowOf(refused).getMessage().toString());
		// The refused booking keeps its cart row and stores nothing on the server.
		assertEquals(1, cartRows());
		assertTrue(HomeCareRequests.homeCare(server.state()).bookings.isEmpty());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's button leads back to the cart screen rather than to the history.
		Intent back = nextStarted(booking);
		assertEquals(HomeCareBookingActivity.class.getName(), back.getComponent().getClassName());

		// a booking that gets no answer says so
		noServer();
		// The same cart screen still holds its date and time, so the only thing that fails this
		// second attempt is the missing server.
		cart.findViewById(R.id.footer).performClick();
		start(PaymentGatewayHomeBookingActivity.class, nextStarted(cart));
		waitForToast(app().getString(R.string.error_internet));
	}
}
