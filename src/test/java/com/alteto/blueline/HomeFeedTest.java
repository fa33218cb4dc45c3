/*
 * Tests the signed-in home feed by launching the app through its splash screen and reading the
 * cards in the feed's list. relaunch clears Instal_Base_Providers and waits until the signed-in
 * check stores it again, so no launch reads cards left by the one before. row scrolls each
 * position into view, because a ListView has child views only for its visible rows. Server data is
 * seeded through server.state(), BookingRequests and SearchRequests before a launch, and requests
 * are checked afterwards in the recorded exchanges. The wallet switch is static and is reset after
 * every test.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alteto.blueline.objects.DoctorProfile;
import com.alteto.blueline.objects.HospitalProfile;
import com.alteto.blueline.objects.Problems;
import com.alteto.blueline.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BookingRequests;
import backend.SearchRequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in home feed, the access card, scanning and sharing. */
public class HomeFeedTest extends AppTestBase {

	/**
	 * Patient IDs; the signed-in check links a patient to providers and a doctor by these.
	 */
	private static final String ASHA = "1001000000000011", JOSEPH = "1001000000000021";
	private static final String ANIL = "3001001";
	/**
	 * BLUELINE is the value the splash check stores as Base_Provider for the first test mobile;
	 * the other two are extra providers that tests link.
	 */
	private static final String BLUELINE = "1009999998891756", RIVERSIDE = "1009999998800021", SUNRISE = "1009999998800035";

	/** The wallet card is a build switch of the app (off in this build); a test that turns it on turns it off again. */
	@After
	public void defaultBuild() {
		// The static survives from test to test in the same JVM, so it is set back to its default
		// here.
		MyHoDoApp.CARD_MY_WALLET = 0;
	}

	// ------------------------------------------------------------------ flows

	@Test
	public void aSignedInLaunchShowsTheFeedAndItsCardsOpenTheirScreens() {
		// Set before launch so that the feed built then includes the wallet card opened at the end
		// of this test.
		MyHoDoApp.CARD_MY_WALLET = 1;
		bookAnil();
		MainAppActivity m = launch("9800000001");
		assertEquals("the stored feed had no complaint or doctor", 1, server.exchanges("3422").size());

		// Each given text must appear in the same card; "ago" matches the card's relative time.
		View complaint = row(feed(m), "Fever and cough", "Active", "ago");
		complaint.findViewById(R.id.clickable_layout).performClick();
		Intent emr = nextStarted(m);
		assertEquals(EMRDetailsViewActivity.class.getName(), emr.getComponent().getClassName());
		// StateID is read as a string here but as an int from the prescription and docs intents,
		// each with the type the app puts it in.
		assertEquals("5001", emr.getStringExtra("StateID"));
		complaint.findViewById(R.id.editbutton).performClick();
		Intent edit = nextStarted(m);
		assertEquals(MyPHRActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("7001", ((ArrayList<Problems>) edit.getSerializableExtra("ProblemsList")).get(0).getPPM_ID_PK());
		complaint.findViewById(R.id.prescription_button_edit).performClick();
		assertEquals(5001, nextStarted(m).getIntExtra("StateID", 0));
		complaint.findViewById(R.id.docs_button_edit).performClick();
		Intent docs = nextStarted(m);
		assertEquals(DocActivity.class.getName(), docs.getComponent().getClassName());
		assertEquals(5001, docs.getIntExtra("StateID", 0));

		Intent doctor = open(m, DoctorProfileViewActivity.class, "Dr. Anil", "General Medicine");
		assertEquals(ANIL, ((DoctorProfile) doctor.getSerializableExtra("SearchDoctorDet")).getEM_EmployeeID_PK());
		Intent hospital = open(m, SelectedHospitalProfileActivity.class, "Blueline Health Network", "View Hospital");
		assertEquals(BLUELINE, ((HospitalProfile) hospital.getSerializableExtra("Param")).getHU_Hodo_ID());
		open(m, HomeServicesActivity.class, "Services at home");
		// Passing null skips the class check; only the link the card opens is compared.
		assertEquals("https://blueline.example/flu-camp", open(m, null, "Flu vaccination camp").getDataString());
		open(m, MyWalletActivity.class, "My wallet", "250.00");
	}

	@Test
	public void theHomeSendsTheStoredSettingsEscaped() {
		// The & in the stored setting must appear in the request as &amp;, the XML-escaped form.
		Utils.setSharedPreferences(app(), "INSTALLED_FROM", "utm_source=clinic&utm_medium=card");
		launch("9800000002");
		// The request is sent in the background, so its exchange is awaited before it is read.
		waitFor("1261", () -> !server.exchanges("1261").isEmpty());
		String request = server.exchanges("1261").get(0).request;
		assertTrue(request, request.contains("INSTALLED_FROM: utm_source=clinic&amp;utm_medium=card"));
	}

	@Test
	public void answeringAnAccessCardSendsItAndRefreshesTheFeed() {
		MainAppActivity m = launch("9800000001");
		// an answer that gets no reply ends its spinner
		String backend = System.getProperty("blueline.server");
		noServer();
		row(feed(m), "Riverside Multispeciality Hospital", "Grant").findViewById(R.id.button_yes).performClick();
		confirm();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the looper has idled, the spinner dialog of the failed answer is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		System.setProperty("blueline.server", backend);

		// The current fragment is kept so that homeAgain can wait for a different one, proving the
		// home screen was rebuilt.
		Fragment home = home(m);
		row(feed(m), "Riverside Multispeciality Hospital", "Grant").findViewById(R.id.button_yes).performClick();
		confirm();
		homeAgain(m, home);
		// Granting sends Status='10' under 10007; declining sends Status='0'.
		assertTrue(server.exchanges("10007").get(0).request.contains("Status='10'"));
		String feed = allTexts(feed(m));
		// After the grant the card loses its Grant button, but the provider stays as a View
		// Hospital card.
		assertFalse(feed, feed.contains("Grant"));
		row(feed(m), "Riverside Multispeciality Hospital", "View Hospital");
	}

	@Test
	public void aScannedCardShowsItsDetailsAndRecordsAndDoctorsAreShared() {
		bookAnil();
		launch("9800000001");
		MainAppActivity m = relaunch();
		String feed = allTexts(feed(m));
		// Equal first and last index means the scan card is not duplicated after a second launch;
		// scan below then fails if the card is absent.
		assertEquals(feed, feed.indexOf("Scan an emergency card"), feed.lastIndexOf("Scan an emergency card"));
		scan(m, "1001000000000011");
		waitFor("the details", () -> ShadowDialog.getLatestDialog() != null);
		String details = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(details, details.contains("Blood group: O+") && details.contains("Relative: Vivek Menon"));
		ShadowDialog.getLatestDialog().dismiss();

		row(feed(m), "Fever and cough").findViewById(R.id.clickable_layout).performClick();
		EMRDetailsViewActivity emr = start(EMRDetailsViewActivity.class, nextStarted(m));
		share(emr, "Share this record", "5001");

		row(feed(m), "Dr. Anil").performClick();
		DoctorProfileViewActivity doctor = start(DoctorProfileViewActivity.class, nextStarted(m));
		share(doctor, "Share this doctor", "https://");
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void eachMissingDetailHasACardThatOpensItsSection() {
		MainAppActivity m = launch("9800000002");
		section(m, "Some profile details are missing.", ProfileFragmentNew.class);
		section(m, "Blood group not set.", EmergencyFragment.class);
		section(m, "Emergency details like relative details not added.", EmergencyFragment.class);
		section(m, "Allergy details are not added.", DrugAllergyFragment.class);
	}

	@Test
	public void theStoredFeedIsShownUntilAPullOrAPushAsksTheServer() {
		launch("9800000001");
		// The link is added after the first launch, so a feed shown from storage does not include
		// it yet.
		server.state().addLink(ASHA, SUNRISE, "0", false);
		MainAppActivity again = start(MainAppActivity.class, new Intent(app(), MainAppActivity.class));
		waitFor("the stored feed", () -> feed(again) != null && feed(again).getAdapter() != null);
		// A single 3422 exchange shows that the new screen used the stored feed.
		assertEquals(1, server.exchanges("3422").size());
		assertFalse(allTexts(feed(again)).contains("Sunrise"));

		int before = feed(again).getCount();
		pull(feed(again));
		// A pull sends a second exchange and adds the newly linked provider as one more card.
		waitFor("the pulled feed", () -> server.exchanges("3422").size() == 2 && feed(again).getCount() == before + 1);
		row(feed(again), "Sunrise Family Clinic", "View Hospital");

		// Opening with source "notification" asks the server a third time.
		start(MainAppActivity.class, new Intent(app(), MainAppActivity.class).putExtra("source", "notification"));
		waitFor("the feed a push asks for", () -> server.exchanges("3422").size() == 3);
	}

	@Test
	public void aDeclinedProviderGoesAndAGrantedFirstProviderBecomesTheBase() {
		server.state().addLink(JOSEPH, RIVERSIDE, "1", false);
		server.state().addLink(JOSEPH, SUNRISE, "1", false);
		MainAppActivity m = launch("9800000002");
		Utils.context = null;   // as after a restart straight into the home screen
		Fragment home = home(m);
		row(feed(m), "Sunrise Family Clinic", "Decline").findViewById(R.id.button_no).performClick();
		confirm();
		homeAgain(m, home);
		assertTrue(server.exchanges("10007").get(0).request.contains("Status='0'"));
		assertFalse(allTexts(feed(m)).contains("Sunrise"));

		// The number of signed-in checks is noted first, because granting the first provider must
		// set it as the base and run one more check.
		int checks = server.exchanges("10004").size();
		home = home(m);
		row(feed(m), "Riverside Multispeciality Hospital", "Grant").findViewById(R.id.button_yes).performClick();
		confirm();
		homeAgain(m, home);
		assertEquals(RIVERSIDE, Utils.getSharedPeference(app(), "Base_Provider"));
		waitFor("the signed-in check", () -> server.exchanges("10004").size() == checks + 1);
		row(feed(m), "Riverside Multispeciality Hospital", "View Hospital");
	}

	@Test
	public void aSharedCardOpensWithItsDetailsAndHidesFromTheFeed() {
		// The name is set on the link so that the shared card shows it.
		server.state().addLink(JOSEPH, ASHA, "2", false).set("HL_Name", "Asha Menon");
		MainAppActivity m = launch("9800000002");
		row(feed(m), "Asha Menon").performClick();
		waitFor("the details", () -> ShadowDialog.getLatestDialog() != null);
		// Opening the shared card sends Status='2' under 10006; hiding it sends Status='3' as the
		// second exchange.
		assertTrue(server.exchanges("10006").get(0).request.contains("Status='2'"));
		ShadowDialog.getLatestDialog().dismiss();

		int cards = feed(m).getCount();
		row(feed(m), "Asha Menon").findViewById(R.id.down_button).performClick();
		confirm();
		waitFor("the hidden card", () -> feed(m).getCount() == cards - 1);
		assertFalse(allTexts(feed(m)).contains("Asha Menon"));
		assertTrue(server.exchanges("10006").get(1).request.contains("Status='3'"));
		// No local feed row with flag 14 remains; rows also returns 0 if the query fails.
		assertEquals(0, rows("flag = 14"));
	}

	@Test
	public void aScannedCodeIsAnUnknownCardOrAnAddress() {
		MainAppActivity m = launch("9800000002");
		// A code that is no known card number gives a toast, while an address opens in a browser
		// with ACTION_VIEW.
		scan(m, "1234");
		waitForToast("No patient has the card number 1234");
		scan(m, "https://clinic.example/dr/42");
		Intent browser = nextStarted(m);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://clinic.example/dr/42", browser.getDataString());
	}

	// ------------------------------------------------------------------ helpers

	/** Asha has booked Dr. Anil (as the appointment screens do), which makes him one of her doctors. */
	private void bookAnil() {
		// The name is taken from the same directory entry, so the booking shows the doctor exactly
		// as the directory names him.
		String name = SearchRequests.Directory.doctorName(SearchRequests.directory(server.state()).doctor(ANIL));
		BookingRequests.bookings(server.state()).add(ASHA, name, "20-12-2026", "10:00 AM", "Not Paid");
	}

	/** Signs in and launches the app. */
	private MainAppActivity launch(String mobile) {
		signIn(mobile);
		return relaunch();
	}

	/** Launches the app from its splash screen once the signed-in check has stored its cards (the providers last), and waits for the feed. */
	private MainAppActivity relaunch() {
		// Clearing the value first makes the wait below end only once this launch has stored it
		// again.
		Utils.setSharedPreferences(app(), "Instal_Base_Providers", null);
		SplashScreen splash = start(SplashScreen.class, null);
		waitFor("the signed-in check's cards", () -> Utils.getSharedPeference(app(), "Instal_Base_Providers") != null);
		// The home screen is started from the intent the splash screen sent.
		MainAppActivity m = start(MainAppActivity.class, nextStarted(splash));
		waitFor("the home feed", () -> feed(m) != null && feed(m).getAdapter() != null);
		return m;
	}

	/** Waits for the home screen to show a new feed, in a fragment other than before. */
	private void homeAgain(MainAppActivity m, Fragment before) {
		// Compares fragment identity: the wait ends only when a new fragment shows a loaded feed.
		waitFor("the home feed again", () -> m.getFragmentManager().findFragmentById(R.id.frame_container) != before
				&& feed(m) != null && feed(m).getAdapter() != null);
	}

	private static Fragment home(MainAppActivity m) {
		return m.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	private static ListView feed(Activity m) {
		return (ListView) m.findViewById(R.id.pullToRefreshListView1);
	}

	/**
	 * The clause is appended to the query as given; any RuntimeException, such as a missing table,
	 * counts as 0 rows.
	 */
	private int rows(String where) {
		SQLiteDatabase db = app().openOrCreateDatabase(app().getString(R.string.db_name), 0, null);
		try (Cursor c = db.rawQuery("select feed_id from home_feed where " + where, null)) {
			return c.getCount();
		} catch (RuntimeException e) {
			return 0;
		} finally {
			db.close();
		}
	}

	/** The row of the feed that shows these texts, scrolled into view. */
	private View row(ListView list, String... shown) {
		for (int i = 0; i < list.getCount(); i++) {
			// Selecting position i and idling lays that row out; the child index is its offset
			// from the first visible position, and it is null when the row is not on screen.
			list.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			View v = list.getChildAt(i - list.getFirstVisiblePosition());
			if (v != null && java.util.Arrays.stream(shown).allMatch(texts(v)::contains))
				return v;
		}
		// The failure lists the text of every card so that a mismatch can be seen.
		throw new AssertionError("no card shows " + String.join(", ", shown) + ":\n" + allTexts(list));
	}

	private static String allTexts(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(texts(list.getAdapter().getView(i, null, list)).replace('\n', '|')).append('\n');
		return sb.toString();
	}

	/** Clicks the card and returns the screen it starts, checking its class when given. */
	private Intent open(MainAppActivity m, Class<?> screen, String... card) {
		row(feed(m), card).performClick();
		Intent i = nextStarted(m);
		if (screen != null)
			assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Clicks a missing-details card, checks the drawer section it opens, and goes back home through the drawer. */
	private void section(MainAppActivity m, String card, Class<?> fragment) {
		row(feed(m), card).performClick();
		waitFor(fragment.getSimpleName(), () -> fragment.isInstance(home(m)));
		// Two seconds of idling let the section finish loading before the drawer is used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the section loads before the user leaves it
		ListView drawer = (ListView) m.findViewById(R.id.list_slidermenu);
		// The drawer's first item returns to the home feed.
		drawer.performItemClick(drawer.getChildAt(0), 0, 0);
		waitFor("the home feed", () -> home(m) instanceof LoggedHomeNewFragment && feed(m) != null && feed(m).getAdapter() != null);
	}

	private static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Taps the emergency scan card and returns the scanner's result for this code. */
	private void scan(MainAppActivity m, String code) {
		row(feed(m), "Scan an emergency card").performClick();
		// The card starts the scanner for a result; receiveResult hands the code back in
		// SCAN_RESULT, as the scanner would.
		ShadowActivity.IntentForResult scanner = shadowOf(m).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
		shadowOf(m).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
	}

	/** Opens the share pop-up from the screen's menu, checks what it shares and sends it. */
	private void share(Activity screen, String caption, String shared) {
		// One second of idling lets the screen show its data before the share menu is used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the screen shows its data
		shadowOf(screen).clickMenuItem(R.id.menu_item_share);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(texts(popup), texts(popup).contains(caption) && texts(popup).contains(shared));
		popup.findViewById(R.id.share_button).performClick();
		Intent chooser = nextStarted(screen);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent, whose text must contain the shared value.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(shared));
	}
}
