/*
 * Exercises the health record screens under Robolectric: the problem list on the main screen, the
 * problem form, a problem's medicines, the EMR detail view and documents with picked images. Each
 * test starts from healthRecord, moves between activities with follow, and hands results back with
 * receiveResult, because each activity is started separately. Assertions read both the views,
 * mostly as text through texts, and the backend records through records() and server.exchanges.
 * Image picking writes two PNGs to the public Pictures directory, and the app's own gallery
 * activity lists them. The ShadowFileImageDecoder in the class's Config lets the app decode those
 * files.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alteto.blueline.objects.Problems;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendState;
import backend.HealthRecordRequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Problems, prescriptions, EMR details and documents of the health record. */
@Config(shadows = ShadowFileImageDecoder.class)
public class HealthRecordTest extends AppTestBase {

	/** Signs Asha Menon in, starts the app and opens the Health Record section of the drawer. */
	private MainAppActivity healthRecord() {
		// Signs in first, then starts the splash screen, whose next started intent is the main
		// screen.
		signIn("9800000001");
		SplashScreen splash = start(SplashScreen.class, null);
		MainAppActivity main = start(MainAppActivity.class, nextStarted(splash));
		((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 1, 1);
		// The problem container exists before its rows do, so the wait also needs at least one
		// child.
		waitFor("the problem list", () -> problems(main) != null && problems(main).getChildCount() > 0);
		return main;
	}

	private static LinearLayout problems(Activity main) {
		return (LinearLayout) main.findViewById(R.id.phr_layout);
	}

	/** The row of the problem list that shows this name. */
	private static View problem(Activity main, String name) {
		// Scans the rows in order and returns the first whose name matches. When none matches, it
		// throws with the list's text, which makes a call act as an assertion that the name is
		// present.
		LinearLayout list = problems(main);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.cc_name)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no problem " + name + " in\n" + texts(list));
	}

	/** Waits for the activity to start c and starts it with that intent. */
	private <T extends Activity> T follow(Activity from, Class<T> c) {
		// Asserts which activity was started before starting it, so a wrong screen fails at this
		// point and not at a later cast.
		Intent i = nextStarted(from);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return start(c, i);
	}

	/** Clicks the view under root whose text is this. */
	private static void click(View root, String text) {
		// Fails with the missing text instead of throwing a NullPointerException on the click.
		View v = find(root, text);
		assertNotNull("no view " + text, v);
		v.performClick();
	}

	/**
	 * Searches depth first and returns the first match in child order. Buttons extend TextView, so
	 * a "Save" button is found too.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Opens the date picker of the field and sets this date. */
	private void pickDate(View field, int year, int month, int day) {
		field.performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so (2025, 0, 15) is 15 January. The list then shows it
		// as "2025-1-15".
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the dialog's button posted to the main looper before the caller reads
		// the field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows a list's adapter makes, one text block each. */
	private static String rows(ListView list) {
		// Builds each position's row from the adapter and concatenates their texts, so the result
		// reflects what the adapter would show.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** The phone's two pictures, which the app's picker lists. */
	private static void galleryImages() throws Exception {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// mkdirs creates the Pictures directory if it is missing, so the writes below can succeed.
		pictures.mkdirs();
		// Writes two 64 by 48 PNGs of different colours, which is exactly the two entries
		// pickImage expects the gallery to list.
		Files.write(new File(pictures, "scan-1.png").toPath(), BackendState.solidPng(64, 48, "#3949AB"));
		Files.write(new File(pictures, "scan-2.png").toPath(), BackendState.solidPng(64, 48, "#00897B"));
	}

	/** Picks the gallery's images at these positions for the document, through the app's own picker. */
	private void pickImage(DocActivity doc, int... positions) {
		doc.findViewById(R.id.get_n_images).performClick();
		Intent pick = shadowOf(doc).getNextStartedActivityForResult().intent;
		// Checks that the pick intent resolves to the app's own gallery, not to a system picker.
		ResolveInfo picker = app().getPackageManager().resolveActivity(pick, 0);
		assertEquals(CustomGalleryActivity.class.getName(), picker.activityInfo.name);
		// Starts the gallery with a copy of the pick intent, leaving the original to be passed
		// back in receiveResult.
		CustomGalleryActivity gallery = start(CustomGalleryActivity.class, new Intent(pick));
		GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		assertEquals(2, grid.getAdapter().getCount());
		for (int position : positions)
			grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		gallery.findViewById(R.id.btnGalleryOk).performClick();
		// The gallery's result reaches DocActivity only through this call, and that delivery is
		// what starts the uploads.
		shadowOf(doc).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
	}

	private static ViewGroup photos(DocActivity doc) {
		return (ViewGroup) doc.findViewById(R.id.selected_photos_container);
	}

	private HealthRecordRequests.Records records() {
		return HealthRecordRequests.records(server.state());
	}

	@Test
	public void problemsAreListedAddedAndEdited() {
		MainAppActivity main = healthRecord();
		// A row's text is its name, date and status joined by newlines.
		assertTrue(texts(problems(main)).contains("Hypertension\n2023-06-15\nActive"));
		// Used as an assertion that this problem is listed.
		problem(main, "Acute bronchitis");

		main.findViewById(R.id.fab_activity_action_button).performClick();
		// The floating button opens an empty problem form.
		Intent add = nextStarted(main);
		MyPHRActivity form = start(MyPHRActivity.class, add);
		((EditText) form.findViewById(R.id.DiagnosisName)).setText("Migraine");
		((EditText) form.findViewById(R.id.physician_name)).setText("Ravi Das");
		pickDate(form.findViewById(R.id.date), 2025, 0, 15);
		click(root(form), "Save");
		CurrentPHRActivity current = follow(form, CurrentPHRActivity.class);
		// Saving the new problem sends exactly one 412 exchange.
		assertEquals(1, server.exchanges("412").size());
		assertTrue(texts(root(current)), texts(root(current)).contains("Migraine"));
		// Hands the form's result back to the main screen so that its list picks up the new
		// problem.
		shadowOf(main).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		waitFor("the new problem in the list", () -> texts(problems(main)).contains("Migraine\n2025-1-15"));
		problem(main, "Migraine").findViewById(R.id.PrescriptionButton).performClick();
		Intent medicines = nextStarted(main);
		assertEquals("Migraine", medicines.getStringExtra("ProblemName"));
		// The StateID extra sent to the medicines screen must equal the stored problem's
		// PPM_PatientStateID_FK, compared as a string.
		assertEquals(HealthRecordRequests.Records.where(records().problems, "PPM_DiagnosisName", "Migraine").get(0).get("PPM_PatientStateID_FK"),
				String.valueOf(medicines.getIntExtra("StateID", 0)));

		problem(main, "Hypertension").performClick();
		// Clicking a row opens the same form, filled in for editing.
		MyPHRActivity edit = follow(main, MyPHRActivity.class);
		assertEquals("Hypertension", ((EditText) edit.findViewById(R.id.DiagnosisName)).getText().toString());
		((EditText) edit.findViewById(R.id.DiagnosisName)).setText("Essential hypertension");
		click(root(edit), "Save");
		follow(edit, CurrentPHRActivity.class);
		// The stored record with key 7002 carries the new name.
		assertEquals("Essential hypertension", records().problems.get("7002").get("PPM_DiagnosisName"));
		// the edited problem takes the old one's place in the list handed back
		List<String> names = new ArrayList<>();
		for (Problems p : (List<Problems>) shadowOf(edit).getResultIntent().getSerializableExtra("ProblemsList"))
			names.add(p.getPPM_DiagnosisName());
		// The edited entry appears once, and the old name is gone from the list handed back.
		assertEquals(1, Collections.frequency(names, "Essential hypertension"));
		assertFalse(names.toString(), names.contains("Hypertension"));
	}

	@Test
	public void aProblemsMedicinesAreListedAndOneIsAdded() {
		MainAppActivity main = healthRecord();
		problem(main, "Acute bronchitis").findViewById(R.id.PrescriptionButton).performClick();
		PrescriptionActivity medicines = follow(main, PrescriptionActivity.class);
		ListView list = (ListView) medicines.findViewById(R.id.pullToRefreshListView);
		// Each medicine row gives its name, then its dose and frequency.
		assertEquals("Amoxicillin\n500 mg Three times daily\nParacetamol\n1 Tablet When required\n", rows(list));
		pull(list);
		// Pulling to refresh sends a second 417 exchange and must not duplicate the rows.
		assertEquals(2, server.exchanges("417").size());
		assertEquals("Amoxicillin\n500 mg Three times daily\nParacetamol\n1 Tablet When required\n", rows(list));

		medicines.findViewById(R.id.fab_activity_action_button).performClick();
		Intent add = nextStarted(medicines);
		PrescriptionEntryActivity entry = start(PrescriptionEntryActivity.class, add);
		// the pull read the frequencies afresh: each is handed on once
		assertEquals(server.state().lookupList("MobileDesk", "Frequency").size(), ((List<?>) add.getSerializableExtra("FrequencyArray")).size());
		((EditText) entry.findViewById(R.id.drug_name)).setText("Cetirizine");
		((EditText) entry.findViewById(R.id.qty)).setText("10");
		((Spinner) entry.findViewById(R.id.freq)).setSelection(4);
		// Saves a new medicine with quantity 10 and the spinner's entry at index 4 as the
		// frequency.
		click(root(entry), "Save");
		waitFor("the medicine to be saved", () -> entry.isFinishing());
		// The medicines screen shows the new row only after the entry screen's result is handed
		// back.
		shadowOf(medicines).receiveResult(add, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
		assertTrue(rows(list), rows(list).endsWith("Cetirizine\n10 mg At bedtime\n"));
		// State 5001 now holds three medications: the two listed before and the new one.
		assertEquals(3, HealthRecordRequests.Records.where(records().medications, "StateID", "5001").size());
	}

	@Test
	public void aStatesRecordShowsItsSectionsAndOpensAnImage() {
		MainAppActivity main = healthRecord();
		problem(main, "Acute bronchitis").performClick();
		MyPHRActivity edit = follow(main, MyPHRActivity.class);
		// Saving the problem unchanged is how this test reaches the current-record screen.
		click(root(edit), "Save");
		CurrentPHRActivity current = follow(edit, CurrentPHRActivity.class);
		ListView card = (ListView) current.findViewById(R.id.phr_list);
		card.performItemClick(card.getAdapter().getView(0, null, card), 0, 0);
		EMRDetailsViewActivity emr = follow(current, EMRDetailsViewActivity.class);
		// The complaint field filling in shows that the record has loaded.
		waitFor("the record", () -> "Fever and cough".equals(text(emr, R.id.cc_textname)));
		String shown = texts(root(emr));
		// Each expected part is a block of the record as texts prints it, covering patient,
		// identification, complaint, diagnosis, vitals, medicine and document.
		for (String part : new String[] {"Asha\n1001000000000011", "Identified by Dr.Anil Kumar", "Fever\n2024-11-02\nDry cough",
				"Acute bronchitis\n2024-11-02", "BP systolic\n118", "Amoxicillin\n500\nmg\nThree times daily",
				"Chest X-ray\nNo consolidation\n03/11/2024"}) {
			assertTrue(part + " in\n" + shown, shown.contains(part));
		}

		((ViewGroup) emr.findViewById(R.id.doc_image_lyt)).getChildAt(0).performClick();
		// Tapping the record's first document image opens it full screen, with the image id at the
		// end of the URL.
		Intent full = nextStarted(emr);
		assertTrue(full.getStringExtra("url").endsWith("?id=9001"));
		FullImageActivity image = start(FullImageActivity.class, full);
		waitFor("the image", () -> ((ImageView) image.findViewById(R.id.imgView)).getDrawable() != null);

		// a record that gets no answer says so
		noServer();
		// Restarts the detail screen with the same intent, now without a server.
		start(EMRDetailsViewActivity.class, emr.getIntent());
		waitForToast(app().getString(R.string.error_internet));
	}

	@Test
	public void aDocumentIsSavedGivenPickedImagesAndLosesOneByDoubleTap() throws Exception {
		galleryImages();
		MainAppActivity main = healthRecord();
		problem(main, "Acute bronchitis").findViewById(R.id.UploadButton).performClick();
		Intent open = nextStarted(main);
		DocActivity doc = start(DocActivity.class, open);
		assertEquals("Chest X-ray", text(doc, R.id.doc_title));
		// The loaded document starts with one image.
		assertEquals(1, photos(doc).getChildCount());

		// The edit button reveals the title and date fields, and footer1 saves them.
		doc.findViewById(R.id.editbutton).performClick();
		((EditText) doc.findViewById(R.id.edit_title)).setText("Chest X-ray, PA view");
		// Month 10 is November, because months start at zero.
		pickDate(doc.findViewById(R.id.edit_date), 2024, 10, 4);
		doc.findViewById(R.id.footer1).performClick();
		waitForToast("Saved successfully ");
		assertEquals("Chest X-ray, PA view", text(doc, R.id.doc_title));

		pickImage(doc, 1);
		// The wait needs both the 420 exchange and a FunctionStatus of 1 in its response.
		waitFor("the upload", () -> server.exchanges("420").size() == 1 && server.exchanges("420").get(0).response.contains("FunctionStatus=\"1\""));
		// a second pick uploads only its own image
		pickImage(doc, 0);
		// The loaded image plus the two picked ones gives three.
		assertEquals(3, photos(doc).getChildCount());
		// The second 420 exchange also succeeds, and there are just two, so the first image was
		// not sent again.
		waitFor("the second upload", () -> server.exchanges("420").size() == 2 && server.exchanges("420").get(1).response.contains("FunctionStatus=\"1\""));

		// Reopening with the same intent reloads the document from the server, so both the title
		// and the images must persist.
		DocActivity reopened = start(DocActivity.class, open);
		assertEquals("Chest X-ray, PA view", text(reopened, R.id.doc_title));
		assertEquals(3, photos(reopened).getChildCount());
		View uploaded = null;
		// Takes the last thumbnail whose tag is not the loaded image's id 9001, which is one of
		// the uploaded images.
		for (int i = 0; i < 3; i++) {
			View thumbnail = photos(reopened).getChildAt(i).findViewById(R.id.media_image);
			if (!"9001".equals(thumbnail.getTag())) {
				uploaded = thumbnail;
			}
		}
		// Two clicks in a row count as the double tap that asks to remove the image.
		uploaded.performClick();
		uploaded.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the deletion's posted work before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		// After the deletion, the document screen starts itself again.
		DocActivity after = follow(reopened, DocActivity.class);
		assertEquals(2, photos(after).getChildCount());
		for (int i = 0; i < 2; i++) {
			// Neither remaining thumbnail has the removed image's tag.
			assertFalse(uploaded.getTag().equals(photos(after).getChildAt(i).findViewById(R.id.media_image).getTag()));
		}
	}

	@Test
	public void theProblemFormRefusesDigitsInTheNameAndABlankDoctor() {
		MainAppActivity main = healthRecord();
		// The edit button on the main screen opens an empty problem form.
		main.findViewById(R.id.editbutton).performClick();
		MyPHRActivity form = follow(main, MyPHRActivity.class);
		EditText name = (EditText) form.findViewById(R.id.DiagnosisName);
		name.setText("Migraine 2");
		click(root(form), "Save");
		// A name containing a digit is refused through the field's error text, not a toast.
		assertEquals(form.getString(R.string.validation_problem_name), String.valueOf(name.getError()));
		name.setText("Migraine");
		click(root(form), "Save");
		waitForToast(form.getString(R.string.validation_dr_name));
		// Neither refused save sent a 412 exchange.
		assertEquals(0, server.exchanges("412").size());

		// a problem saved without a date identified is sent none (not the text null), and the backend dates it today
		((EditText) form.findViewById(R.id.physician_name)).setText("Ravi Das");
		click(root(form), "Save");
		follow(form, CurrentPHRActivity.class);
		// The request carries an empty DateIdentified, and the backend then stores today's date as
		// the onset.
		assertTrue(server.exchanges("412").get(0).request.contains("DateIdentified = ''"));
		assertEquals(LocalDate.now().toString(),
				HealthRecordRequests.Records.where(records().problems, "PPM_DiagnosisName", "Migraine").get(0).get("PPM_OnSetDate"));
	}

	@Test
	public void aMedicineNeedsAQuantityThatTheBackendAccepts() {
		MainAppActivity main = healthRecord();
		problem(main, "Hypertension").findViewById(R.id.PrescriptionButton).performClick();
		PrescriptionActivity medicines = follow(main, PrescriptionActivity.class);
		medicines.findViewById(R.id.editbutton).performClick();
		PrescriptionEntryActivity entry = follow(medicines, PrescriptionEntryActivity.class);
		((EditText) entry.findViewById(R.id.drug_name)).setText("Losartan");
		EditText qty = (EditText) entry.findViewById(R.id.qty);
		click(root(entry), "Save");
		// An empty quantity is caught on the device before any 414 exchange is sent.
		assertEquals(entry.getString(R.string.validation_qty), String.valueOf(qty.getError()));
		assertEquals(0, server.exchanges("414").size());

		// A quantity of 0 passes the form's check, so the backend's refusal is what the test sees.
		qty.setText("0");
		click(root(entry), "Save");
		waitForToast("Transaction failed ");
		assertTrue(server.exchanges("414").get(0).response.contains("Please enter the quantity"));
		// State 5002 still holds just its one medication.
		assertEquals(1, HealthRecordRequests.Records.where(records().medications, "StateID", "5002").size());
	}

	@Test
	public void aDocumentNeedsATitleAndADateWhichALoadedDocumentHasOrTwoPickedImagesMake() throws Exception {
		galleryImages();
		MainAppActivity main = healthRecord();
		problem(main, "Hypertension").findViewById(R.id.UploadButton).performClick();
		DocActivity doc = follow(main, DocActivity.class);
		doc.findViewById(R.id.editbutton).performClick();
		// Saving with no title gives the title toast. With a title but no date, it gives the date
		// toast.
		doc.findViewById(R.id.footer1).performClick();
		waitForToast(doc.getString(R.string.validation_title));
		((EditText) doc.findViewById(R.id.edit_title)).setText("ECG");
		doc.findViewById(R.id.footer1).performClick();
		waitForToast(doc.getString(R.string.validation_date));
		// Neither refused save sent a 419 exchange.
		assertEquals(0, server.exchanges("419").size());
		// two images picked at once go to one new document
		pickImage(doc, 0, 1);
		// Two images picked at once make two 420 uploads but only one 419 exchange, which creates
		// the document.
		waitFor("both uploads", () -> server.exchanges("420").size() == 2);
		assertEquals(1, server.exchanges("419").size());

		problem(main, "Acute bronchitis").findViewById(R.id.UploadButton).performClick();
		DocActivity loaded = follow(main, DocActivity.class);
		loaded.findViewById(R.id.editbutton).performClick();
		// A loaded document already has its title and date, so saving it without edits succeeds.
		loaded.findViewById(R.id.footer1).performClick();
		waitForToast("Saved successfully ");
		// The stored date of state 5001's document stays as it was loaded.
		assertEquals("2024-11-03", records().documentOf("5001").get("DD_Date"));
	}
}
