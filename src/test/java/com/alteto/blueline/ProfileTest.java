/*
 * Drives the profile section of the main screen under Robolectric against the test backend. Each
 * test signs a user in, opens the section from the drawer, opens editors by their buttons, and
 * checks both the screen and the backend's stored patient after a save. The helpers chain: open
 * starts an editor from the intent the section fired and remembers that intent, then save clicks
 * the editor's footer, waits for it to finish and delivers its result back through that same
 * intent. The nested Gallery provider answers media-store queries from a static list of rows, so
 * photos picked from the camera or the gallery can be read back, sorted and turned.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alteto.blueline.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendState;
import backend.Patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile section (130), its three editors (1251, 1252, 1253) and a new photo (1250). */
public class ProfileTest extends AppTestBase {

	/**
	 * Backend patient key of the user signed in by number 9800000001; tests read that patient's
	 * stored fields through it.
	 */
	private static final String ASHA = "1001000000000011";

	/** Signs Asha in, starts the app and opens its drawer's profile section; waits for 130. */
	private MainAppActivity openProfile() {
		// Starting the splash first lets it start MainAppActivity; nextStarted hands that intent
		// on, so the main screen starts as the app itself would start it.
		signIn("9800000001");
		SplashScreen splash = start(SplashScreen.class, null);
		MainAppActivity main = start(MainAppActivity.class, nextStarted(splash));
		showProfile(main);
		return main;
	}

	/**
	 * Counts the 130 requests before the click, so a second call (as in the first test) waits for
	 * a new request instead of being satisfied by an earlier one. Drawer position 2 is the profile
	 * entry, and the same number goes in as both position and id.
	 */
	private void showProfile(MainAppActivity main) {
		int before = server.exchanges("130").size();
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
		waitFor("the profile (130)", () -> server.exchanges("130").size() > before);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Intent of the editor most recently opened. save delivers the editor's result against it, so
	 * each save must follow the open of the same editor and come before the next open overwrites
	 * it.
	 */
	private Intent opened;

	/** Clicks the view and starts the screen it opens. */
	private <T extends Activity> T open(MainAppActivity main, int button, Class<T> screen) {
		main.findViewById(button).performClick();
		opened = nextStarted(main);
		// Fails at once if the button started some other screen, before the wrong class is built.
		assertEquals(screen.getName(), opened.getComponent().getClassName());
		return start(screen, opened);
	}

	/** Saves the editor, waits for it to close and hands its result back to the profile section. */
	private void save(MainAppActivity main, Activity editor, String requestId) {
		// The footer is each editor's save button, and the request id only labels the wait.
		// RESULT_OK is checked before the result intent is passed back.
		editor.findViewById(R.id.footer).performClick();
		waitFor(requestId + " and the editor closing", editor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// receiveResult calls the section's result handler with the editor's result intent, which
		// is how the section learns of the save.
		shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
	}

	@Test
	public void theSectionShowsTheProfileAndEachEditorSavesItsPart() {
		MainAppActivity main = openProfile();
		assertEquals("Menon", text(main, R.id.LastName));
		assertEquals("Female", text(main, R.id.Sex));
		assertEquals("MG Road", text(main, R.id.Address1));
		assertEquals("682016", text(main, R.id.Pincode));
		assertEquals("asha.menon@mail.example", text(main, R.id.Email));

		BasicProfileActivity basic = open(main, R.id.editbutton, BasicProfileActivity.class);
		// The stored title reads back as Ms. Position 3, selected below, is the entry the backend
		// later reports as Dr.
		assertEquals("Ms", ((Spinner) basic.findViewById(R.id.title_spinner)).getSelectedItem().toString());
		((Spinner) basic.findViewById(R.id.title_spinner)).setSelection(3);
		((EditText) basic.findViewById(R.id.LastName)).setText("Varghese");
		// 1251 is the basic editor's save; the section's last name must show the new value as soon
		// as the result is handed back.
		save(main, basic, "1251");
		assertEquals("Varghese", text(main, R.id.LastName));

		ContactProfileActivity contact = open(main, R.id.editbutton1, ContactProfileActivity.class);
		((EditText) contact.findViewById(R.id.Address1)).setText("Marine Drive");
		((EditText) contact.findViewById(R.id.City)).setText("Ernakulam");
		((EditText) contact.findViewById(R.id.Pincode)).setText("682031");
		save(main, contact, "1252");
		assertEquals("Marine Drive", text(main, R.id.Address1));
		assertEquals("Ernakulam", text(main, R.id.City));

		EmailProfileActivity email = open(main, R.id.EmailLayoutEdit, EmailProfileActivity.class);
		((EditText) email.findViewById(R.id.Email)).setText("asha@clinic.example");
		save(main, email, "1253");
		assertEquals("asha@clinic.example", text(main, R.id.Email));

		// the section opened again reads the saved profile back
		showProfile(main);
		assertEquals("Varghese", text(main, R.id.LastName));
		// These two are read from the backend record, not the screen. PAD_AddressLine must still
		// hold this line after the contact save, and Title is stored as a lookup code that
		// lookupText turns back into Dr.
		assertEquals("12/345, Lotus Residency", server.state().patient(ASHA).get("PAD_AddressLine"));
		assertEquals("Dr", server.state().lookupText("Title", server.state().patient(ASHA).get("Title")));
		assertEquals("682031", text(main, R.id.Pincode));
		assertEquals("asha@clinic.example", text(main, R.id.Email));
	}

	/** Writes a 40x30 JPEG photo to this file, as the camera or the gallery leaves one, and returns the file. */
	private static File photo(File file) throws IOException {
		// A width of 40 differs from the height of 30. A later width of 40 therefore shows the
		// photo was not turned a quarter turn, and it also tells the photo apart from the
		// placeholder.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF2E7D32);
		// The parent may not exist yet, as for the external storage root; mkdirs creates it so the
		// stream can open.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@Test
	public void aPhotoFromTheGalleryIsStoredAndShown() throws IOException {
		File file = photo(new File(app().getCacheDir(), "picked.jpg"));
		// One row in Gallery's column order: the picked file, orientation 0, date_added 1.
		Gallery.images = Collections.singletonList(new Object[] {file.getAbsolutePath(), 0, 1});
		// Registering Gallery under the media store's authority makes the app's media queries
		// reach it instead of the platform.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

		MainAppActivity main = openProfile();
		// The photo button opens a choice dialog whose item 1 is the gallery, which the app starts
		// through a chooser.
		main.findViewById(R.id.fab_activity_action_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = nextStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		// Gallery ignores the address, so any media address returns the row set above.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The pick ends in a confirm dialog whose first item is Save; choosing it uploads the
		// photo.
		assertEquals("Save", shadowOf(confirm).getItems()[0]);
		shadowOf(confirm).clickOnItem(0);

		// The uploaded photo's address is kept both in preferences and on the patient. The backend
		// stores the image under the last path segment, so an address ending in /p/42.jpg gives
		// the name 42.jpg.
		String url = Utils.getSharedPeference(app(), "HL_Profile_Img");
		assertEquals(url, server.state().patient(ASHA).get("HL_Profile_Img"));
		BackendState.Image stored = server.state().image(url.substring(url.lastIndexOf('/') + 1));
		assertTrue(stored.bytes.length > 0);
		// After the save the app restarts the main screen with selectedtab 2, the drawer position
		// of the profile.
		Intent again = nextStarted(main);
		assertEquals("2", again.getStringExtra("selectedtab"));
		MainAppActivity reopened = start(MainAppActivity.class, again);
		ImageView img = (ImageView) reopened.findViewById(R.id.profile_img);
		// The drawable shown first is remembered, so the wait ends only when the downloaded photo
		// replaces it; a width of 40 then proves it is the photo.
		Drawable placeholder = img.getDrawable();
		waitFor("the new photo", () -> img.getDrawable() != placeholder);
		assertEquals(40, img.getDrawable().getIntrinsicWidth());

		// an image from a provider without a file column is picked without a crash
		Gallery.images = Collections.singletonList(new Object[] {null, 0, 2});
		// The test passes if this pick returns without an exception. The row's null path makes
		// Gallery leave out the _data column.
		reopened.findViewById(R.id.fab_activity_action_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(reopened).receiveResult(nextStarted(reopened), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/9")));
	}

	@Test
	public void aPhotoFromTheCameraIsTurnedByItsOwnOrientationNotTheNewestImages() throws IOException {
		// The app reads the camera's photo from temp.jpg under external storage, so the file is
		// written there before the camera result arrives.
		File taken = photo(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
		// There are two rows: the taken photo with orientation 0 and date 1, and a later image
		// with orientation 90 and date 2 that a newest-first sort puts first. If the app turned
		// the photo by that first row, the stored 40x30 photo would come back 30 wide and fail the
		// width check.
		Gallery.images = Arrays.asList(new Object[] {taken.getAbsolutePath(), 0, 1}, new Object[] {"/sdcard/DCIM/later.jpg", 90, 2});
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

		MainAppActivity main = openProfile();
		main.findViewById(R.id.fab_activity_action_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = nextStarted(main);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera returns no data here, so the result intent is empty.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// Item 0 of the confirm dialog is Save.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		String url = Utils.getSharedPeference(app(), "HL_Profile_Img");
		byte[] stored = server.state().image(url.substring(url.lastIndexOf('/') + 1)).bytes;
		assertEquals(40, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
	}

	@Test
	public void aSectionLeftWithinItsHalfSecondLoadsNothingAndEndsItsSpinner() {
		signIn("9800000001");
		MainAppActivity main = start(MainAppActivity.class, nextStarted(start(SplashScreen.class, null)));
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		List<Dialog> spinners = new ArrayList<>();
		// the profile, then the bookings, each left at once
		for (int position : new int[] {2, 8, 4}) {
			// Positions 2, 8 and 4 are clicked in turn, each followed by one idle of the main
			// looper. The idle runs what is due now but not the half-second delay, so the first
			// two sections are left before they load.
			drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
			shadowOf(Looper.getMainLooper()).idle();
			// The latest dialog after each click is that section's spinner.
			spinners.add(ShadowDialog.getLatestDialog());
		}
		// One second of idling runs every pending delayed load. Only the last section is still
		// shown and may load, and it sends neither 130 nor 501.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(server.exchanges("130").isEmpty() && server.exchanges("501").isEmpty());
		// The third spinner belongs to the section still shown and is not checked.
		assertFalse(spinners.get(0).isShowing() || spinners.get(1).isShowing());
	}

	@Test
	public void eachFormRefusesAMistakeWithItsMessageAndSendsNothing() {
		MainAppActivity main = openProfile();

		EmailProfileActivity email = open(main, R.id.EmailLayoutEdit, EmailProfileActivity.class);
		EditText address = (EditText) email.findViewById(R.id.Email);
		// The text has no at sign, so the email check fails.
		address.setText("asha.menon at mail");
		email.findViewById(R.id.footer).performClick();
		assertEquals(email.getString(R.string.validation_email), address.getError().toString());

		BasicProfileActivity basic = open(main, R.id.editbutton, BasicProfileActivity.class);
		EditText first = (EditText) basic.findViewById(R.id.FirstName);
		// The field holds only a space, which the first-name check treats as empty.
		first.setText(" ");
		basic.findViewById(R.id.footer).performClick();
		assertEquals(basic.getString(R.string.validation_first_name), first.getError().toString());

		ContactProfileActivity contact = open(main, R.id.editbutton1, ContactProfileActivity.class);
		EditText pincode = (EditText) contact.findViewById(R.id.Pincode);
		// Five digits, where a pincode has six as in 682016.
		pincode.setText("68201");
		contact.findViewById(R.id.footer).performClick();
		assertEquals(contact.getString(R.string.validation_pin), pincode.getError().toString());

		// Each editor was left open and unsaved, so none of their save requests reached the
		// backend.
		assertTrue(server.exchanges("1251").isEmpty() && server.exchanges("1252").isEmpty() && server.exchanges("1253").isEmpty());
		assertFalse(email.isFinishing() || basic.isFinishing() || contact.isFinishing());
	}

	@Test
	public void anEmailSaveStillRunningWhenTheEditorGoesLeavesNoSpinner() {
		MainAppActivity main = openProfile();
		main.findViewById(R.id.EmailLayoutEdit).performClick();
		// Built through a controller instead of start, so the test can destroy it mid-save.
		ActivityController<EmailProfileActivity> editor = Robolectric.buildActivity(EmailProfileActivity.class, nextStarted(main)).setup();
		((EditText) editor.get().findViewById(R.id.Email)).setText("asha@clinic.example");
		editor.get().findViewById(R.id.footer).performClick();
		Dialog spinner = ShadowDialog.getLatestDialog();
		// The spinner shows while the save's worker runs.
		assertTrue(spinner.isShowing());
		// the device turns before the worker's dismiss reaches the main looper
		editor.pause().stop().destroy();
		// Destroying the editor must dismiss the spinner itself, without waiting for the worker's
		// later dismiss.
		assertFalse(spinner.isShowing());
		// The worker still completes and marks the editor finishing.
		waitFor("the save's worker", editor.get()::isFinishing);
	}

	@Test
	public void aSaveTheServerRefusesKeepsTheFormOpenAndTheOldValues() {
		MainAppActivity main = openProfile();
		ContactProfileActivity contact = open(main, R.id.editbutton1, ContactProfileActivity.class);
		((EditText) contact.findViewById(R.id.City)).setText("Aluva");
		// Revoking the session key makes the backend refuse the next request signed with it.
		server.state().revoke(Utils.getSharedPeference(app(), "AuthenticationKey"));
		contact.findViewById(R.id.footer).performClick();
		waitForToast("Transaction failed ");
		assertFalse(contact.isFinishing());
		Patient asha = server.state().patient(ASHA);
		// Kochi is the city stored before the refused save; Aluva never reached the record.
		assertEquals("Kochi", asha.get("City"));
		assertNotEquals(Activity.RESULT_OK, shadowOf(contact).getResultCode());
	}

	/** The phone's media store: a row an image ({_data, orientation, date_added}), the newest first when sorted. */
	public static class Gallery extends ContentProvider {
		/**
		 * Rows as {_data, orientation, date_added}. The list is static, so each photo test assigns
		 * its own rows before the app queries.
		 */
		static List<Object[]> images;
		/**
		 * Column order of each row; query maps a requested column name to its row index through
		 * this list.
		 */
		private static final List<String> COLUMNS = Arrays.asList(MediaStore.Images.Media.DATA, "orientation", "date_added");

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Copied so that sorting leaves the test's list as it was.
			List<Object[]> rows = new ArrayList<>(images);
			// Any non-null sort order sorts newest first by date_added: dates 1 and 2 put the
			// date-2 row first.
			if (sort != null)
				rows.sort((a, b) -> (Integer) b[2] - (Integer) a[2]);
			// Only the requested columns go into the cursor, in the order requested.
			List<String> columns = new ArrayList<>(Arrays.asList(projection));
			// an image without a file (null _data) comes from a provider that has no such column
			if (rows.stream().anyMatch(row -> row[0] == null))
				columns.remove(MediaStore.Images.Media.DATA);
			MatrixCursor c = new MatrixCursor(columns.toArray(new String[0]));
			for (Object[] row : rows) {
				// the app selects only by "_data = ?"
				if (selection != null && !row[0].equals(args[0]))
					continue;
				Object[] values = new Object[columns.size()];
				for (int i = 0; i < columns.size(); i++)
					values[i] = row[COLUMNS.indexOf(columns.get(i))];
				c.addRow(values);
			}
			return c;
		}

		/** The media scanner, which the platform asks for the content address of the camera's file. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every method gets the same fixed content address back, whatever file was asked
			// about.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not used: insert returns null, and delete and update report no rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
