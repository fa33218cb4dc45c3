/*
 * Drives the drawer's drug and non-drug allergy sections end to end against the backend that
 * AppTestBase starts. Each test signs in a seeded patient, runs the splash screen into
 * MainAppActivity, clicks a drawer row and reads the rendered list as text. Adding goes through
 * add, which captures the intent the section started for a result and runs that screen as its own
 * activity. saveAndReturn then feeds the screen's result back to the section. The key and started
 * fields carry state between these helpers, so openSection must run before a key can be revoked,
 * and add must run before saveAndReturn.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The allergy sections of the drawer (4 drug, 5 non-drug), adding and deleting allergies. */
public class AllergyTest extends AppTestBase {

	/**
	 * Drawer row positions, used both as the adapter position and as the item id in
	 * performItemClick.
	 */
	private static final int DRUG = 4, NON_DRUG = 5;
	/**
	 * Session key from the latest openSection; kept so a test can revoke it in the backend state
	 * and make the next save fail.
	 */
	private String key;
	/** The intent the section started its add screen with. */
	private Intent started;

	/** Signs in, starts the app and opens a drawer section; returns once its list is shown. */
	private MainAppActivity openSection(String mobile, int position) {
		// The session has to be stored before the splash screen starts, because the splash screen
		// is what starts the main screen.
		key = signIn(mobile);
		// Robolectric does not launch started activities itself, so the intent the splash screen
		// started is run by hand as MainAppActivity.
		Intent next = nextStarted(start(SplashScreen.class, null));
		MainAppActivity main = start(MainAppActivity.class, next);
		open(main, position);
		return main;
	}

	private void open(MainAppActivity main, int position) {
		// Counting beforehand makes the wait require one new request 129, so a reopen is not
		// satisfied by the exchange of an earlier open.
		int before = server.exchanges("129").size();
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		// The row view is built from the adapter instead of being taken from the drawer, so the
		// click works whether or not the drawer has laid out its rows.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		waitFor("129", () -> server.exchanges("129").size() == before + 1);
		// The exchange alone is not enough: the list is filled on the main looper after the answer
		// arrives, so at least one rendered child is also awaited.
		waitFor("the list", () -> list(main).getChildCount() > 0);
	}

	/**
	 * Both allergy sections render their rows into this same container id.
	 */
	private static ViewGroup list(Activity main) {
		return (ViewGroup) main.findViewById(R.id.relatives_layout);
	}

	/** Opens the add screen the way the section does. */
	private <T extends Activity> T add(MainAppActivity main, View button, Class<T> screen) {
		button.performClick();
		// The intent is kept in started so that saveAndReturn can answer exactly this request for
		// a result.
		started = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return start(screen, started);
	}

	/** Saves, waits for the screen to close and hands its result back to the section, as the system does. */
	private void saveAndReturn(MainAppActivity main, Activity screen) {
		screen.findViewById(R.id.saveButton).performClick();
		// The screen finishes only once its save has been answered, so waiting on isFinishing
		// covers the round trip to the backend.
		waitFor("the add screen to close", screen::isFinishing);
		// The section's result handler runs here and adds the new row; the idle that follows lets
		// the resulting view updates settle.
		shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into a suggestion field and taps the first suggestion of its drop-down. */
	private void pick(AutoCompleteTextView field, String typed) {
		field.requestFocus();
		field.setText(typed);
		// The adapter fills asynchronously. Checking the first item's prefix avoids tapping a
		// stale suggestion from an earlier filter.
		waitFor("suggestions for " + typed, () -> field.getAdapter().getCount() > 0 && field.getAdapter().getItem(0).toString().startsWith(typed));
		// a focused window shows the drop-down by itself; Robolectric's window has no focus
		field.showDropDown();
		// The drop-down lives in the latest popup window of the application, not in the activity's
		// view tree.
		ListView suggestions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Idling lets the popup's list create its rows, so that getChildAt(0) is not null.
		shadowOf(Looper.getMainLooper()).idle();
		suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
	}

	@Test
	public void theDrugSectionListsDrugAllergiesAndAddsOnePickedFromTheLookup() {
		MainAppActivity main = openSection("9800000001", DRUG);
		// The seeded patient has one drug allergy. Its row renders name, reaction, date and a
		// Delete label, one line each.
		assertEquals("Penicillin\nRash\n2015-06-10\nDelete\n", texts(list(main)));

		DrugAllerrgyActivity screen = add(main, main.findViewById(R.id.editbutton), DrugAllerrgyActivity.class);
		// Taking a suggestion selects a lookup entry, so the request carries its id (Allergen =
		// '3') and an empty NewAllergen.
		pick((AutoCompleteTextView) screen.findViewById(R.id.allergy_name), "Asp");
		((EditText) screen.findViewById(R.id.reaction_name)).setText("Wheezing");
		screen.findViewById(R.id.since_days_text).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so (2019, 2, 5) is 5 March 2019, which the request carries as
		// '2019-3-5'.
		date.updateDate(2019, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.diagnosedby)).setText("Dr. Rao");
		saveAndReturn(main, screen);

		// Drug allergy saves arrive as request 128.
		String request = server.exchanges("128").get(0).request;
		// A typed reaction goes in Add_reaction, with Reaction left at '0'.
		assertTrue(request, request.contains("Allergen = '3'") && request.contains("NewAllergen = ''")
				&& request.contains("Reaction = '0'") && request.contains("Add_reaction = 'Wheezing'") && request.contains("Date = '2019-3-5'"));
		// Straight after returning, the row shows the add screen's own day / month / year text ("5
		// / 3 / 2019"). After the reload below it shows the backend's "2019-03-05".
		assertEquals("Penicillin\nRash\n2015-06-10\nDelete\nAspirin\nWheezing\n5 / 3 / 2019\nDelete\n", texts(list(main)));
		open(main, DRUG);
		assertEquals("Penicillin\nRash\n2015-06-10\nDelete\nAspirin\nWheezing\n2019-03-05\nDelete\n", texts(list(main)));
	}

	@Test
	public void theNonDrugSectionListsNonDrugAllergiesAndAddsOneTypedAsNewText() {
		MainAppActivity main = openSection("9800000001", NON_DRUG);
		assertEquals("House dust\nBreathlessness\nDelete\n", texts(list(main)));

		NonDrugAllerrgyActivity screen = add(main, main.findViewById(R.id.editbutton), NonDrugAllerrgyActivity.class);
		((EditText) screen.findViewById(R.id.allergy_name)).setText("Peanuts");
		// Picking the "Swe" suggestion yields Reaction = '3'.
		pick((AutoCompleteTextView) screen.findViewById(R.id.reaction_name), "Swe");
		// The Ingested radio is sent as Caused_by = '2'.
		screen.findViewById(R.id.radio_Ingested).performClick();
		saveAndReturn(main, screen);

		// Non-drug saves arrive as request 127, not 128.
		String request = server.exchanges("127").get(0).request;
		assertTrue(request, request.contains("Allergen = '0'") && request.contains("NewAllergen = 'Peanuts'")
				&& request.contains("Caused_by = '2'") && request.contains("Reaction = '3'") && request.contains("Date = 'null'"));
		// no date was picked: the new row hides its date
		assertEquals("House dust\nBreathlessness\nDelete\nPeanuts\nSwelling\nDelete\n", texts(list(main)));
		open(main, NON_DRUG);
		assertEquals("House dust\nBreathlessness\nDelete\nPeanuts\nSwelling\nDelete\n", texts(list(main)));
		// The drug section must not list the entry added under non-drug.
		open(main, DRUG);
		assertFalse(texts(list(main)), texts(list(main)).contains("Peanuts"));
	}

	@Test
	public void anAllergyIsDeletedOnlyAfterConfirming() {
		MainAppActivity main = openSection("9800000001", DRUG);
		// The delete button of the first and only row, whose seeded id is 501.
		View delete = list(main).getChildAt(0).findViewById(R.id.delete_button);
		delete.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button dismisses the confirmation without deleting.
		confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// One second of looper time gives any delete request the chance to appear before the check
		// that none did.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(server.exchanges("132").isEmpty());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("132", () -> server.exchanges("132").size() == 1);
		// With its only row gone, the section shows its empty-state texts instead of an empty
		// list.
		waitFor("the empty list", () -> texts(list(main)).equals("Nothing added yet.\nClick here to add\n"));
		assertTrue(server.exchanges("132").get(0).request.contains("ID ='501'"));
		open(main, DRUG);
		assertEquals("Nothing added yet.\nClick here to add\n", texts(list(main)));
	}

	@Test
	public void aSaveWithoutAnAllergenOrReactionOrWithOtherThanLettersIsRefused() {
		// This patient has no drug allergy, so the add screen is reached through the empty list's
		// add_link.
		MainAppActivity main = openSection("9800000002", DRUG);
		DrugAllerrgyActivity screen = add(main, list(main).findViewById(R.id.add_link), DrugAllerrgyActivity.class);
		EditText allergy = (EditText) screen.findViewById(R.id.allergy_name);
		View save = screen.findViewById(R.id.saveButton);

		// An empty name is refused with a toast.
		save.performClick();
		assertEquals(screen.getString(R.string.validation_allergy_name), ShadowToast.getTextOfLatestToast());
		// Text containing digits is refused with an error on the field rather than a toast.
		allergy.setText("Penicillin 500");
		save.performClick();
		assertEquals(screen.getString(R.string.validation_allergy_name), allergy.getError().toString());
		allergy.setText("Penicillin");
		// A valid name without a reaction still fails, now on the reaction check.
		save.performClick();
		assertEquals(screen.getString(R.string.validation_reaction_name), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one more second the screen is still open and no save request was ever sent.
		assertFalse(screen.isFinishing());
		assertTrue(server.exchanges("128").isEmpty());
	}

	@Test
	public void aSaveTheBackendRefusesKeepsTheScreenOpenAndASecondSaveKeepsThePickedReaction() {
		MainAppActivity main = openSection("9800000002", NON_DRUG);
		NonDrugAllerrgyActivity screen = add(main, main.findViewById(R.id.editbutton), NonDrugAllerrgyActivity.class);
		((EditText) screen.findViewById(R.id.allergy_name)).setText("Latex");
		pick((AutoCompleteTextView) screen.findViewById(R.id.reaction_name), "Ras");
		// Revoking the stored key makes the backend refuse the next save.
		server.state().revoke(key);
		screen.findViewById(R.id.saveButton).performClick();
		// The toast text includes its trailing space.
		waitForToast("Transaction failed ");
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getResultIntent());

		// The fresh sign-in stores a new key, and the retried save is then accepted.
		signIn("9800000002");
		saveAndReturn(main, screen);
		// The last 127 request still carries Reaction '1' from the "Ras" pick, so the picked
		// reaction outlived the failed save.
		assertTrue(server.exchanges("127").get(server.exchanges("127").size() - 1).request.contains("Reaction = '1'"));
		assertTrue(texts(list(main)), texts(list(main)).endsWith("Latex\nRash\nDelete\n"));
	}

}
