/*
 * Drives the provider search, doctor and hospital profiles and appointment booking through their
 * real activities under Robolectric, against the backend that AppTestBase provides through server,
 * signIn, start, waitFor and nextStarted. The helpers chain into one path: section opens a drawer
 * section of the signed-in main screen, profileFromSearch follows a search row to a doctor's
 * profile, firstSlot opens that doctor's calendar and records slotDate and slotTime, bookingScreen
 * taps that slot, and book enters a complaint and moves on to the gateway screen. Assertions check
 * both the views and the backend state, read through directory() and server.exchanges. Each call
 * to firstSlot overwrites slotDate and slotTime, so a test copies them before it calls firstSlot
 * again.
 */
package com.alteto.blueline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.alteto.blueline.objects.DoctorProfile;
import com.alteto.blueline.objects.HospitalProfile;
import com.alteto.blueline.objects.Provider;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.AppointmentRequests;
import backend.Entity;
import backend.SearchRequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Provider search, doctors and hospitals, booking an appointment. */
public class FindAndBookTest extends AppTestBase {

	/** The date and time of the slot that bookingScreen chose. */
	private String slotDate, slotTime;

	/**
	 * Asks the server's current state on every call instead of keeping a copy in a field, so waits
	 * and assertions compare against the state as it stands at that moment.
	 */
	private SearchRequests.Directory directory() {
		return SearchRequests.directory(server.state());
	}

	/** The signed-in main screen showing the drawer section at this position. */
	private View section(int position) {
		// Signing in must come before the activity starts. The drawer position then decides which
		// fragment fills R.id.frame_container.
		signIn("9800000001");
		MainAppActivity main = start(MainAppActivity.class, new Intent(app(), MainAppActivity.class));
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		// performItemClick needs a row view, so the adapter builds one for the position, and the
		// position also serves as the row id.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		// Checks both the fragment and its view, because a fragment can already be found before
		// its view has been created. Returning at that point would give a null root.
		waitFor("section " + position, () -> main.getFragmentManager().findFragmentById(R.id.frame_container) != null
				&& main.getFragmentManager().findFragmentById(R.id.frame_container).getView() != null);
		return main.getFragmentManager().findFragmentById(R.id.frame_container).getView();
	}

	/**
	 * Uses the same row-click pattern as the drawer in section: the row is built from the adapter
	 * and the position serves as the id.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The activity that a startActivityForResult of this one (or of its fragment) opened. */
	private static ShadowActivity.IntentForResult forResult(Activity a) {
		// A startActivityForResult call is recorded in both of the shadow's queues. Popping the
		// plain entry as well keeps a later nextStarted from returning this same intent.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the picker the click opened, taps the row the text leaves first, and hands its result back. */
	private void pick(MainAppActivity main, View opener, Class<? extends Activity> picker, String text) {
		opener.performClick();
		ShadowActivity.IntentForResult request = forResult(main);
		// Fails early if the opener launched some screen other than the expected picker.
		assertEquals(picker.getName(), request.intent.getComponent().getClassName());
		Activity a = start(picker, request.intent);
		ListView list = (ListView) a.findViewById(R.id.listview);
		((EditText) a.findViewById(R.id.search)).setText(text);
		// Waiting for exactly one row makes the tap at position 0 land on the intended entry. For
		// example, typing "Kozh" leaves only Kozhikode.
		waitFor("picker filtered to " + text, () -> list.getAdapter().getCount() == 1);
		click(list, 0);
		// The picker must finish as soon as a row is tapped, or no result would be set.
		assertTrue(a.isFinishing());
		// Hands the picker's result code and intent to the main screen by hand. This drives its
		// onActivityResult and the reload that the callers then wait for.
		shadowOf(main).receiveResult(request.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	/** The profile of the doctor at this position of the doctor search (the "Find Doctor" section). */
	private DoctorProfileViewActivity profileFromSearch(int position) {
		View root = section(6);
		ListView list = (ListView) root.findViewById(R.id.pullToRefreshListView1);
		// The list is complete once it holds one row per doctor in the directory.
		waitFor("500", () -> list.getAdapter().getCount() == directory().doctors.size());
		// Clicks the row view itself, not the list item, because the profile is opened by the
		// row's own listener.
		list.getAdapter().getView(position, null, list).performClick();
		// The row's context is the main activity, and that activity started the profile for a
		// result.
		Intent profile = forResult((Activity) root.getContext()).intent;
		DoctorProfileViewActivity p = start(DoctorProfileViewActivity.class, profile);
		// An empty qualification means the profile's data has not been bound yet.
		waitFor("profile", () -> text(p, R.id.qualification).length() > 0);
		return p;
	}

	private static List<Marker> markers(Activity a) {
		// Reads the markers placed on the screen's map fragment.
		return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers();
	}

	/** From the profile: the calendar, its first date's first slot, the booking screen (505). */
	private AppointmentBookingActivity bookingScreen(DoctorProfileViewActivity profile) {
		TextView slot = firstSlot(profile);
		slot.performClick();
		// The slot view lives in the calendar activity, so the booking screen is that activity's
		// next started intent.
		Activity calendar = (Activity) slot.getContext();
		AppointmentBookingActivity booking = start(AppointmentBookingActivity.class, nextStarted(calendar));
		// The patient field is empty until the booking screen's data has arrived.
		waitFor("505", () -> text(booking, R.id.chiefcomplaint_patientid).length() > 0);
		return booking;
	}

	/** Opens the doctor's calendar from the profile and its first date: the first free slot. */
	private TextView firstSlot(DoctorProfileViewActivity profile) {
		profile.findViewById(R.id.footer).performClick();
		DoctorCalendarActivity calendar = start(DoctorCalendarActivity.class, nextStarted(profile));
		ListView dates = (ListView) calendar.findViewById(R.id.ListView);
		// The adapter is null, or empty, until the dates have loaded.
		waitFor("503", () -> dates.getAdapter() != null && dates.getAdapter().getCount() > 0);
		View day = dates.getAdapter().getView(0, null, dates);
		// The day row is clicked before its time table is read. The slot is the first column of
		// the table's first row.
		day.performClick();
		TextView slot = (TextView) ((TableRow) ((LinearLayout) day.findViewById(R.id.TimeTableLayout)).getChildAt(0)).findViewById(R.id.col1);
		// The date and time are stored in fields so that a later call, or the booking screen's
		// assertions, can compare against them.
		slotDate = ((TextView) day.findViewById(R.id.date)).getText().toString();
		slotTime = slot.getText().toString();
		return slot;
	}

	/** Enters the complaint and books: the gateway screen that sends 504. */
	private PaymentGatewayActivity book(AppointmentBookingActivity booking, String complaint) {
		((EditText) booking.findViewById(R.id.chief_value)).setText(complaint);
		// With a complaint entered, the footer moves on, and the gateway screen is the next
		// activity the booking screen starts.
		booking.findViewById(R.id.footer).performClick();
		return start(PaymentGatewayActivity.class, nextStarted(booking));
	}

	@Test
	public void providersAreListedFilteredAndNarrowedByAPickedCityAndDepartment() {
		// Drawer position 7 is the combined provider list of doctors and hospitals.
		View root = section(7);
		MainAppActivity main = (MainAppActivity) root.getContext();
		// The unfiltered list holds every doctor and every hospital, so the wait compares against
		// the sum. For example, 3 doctors and 2 hospitals would give 5 rows.
		int providers = directory().doctors.size() + directory().hospitals.size();
		ListView list = (ListView) root.findViewById(R.id.listview);
		waitFor("10014", () -> list.getAdapter() != null && list.getAdapter().getCount() == providers);

		((EditText) root.findViewById(R.id.search)).setText("river");
		// The search text filters the rows in place, without another request.
		waitFor("filtered list", () -> list.getAdapter().getCount() == 1);
		assertEquals("Riverside Multispeciality Hospital", ((Provider) list.getAdapter().getItem(0)).getHODO_Name());

		// the city picker marks the current city (the server's CurrentLocation)
		root.findViewById(R.id.current_location).performClick();
		// This picker is opened only so its rows can be inspected. Its result is never delivered,
		// so the city stays unchanged.
		SelectCityActivity city = start(SelectCityActivity.class, forResult(main).intent);
		ListView cityList = (ListView) city.findViewById(R.id.listview);
		// The picker's rows are CheckedTextViews. Row 0 is the current city and must be the only
		// checked row.
		CheckedTextView kochi = (CheckedTextView) cityList.getAdapter().getView(0, null, cityList);
		assertEquals("Kochi", kochi.getText().toString());
		assertTrue(kochi.isChecked());
		assertFalse(((CheckedTextView) cityList.getAdapter().getView(1, null, cityList)).isChecked());

		pick(main, root.findViewById(R.id.current_location), SelectCityActivity.class, "Kozh");
		// Picking a city reloads the list, which the server logs as a second 10014 exchange. The
		// department pick below makes the third.
		waitFor("reload", () -> server.exchanges("10014").size() == 2);
		assertEquals("Kozhikode", ((TextView) root.findViewById(R.id.current_location_text)).getText().toString());
		// Compares names in adapter order, so this checks both the set of names and its order.
		assertEquals("[Riverside Multispeciality Hospital, Dr. Mohammed Rafi, Dr. Thomas George]", names(list));

		// the department narrows the picked city's list; the city stays picked
		pick(main, root.findViewById(R.id.current_department), SelectDepartmentActivity.class, "Ortho");
		waitFor("reload", () -> server.exchanges("10014").size() == 3);
		assertEquals("Orthopaedics", ((TextView) root.findViewById(R.id.current_department_text)).getText().toString());
		assertEquals("[Riverside Multispeciality Hospital, Dr. Thomas George]", names(list));
	}

	/**
	 * Joins the names through List.toString, so the tests compare against strings shaped like "[a,
	 * b]".
	 */
	private static String names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Provider) list.getAdapter().getItem(i)).getHODO_Name());
		return names.toString();
	}

	@Test
	public void theDoctorSearchOpensADoctorsProfile() {
		// a row that shows the doctor without a photo after Dr. Anil shows no photo
		directory().doctor("3001002").set("PI_Image_URL", "");
		View root = section(6);
		ListView list = (ListView) root.findViewById(R.id.pullToRefreshListView1);
		waitFor("500", () -> list.getAdapter().getCount() == directory().doctors.size());
		View row = list.getAdapter().getView(0, null, list);
		ImageView photo = (ImageView) row.findViewById(R.id.dr_profile_img);
		waitFor("Dr. Anil's photo", () -> photo.getDrawable() != null);
		// Passing the first row back as convertView must reuse that same view for row 1.
		assertEquals(row, list.getAdapter().getView(1, row, list));
		// After row 1 is bound, the drawable left over from row 0 must be cleared, not kept.
		assertNull(photo.getDrawable());

		DoctorProfileViewActivity p = profileFromSearch(1);
		Entity priya = directory().doctor("3001002");
		assertEquals("Priya Varghese", text(p, R.id.name));
		assertEquals(priya.get("EM_Qualification"), text(p, R.id.qualification));
		assertEquals(priya.get("Hospital_Name"), text(p, R.id.hosp_text));
		assertEquals(priya.get("Consultation_Charge"), text(p, R.id.rupees_value));
		// The memberships flag is checked on the Serializable extra the profile received, since no
		// view shows it.
		assertEquals(priya.get("PPD_Show_Memberships"), ((DoctorProfile) p.getIntent().getSerializableExtra("SearchDoctorDet")).getPPD_Show_Memberships());
		// The ask-a-question button stays hidden for this doctor, unlike the doctor in the
		// hospital test below.
		assertEquals(View.GONE, p.findViewById(R.id.ask_doctor).getVisibility());
	}

	/** The hospital as the search and the feed hand it to its profile screen. */
	private static HospitalProfile hospital(Entity h) {
		// Copies ten named fields from the backend entity into a HospitalProfile, which the tests
		// pass as the "Param" extra.
		HospitalProfile param = new HospitalProfile();
		param.setHU_Hodo_ID(h.get("HU_Hodo_ID"));
		param.setHU_Name(h.get("HU_Name"));
		param.setHPD_Hospital_Type(h.get("HPD_Hospital_Type"));
		param.setHUAD_AddressLine(h.get("HUAD_AddressLine"));
		param.setHUAD_Street(h.get("HUAD_Street"));
		param.setPL_City(h.get("PL_City"));
		param.setPL_PostName(h.get("PL_PostName"));
		param.setHPD_About(h.get("HPD_About"));
		param.setHUAD_Latitude(h.get("HUAD_Latitude"));
		param.setHUAD_Longitude(h.get("HUAD_Longitude"));
		return param;
	}

	@Test
	public void aHospitalListsItsDoctorsAndOneWhoTakesQuestionsOpensTheThread() {
		signIn("9800000001");
		Entity h = directory().hospital("1009999998891756");
		HospitalProfile param = hospital(h);
		SelectedHospitalProfileActivity hospital = start(SelectedHospitalProfileActivity.class,
				new Intent(app(), SelectedHospitalProfileActivity.class).putExtra("Param", param));
		ListView doctors = (ListView) hospital.findViewById(R.id.dr_list);
		// This hospital lists exactly two doctors.
		waitFor("10010", () -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 2);
		waitFor("hospital marker", () -> markers(hospital).size() == 1);
		// The hospital's marker must sit at the entity's latitude, within 1e-6.
		assertEquals(Double.parseDouble(h.get("HUAD_Latitude")), markers(hospital).get(0).getPosition().latitude, 1e-6);

		View anil = doctors.getAdapter().getView(0, null, doctors);
		assertEquals("Dr. Anil", ((TextView) anil.findViewById(R.id.doctor_name)).getText().toString());
		anil.performClick();
		// A lambda can only capture effectively final locals, so a one-element array holds the
		// intent. The assignment inside the wait both records the intent and ends the wait.
		Intent[] next = new Intent[1];
		// The doctor row starts the profile through the application context, so that is where the
		// intent is recorded.
		waitFor("profile", () -> (next[0] = shadowOf((Application) app()).getNextStartedActivity()) != null);
		DoctorProfileViewActivity p = start(DoctorProfileViewActivity.class, next[0]);
		waitFor("doctor marker", () -> markers(p).size() == 1);
		assertEquals("Anil Nair", text(p, R.id.name));

		View ask = p.findViewById(R.id.ask_doctor);
		assertEquals(View.VISIBLE, ask.getVisibility());
		ask.performClick();
		Intent thread = nextStarted(p);
		assertEquals(AskDoctor.class.getName(), thread.getComponent().getClassName());
		assertEquals("Anil Nair", thread.getStringExtra("DoctorName"));
		// Opening the thread screen is preceded by exactly one 422 exchange.
		assertEquals(1, server.exchanges("422").size());
		start(AskDoctor.class, thread);
		// Starting the thread screen sends one 423 exchange.
		waitFor("423", () -> server.exchanges("423").size() == 1);
	}

	@Test
	public void aHospitalWhoseDoctorsCannotBeLoadedEndsItsSpinnerWithAnError() {
		signIn("9800000001");
		HospitalProfile param = hospital(directory().hospital("1009999998891756"));
		// The hospital entity is read before the server is taken away, because hospital() and
		// directory() need the server's state.
		noServer();
		start(SelectedHospitalProfileActivity.class, new Intent(app(), SelectedHospitalProfileActivity.class).putExtra("Param", param));
		waitForToast(app().getString(R.string.error_internet));
		// The latest dialog is the loading spinner, and the error must also dismiss it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFreeSlotIsBookedAndShowsInTheHistoryAndAnEmptyComplaintIsRefused() {
		DoctorProfileViewActivity profile = profileFromSearch(0);
		AppointmentBookingActivity booking = bookingScreen(profile);
		assertEquals("Anil", text(booking, R.id.chiefcomplaint_patientid));
		assertEquals(slotTime, text(booking, R.id.main_time));
		// The charge is shown with one decimal place followed by the rupee string.
		assertEquals("550.0 " + booking.getString(R.string.rupee), text(booking, R.id.total_value));

		// With the complaint still empty, the footer only shows the validation toast and starts no
		// gateway.
		booking.findViewById(R.id.footer).performClick();
		waitForToast(booking.getString(R.string.validation_cc));

		PaymentGatewayActivity gateway = book(booking, "Fever and cough");
		// After book, the latest dialog is the confirmation, and its reference text identifies the
		// booking.
		AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String ref = ((TextView) done.findViewById(R.id.ref_text)).getText().toString();
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent history = nextStarted(gateway);
		assertEquals(BookingHistoryActivity.class.getName(), history.getComponent().getClassName());
		BookingHistoryActivity list = start(BookingHistoryActivity.class, history);
		// The history screen is scanned as plain text for that reference.
		waitFor("501 lists the booking", () -> texts(list.getWindow().getDecorView()).contains(ref));

		// the booked slot has left the calendar
		String booked = slotDate + " " + slotTime;
		// Reopening the calendar re-runs firstSlot, which overwrites slotDate and slotTime with
		// the first slot still free.
		firstSlot(profile);
		assertNotEquals(booked, slotDate + " " + slotTime);
	}

	@Test
	public void anOnlinePaymentGoesToTheGatewayAndEndsUnpaid() {
		// Books with the doctor in row 1 of the search, whose charge appears in the URL checked
		// below.
		PaymentGatewayActivity gateway = book(bookingScreen(profileFromSearch(1)), "Chest pain");
		WebView web = (WebView) gateway.findViewById(R.id.pay_view);
		String page = shadowOf(web).getLastLoadedUrl();
		// The gateway page URL carries the charge with one decimal place.
		assertTrue(page, page.startsWith("https://bookings.example/pg/mobile_pg?") && page.contains("&charge=850.0&"));
		// Calls the WebView client's onPageFinished with a response URL directly, as the gateway
		// page would on finishing.
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://bookings.example/pg/mobile_pg_response?refno=x");
		Intent summary = nextStarted(gateway);
		assertEquals(SummaryPageActivity.class.getName(), summary.getComponent().getClassName());
		SummaryPageActivity s = start(SummaryPageActivity.class, summary);
		// The summary screen's title turns to the unpaid text once it has the payment's outcome.
		waitFor("unpaid", () -> text(s, R.id.title).equals(s.getString(R.string.payment_unpaid)));
	}

	@Test
	public void aSlotBookedMeanwhileIsRefusedAndTheCalendarComesBack() {
		AppointmentBookingActivity booking = bookingScreen(profileFromSearch(0));
		// The first booking takes the slot. Dismissing its confirmation leaves the booking screen
		// ready to submit the same slot again.
		book(booking, "Fever");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).dismiss();
		PaymentGatewayActivity again = book(booking, "Fever");
		AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The second submission for that slot is refused with the backend's SLOT_TAKEN message.
		assertEquals(AppointmentRequests.SLOT_TAKEN, shadowOf(refused).getMessage().toString());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the refusal leads back to the doctor's calendar.
		DoctorCalendarActivity calendar = start(DoctorCalendarActivity.class, nextStarted(again));
		assertEquals("Timing - Anil", calendar.getActionBar().getTitle().toString());
		ListView dates = (ListView) calendar.findViewById(R.id.ListView);
		waitFor("503", () -> dates.getAdapter() != null && dates.getAdapter().getCount() > 0);

		// a booking that gets no answer says so, and so does the booking screen
		noServer();
		book(booking, "Fever");
		waitForToast(app().getString(R.string.error_internet));
		// Clears the recorded toasts so that the next wait cannot match the toast already shown by
		// book.
		ShadowToast.reset();
		start(AppointmentBookingActivity.class, booking.getIntent());
		waitForToast(app().getString(R.string.error_internet));
	}
}
