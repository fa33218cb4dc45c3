/*
 * Tests the drawer's emergency section for two seeded patients, one with a full card and one with
 * nothing set. openSection signs in, runs the splash screen into MainAppActivity and clicks drawer
 * row 3. reopenSection waits for a new 131 exchange and for EmergencyFragment to occupy the frame
 * container, so section() reads the fresh view. openForm keeps the started-for-result intent in
 * form, and save hands the form's result back to main, so the two must alternate for each form.
 * Checks read the section's visible texts, the home_feed table in the app database, and the
 * backend's request counts.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alteto.blueline.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's emergency section, its add forms and its deletes (131, 126, 1261-1268). */
public class EmergencyTest extends AppTestBase {

	/** Asha Menon: blood group O+, a relative, a doctor, a hospital and a policy (backend/emergency.json). */
	private static final String ASHA = "9800000001";
	/** Joseph Mathew: no blood group, an empty card. */
	private static final String JOSEPH = "9800000002";

	/**
	 * Set by openSection and used by every helper that reads the section.
	 */
	private MainAppActivity main;
	/**
	 * The pending request for a result from the last openForm; save answers it.
	 */
	private IntentForResult form;

	/** Signs in, starts the app and opens the drawer's emergency section. */
	private void openSection(String mobile) {
		signIn(mobile);
		SplashScreen splash = start(SplashScreen.class, null);
		// The splash screen's started intent is run by hand as the main screen.
		main = start(MainAppActivity.class, nextStarted(splash));
		reopenSection();
	}

	private void reopenSection() {
		int before = server.exchanges("131").size();
		((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 3, 3);
		// Both conditions are needed: the request proves a fresh load, and section() is null until
		// EmergencyFragment is in place.
		waitFor("131", () -> server.exchanges("131").size() > before && section() != null);
	}

	private View section() {
		Fragment f = main.getFragmentManager().findFragmentById(R.id.frame_container);
		// Another fragment in the frame container counts as no section, which keeps reopenSection
		// waiting.
		return f instanceof EmergencyFragment ? f.getView() : null;
	}

	/** Clicks a view of the section and starts the form it asks for. */
	private <T extends Activity> T openForm(View button, Class<T> c) {
		button.performClick();
		// The clicked view starts its form for a result, and the record is kept for save.
		form = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(c.getName(), form.intent.getComponent().getClassName());
		return start(c, form.intent);
	}

	private <T extends Activity> T openForm(int button, Class<T> c) {
		// Looks the button up in the current section view, which changes after each reopen.
		return openForm(section().findViewById(button), c);
	}

	/** Saves the form, waits for it to finish and hands its result back to the section. */
	private void save(Activity a) {
		// The footer is the form's save button.
		a.findViewById(R.id.footer).performClick();
		waitFor("the form to finish", () -> a.isFinishing());
		// The section's result handler updates its boxes straight from the returned intent.
		shadowOf(main).receiveResult(form.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void select(Activity a, int spinner, String text) {
		Spinner s = (Spinner) a.findViewById(spinner);
		for (int i = 0; i < s.getCount(); i++) {
			if (s.getItemAtPosition(i).toString().equals(text)) {
				// Matches the shown label. With no match the selection stays as it was.
				s.setSelection(i);
			}
		}
		// Idling lets the spinner's selection callback run before the form is saved.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean shows(String... texts) {
		String shown = texts(section());
		for (String t : texts) {
			// The appended newline makes each text match a whole line, so "LHA-1" does not match a
			// shown "LHA-771203".
			if (!shown.contains(t + "\n")) {
				return false;
			}
		}
		return true;
	}

	/** The home-feed cards of this flag ("Blood group not set" is 9, "no relatives" 10). */
	private int feedCards(int flag) {
		SQLiteDatabase db = app().openOrCreateDatabase(app().getString(R.string.db_name), 0, null);
		// Counts the rows of home_feed carrying this flag in the app's own database.
		Cursor c = db.rawQuery("select count(*) from home_feed where flag = ?", new String[] { String.valueOf(flag) });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	private String blood() {
		return ((TextView) section().findViewById(R.id.Blood)).getText().toString();
	}

	@Test
	public void theSectionShowsBloodGroupRelativesDoctorsHospitalsAndInsurance() {
		openSection(ASHA);
		// The seeded full card has blood group O+.
		assertEquals("O+", blood());
		assertTrue(shows("Vivek Menon", "Spouse", "9800000003", "Active", "Dr Priya Nair", "4842345678",
				"Riverside Multispeciality Hospital", "Kozhikode", "MR20931", "Lotus Health Assurance", "LHA-771203"));
	}

	@Test
	public void changingTheBloodGroupReturnsWithTheNewOne() {
		openSection(JOSEPH);
		// Waits for the "blood group not set" card so the later count of 0 shows that saving
		// removed it.
		waitFor("the blood group card", () -> feedCards(9) == 1);
		EmergencyPrimaryActivity edit = openForm(R.id.BloodEdit, EmergencyPrimaryActivity.class);
		select(edit, R.id.blood_group, "B-");
		save(edit);
		assertEquals("B-", blood());
		assertEquals(0, feedCards(9));
		// After a reopen the section shows the value read back from the backend.
		reopenSection();
		assertEquals("B-", blood());
	}

	@Test
	public void addingARelativeDoctorHospitalAndInsuranceReturnsWithEach() {
		openSection(JOSEPH);
		waitFor("the relatives card", () -> feedCards(10) == 1);
		// The empty relatives box offers an add_link instead of a list.
		View nothingYet = section().findViewById(R.id.relatives_layout).findViewById(R.id.add_link);
		EmergencyRelativeActivity relative = openForm(nothingYet, EmergencyRelativeActivity.class);
		select(relative, R.id.relative_fk, "Sister");
		type(relative, R.id.Name, "Mary Mathew");
		type(relative, R.id.ContactNo, "9811111111");
		save(relative);
		assertTrue(shows("Mary Mathew", "Sister", "9811111111", "Active"));
		// Adding a relative removes the "no relatives" feed card.
		assertEquals(0, feedCards(10));

		// editbutton1, 2 and 3 open the doctor, hospital and insurance forms.
		EmergencyDoctorActivity doctor = openForm(R.id.editbutton1, EmergencyDoctorActivity.class);
		type(doctor, R.id.Name, "Dr Anil Kumar");
		type(doctor, R.id.ContactNo, "4712223344");
		save(doctor);
		assertTrue(shows("Dr Anil Kumar", "4712223344"));

		EmergencyHospitalActivity hospital = openForm(R.id.editbutton2, EmergencyHospitalActivity.class);
		type(hospital, R.id.Name, "Sunrise Family Clinic");
		type(hospital, R.id.Place, "Thiruvananthapuram");
		type(hospital, R.id.ContactNo, "4715556677");
		save(hospital);
		assertTrue(shows("Sunrise Family Clinic", "Thiruvananthapuram", "4715556677"));

		EmergencyInsuranceActivity insurance = openForm(R.id.editbutton3, EmergencyInsuranceActivity.class);
		type(insurance, R.id.Company, "Lotus Health Assurance");
		type(insurance, R.id.PolicyNo, "LHA-1");
		save(insurance);
		assertTrue(shows("Lotus Health Assurance", "LHA-1"));

		// opened again, the section reads all four back from the backend
		reopenSection();
		// After the reopen all four entries come back from the backend, not from the returned
		// intents.
		assertTrue(shows("Mary Mathew", "Sister", "Dr Anil Kumar", "Sunrise Family Clinic", "Thiruvananthapuram", "LHA-1"));
	}

	@Test
	public void deletingAfterConfirmingRemovesEachEntry() {
		openSection(ASHA);
		// boxes and names are parallel arrays, so index i pairs each box with the entry it holds.
		int[] boxes = { R.id.relatives_layout, R.id.physician_layout, R.id.hospital_layout, R.id.insurance_layout };
		String[] names = { "Vivek Menon", "Dr Priya Nair", "Riverside Multispeciality Hospital", "Lotus Health Assurance" };
		for (int i = 0; i < boxes.length; i++) {
			View box = section().findViewById(boxes[i]);
			String name = names[i];
			box.findViewById(R.id.delete_button).performClick();
			// The neutral button dismisses the dialog, and the entry stays shown.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			assertTrue("cancelled: " + name, shows(name));
			box.findViewById(R.id.delete_button).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// After deleting, the entry's line disappears and the emptied box shows an add_link.
			waitFor("deleting " + name, () -> !shows(name) && box.findViewById(R.id.add_link) != null);
		}
		reopenSection();
		for (String name : names) {
			// None of the deleted entries returns after reloading from the backend.
			assertTrue(name, !shows(name));
		}
	}

	@Test
	public void aFormWithARequiredFieldEmptyIsRefusedWithItsMessage() {
		openSection(JOSEPH);
		EmergencyDoctorActivity doctor = openForm(R.id.editbutton1, EmergencyDoctorActivity.class);
		type(doctor, R.id.ContactNo, "4712223344");
		doctor.findViewById(R.id.footer).performClick();
		// A doctor form without a name is refused with a toast.
		waitForToast(doctor.getString(R.string.validation_dr_name));

		EmergencyHospitalActivity hospital = openForm(R.id.editbutton2, EmergencyHospitalActivity.class);
		type(hospital, R.id.Name, "Sunrise Family Clinic");
		type(hospital, R.id.Place, "Kochi");
		hospital.findViewById(R.id.footer).performClick();
		// A hospital without a contact number is refused with an error on that field, not a toast.
		assertEquals(hospital.getString(R.string.validation_contact_number), ((EditText) hospital.findViewById(R.id.ContactNo)).getError().toString());

		EmergencyInsuranceActivity insurance = openForm(R.id.editbutton3, EmergencyInsuranceActivity.class);
		type(insurance, R.id.PolicyNo, "LHA-1");
		insurance.findViewById(R.id.footer).performClick();
		// An insurance form without a company is refused with a toast.
		waitForToast(insurance.getString(R.string.validation_company));

		for (Activity a : new Activity[] { doctor, hospital, insurance }) {
			// Every refused form stays open.
			assertTrue(a.getClass().getSimpleName(), !a.isFinishing());
		}
		for (String id : Arrays.asList("1261", "1262", "1263", "1264")) {
			// No save request of these kinds was ever sent.
			assertEquals(id, 0, server.exchanges(id).size());
		}
	}

	@Test
	public void aScannedCardShowsThatPatientsDetailsAndTheFeedsPreferenceDumpAddsNoRelative() {
		String key = signIn(JOSEPH);
		// LoggedHomeNewFragment.showAll sends this on every home feed load
		server.call("<Request RequestID=\"1261\" AuthenticationKey=\"" + key + "\"><Params>"
				+ "<RelativesDetails Card_Number1='AuthenticationKey: " + key + "===== HODO_ID: x & y=====' /></Params></Request>");
		openSection(JOSEPH);
		// Even after the preference-dump request, the relatives box stays empty with its add_link.
		assertNotNull(section().findViewById(R.id.relatives_layout).findViewById(R.id.add_link));

		String ashaCard = server.state().patientsByMobile("91", ASHA).get(0).hodoId();
		// Checking another patient's id opens a dialog with that patient's card.
		Utils.checkQR(ashaCard, main);
		waitFor("the scanned card", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.emergencydata_details) != null);
		String shown = texts(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.emergencydata_details));
		// The dialog lists the other patient's blood group, relative and insurance, each on its
		// own line.
		assertTrue(shown, shown.contains("Blood group: O+\n") && shown.contains("Relative: Vivek Menon, Spouse, 9800000003\n")
				&& shown.contains("Insurance: Lotus Health Assurance, LHA-771203"));
	}
}
