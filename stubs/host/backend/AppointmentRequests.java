package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A doctor's calendar and booking (protocol.md §3.9):
 * <ul>
 * <li>503 DoctorTiming EmployeeID: the doctor's free slots of the coming days
 * (settings.slotDays of backend/search.json, from tomorrow), made from the weekly
 * "schedule" of the doctor's seed: {@code DoctorTiming} ID, Date (dd-MM-yyyy), From_Time,
 * To_Time, Day_Name, by date and time. A booked slot is left out.</li>
 * <li>505 Doctor ID: the doctor's charges and details for the booking screen
 * ({@code DoctorProfile}), the patient's earlier complaints with this doctor
 * ({@code VisitedData} CCD_Name, PAD_Date, CCD_ID_PK) and the doctor's {@code Notes}.</li>
 * <li>504 BookDoctor: books a free slot for the signed-in patient ({@code BookedInfo}
 * PAD_ID_PK, PAD_Public_RefNo). A slot that is unknown, of another date or already booked is
 * refused with FunctionStatus="0" and a Message.</li>
 * </ul>
 * The bookings go where 501 lists them ({@link BookingRequests#bookings}); what they hold is
 * kept in {@link Appointments}.
 */
public final class AppointmentRequests implements Domain {

	public static final String SLOT_TAKEN = "Sorry, this time has just been booked. Please choose another time.";
	public static final String SLOT_UNKNOWN = "This time is not available for booking. Please choose another time.";

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

	/** A consulting time of a doctor on a date; its id stays the same for as long as the server runs. */
	public static final class Slot {
		public final String id, doctorId, date, from, to, dayName;

		Slot(String id, String doctorId, String date, String from, String to, String dayName) {
			this.id = id;
			this.doctorId = doctorId;
			this.date = date;
			this.from = from;
			this.to = to;
			this.dayName = dayName;
		}
	}

	/**
	 * The slots handed out so far and what each booking made here holds. The bookings themselves
	 * are those of {@link BookingRequests#bookings} (501 lists them, 502 cancels them); a slot is
	 * free again once its booking is cancelled.
	 */
	public static final class Appointments {
		/** Slots by "doctor|date|from", in the order they were made. */
		final Map<String, Slot> slots = new LinkedHashMap<>();
		final Map<String, Slot> slotsById = new LinkedHashMap<>();
		/**
		 * The appointments booked by 504, oldest first: PAD_ID_PK (of the booking), Patient_ID,
		 * EM_EmployeeID_PK, SlotID, BookDate (dd-MM-yyyy), BookTime, CC, CCD_ID_PK,
		 * ReVisit_CCID_FK, Collect_Payment_Online, Consultation_Charge.
		 */
		public final List<Entity> appointments = new ArrayList<>();

		public Slot slot(String id) { return slotsById.get(id); }

		/** The appointments whose bookings stand. */
		public List<Entity> standing(BackendState st) {
			List<Entity> out = new ArrayList<>();
			for (Entity a : appointments) {
				BookingRequests.Booking b = BookingRequests.bookings(st).get(a.get("PAD_ID_PK"));
				if (b != null && b.cancelReason == null) out.add(a);
			}
			return out;
		}

		/** The standing appointment that holds this slot, or null. */
		public Entity holding(BackendState st, String slotId) {
			for (Entity a : standing(st)) if (a.get("SlotID").equals(slotId)) return a;
			return null;
		}

		/** A patient's standing appointments, oldest first. */
		public List<Entity> of(BackendState st, String hodoId) {
			List<Entity> out = new ArrayList<>();
			for (Entity a : standing(st)) if (a.get("Patient_ID").equals(hodoId)) out.add(a);
			return out;
		}
	}

	public static Appointments appointments(BackendState state) {
		return state.ext(Appointments.class, Appointments::new);
	}

	@Override
	public void register(BackendServer server) {
		server.handleSignedIn("503", this::timings);
		server.handleSignedIn("505", this::doctor);
		server.handleSignedIn("504", this::book);
	}

	// ------------------------------------------------------------------ 503

	private void timings(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		Entity d = SearchRequests.directory(st).doctor(req.value("DoctorTiming", "EmployeeID"));
		if (d == null) {
			resp.fail("No doctor " + req.value("DoctorTiming", "EmployeeID"));
			return;
		}
		Appointments a = appointments(st);
		for (Slot s : slots(st, d)) {
			if (a.holding(st, s.id) != null) continue;
			resp.add("DoctorTiming").attr("ID", s.id).attr("Date", s.date).attr("From_Time", s.from)
					.attr("To_Time", s.to).attr("Day_Name", s.dayName);
		}
	}

	/** The doctor's slots of the coming days, by date and time (made and kept on first use). */
	static List<Slot> slots(BackendState st, Entity d) {
		Appointments a = appointments(st);
		int days = intSetting(SearchRequests.directory(st).settings, "slotDays", 7);
		LocalDate today = Instant.ofEpochMilli(st.now()).atZone(ZoneId.systemDefault()).toLocalDate();
		List<Slot> out = new ArrayList<>();
		for (int i = 1; i <= days; i++) {
			LocalDate day = today.plusDays(i);
			JsonElement schedule = d.seed().get("schedule");
			if (schedule == null || !schedule.isJsonArray()) break;
			for (JsonElement e : schedule.getAsJsonArray()) {
				JsonObject block = e.getAsJsonObject();
				boolean works = false;
				for (JsonElement w : block.getAsJsonArray("days")) works |= DayOfWeek.valueOf(w.getAsString()).equals(day.getDayOfWeek());
				if (!works) continue;
				int minutes = block.has("minutes") ? block.get("minutes").getAsInt() : 30;
				for (JsonElement t : block.getAsJsonArray("times")) {
					String from = t.getAsString();
					String date = day.format(DATE);
					String key = d.get("EM_EmployeeID_PK") + "|" + date + "|" + from;
					Slot s = a.slots.get(key);
					if (s == null) {
						s = new Slot(String.valueOf(st.nextId("DoctorTiming", 70001)), d.get("EM_EmployeeID_PK"), date, from,
								plusMinutes(from, minutes), day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
						a.slots.put(key, s);
						a.slotsById.put(s.id, s);
					}
					out.add(s);
				}
			}
		}
		return out;
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

	static String plusMinutes(String time, int minutes) {
		return java.time.LocalTime.parse(time, TIME).plusMinutes(minutes).format(TIME);
	}

	static int intSetting(JsonObject settings, String name, int def) {
		try {
			return settings.has(name) ? settings.get(name).getAsInt() : def;
		} catch (RuntimeException e) {
			return def;
		}
	}

	// ------------------------------------------------------------------ 505

	private void doctor(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		Entity d = SearchRequests.directory(st).doctor(req.value("Doctor", "ID"));
		if (d == null) {
			resp.fail("No doctor " + req.value("Doctor", "ID"));
			return;
		}
		resp.add(SearchRequests.doctor("DoctorProfile", d, st));
		Map<String, Entity> complaints = new LinkedHashMap<>();
		for (Entity b : appointments(st).of(st, req.patient().hodoId())) {
			if (b.get("EM_EmployeeID_PK").equals(d.get("EM_EmployeeID_PK"))) complaints.putIfAbsent(b.get("CCD_ID_PK"), b);
		}
		for (Entity b : complaints.values()) {
			resp.add("VisitedData").attr("CCD_Name", b.get("CC")).attr("PAD_Date", b.get("BookDate")).attr("CCD_ID_PK", b.get("CCD_ID_PK"));
		}
		resp.add("Notes").attr("Notes", d.get("Notes"));
	}

	// ------------------------------------------------------------------ 504

	private void book(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		Appointments a = appointments(st);
		XmlElement el = req.element("BookDoctor");
		Patient p = req.patient();
		Slot s = a.slot(el.value("SlotID"));
		if (s == null || !s.date.equals(el.value("Date"))) {
			resp.fail(SLOT_UNKNOWN);
			return;
		}
		if (a.holding(st, s.id) != null) {
			resp.fail(SLOT_TAKEN);
			return;
		}
		Entity d = SearchRequests.directory(st).doctor(s.doctorId);
		String revisit = el.value("ReVisit_CCID_FK");
		String ccId = "";
		for (Entity b : a.of(st, p.hodoId())) if (!revisit.isEmpty() && b.get("CCD_ID_PK").equals(revisit)) ccId = revisit;
		if (ccId.isEmpty()) ccId = String.valueOf(st.nextId("CCD_ID_PK", 81001));
		String online = el.value("Collect_Payment_Online");
		BookingRequests.Booking booking = BookingRequests.bookings(st).add(p.hodoId(), SearchRequests.Directory.doctorName(d),
				s.date, s.from, online.equals("0") ? "Pay at the hospital" : "Not paid");
		a.appointments.add(new Entity().set("PAD_ID_PK", booking.id).set("Patient_ID", p.hodoId())
				.set("EM_EmployeeID_PK", s.doctorId).set("SlotID", s.id).set("BookDate", s.date).set("BookTime", s.from)
				.set("CC", el.value("CC")).set("CCD_ID_PK", ccId).set("ReVisit_CCID_FK", revisit)
				.set("Collect_Payment_Online", online).set("Consultation_Charge", el.value("Consultation_Charge")));
		resp.ok("Your booking is confirmed").transactionId(booking.id);
		resp.add("BookedInfo").attr("PAD_ID_PK", booking.id).attr("PAD_Public_RefNo", booking.refNo);
	}
}
