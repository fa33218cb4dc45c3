package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Booking history and provider access (protocol.md §3.7, §3.9), seeded from backend/bookings.json:
 * <ul>
 * <li>501 BookedHistory: the patient's bookings that are not cancelled, in booking order.</li>
 * <li>502 DeleteBooking: cancels one of the patient's bookings; a reason is required.</li>
 * <li>10007 AuthAccess: the patient's answer to a provider's access request (a link of
 * {@link BackendState#links}, by AIR_ID_PK). Status "2" (access screen) or "10" (home card)
 * grants: the link stops asking (AIR_Instal_Flag "0") and becomes the primary provider when the
 * patient has none (Is_Primary_Provider "1"). Status "0" declines: the link is removed. The
 * provider comes back as MyProviderList (UserType "H"; already_added "1" when it had been
 * granted before).</li>
 * </ul>
 * Other domains add bookings (504, 10016) with {@code BookingRequests.bookings(state).add(…)}.
 */
public final class BookingRequests implements Domain {

	/** One booked visit. */
	public static final class Booking {
		public final String id, patientId, refNo;
		public String doctorName, date, time, paidStatus;
		/** null while the booking stands. */
		public String cancelReason;

		Booking(String id, String patientId, String refNo, String doctorName, String date, String time, String paidStatus) {
			this.id = id;
			this.patientId = patientId;
			this.refNo = refNo;
			this.doctorName = doctorName;
			this.date = date;
			this.time = time;
			this.paidStatus = paidStatus;
		}
	}

	/** Every booking, in the order made. */
	public static final class Bookings {
		private final BackendState st;
		private final List<Booking> all = new ArrayList<>();

		Bookings(BackendState st) { this.st = st; }

		/** Books a visit: a new PAD_ID_PK and public reference number. */
		public Booking add(String patientId, String doctorName, String date, String time, String paidStatus) {
			synchronized (st) {
				long id = st.nextId("PAD_ID_PK", 7001);
				Booking b = new Booking(String.valueOf(id), patientId, "OAP" + id, doctorName, date, time, paidStatus);
				all.add(b);
				return b;
			}
		}

		/** As add, with a public reference number of this prefix (home-care bookings of 10016 use "HCB"). */
		public Booking add(String refPrefix, String patientId, String doctorName, String date, String time, String paidStatus) {
			synchronized (st) {
				long id = st.nextId("PAD_ID_PK", 7001);
				Booking b = new Booking(String.valueOf(id), patientId, refPrefix + id, doctorName, date, time, paidStatus);
				all.add(b);
				return b;
			}
		}

		/** The booking of this PAD_ID_PK, or null. */
		public Booking get(String id) {
			synchronized (st) {
				for (Booking b : all) if (b.id.equals(id)) return b;
				return null;
			}
		}

		/** The patient's bookings that are not cancelled. */
		public List<Booking> of(String patientId) {
			synchronized (st) {
				List<Booking> out = new ArrayList<>();
				for (Booking b : all) if (b.patientId.equals(patientId) && b.cancelReason == null) out.add(b);
				return out;
			}
		}
	}

	public static Bookings bookings(BackendState st) { return st.ext(Bookings.class, () -> new Bookings(st)); }

	@Override
	public void register(BackendServer server) {
		BackendState st = server.state();
		JsonObject seed = BackendState.readJsonResource("backend/bookings.json");
		JsonElement list = seed == null ? null : seed.get("bookings");
		if (list != null && list.isJsonArray()) {
			for (JsonElement e : list.getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				long days = o.has("inDays") ? o.get("inDays").getAsLong() : 0;
				String date = new SimpleDateFormat("dd-MM-yyyy").format(new Date(st.now() + days * 86400000L));
				bookings(st).add(BackendState.str(o, "PatientID"), BackendState.str(o, "DoctorName"), date,
						BackendState.str(o, "BookTime"), BackendState.str(o, "PaidStatus"));
			}
		}
		server.handleSignedIn("501", this::history);
		server.handleSignedIn("502", this::cancel);
		server.handleSignedIn("10007", this::access);
	}

	// ------------------------------------------------------------------ 501

	private void history(ServiceRequest req, ServiceResponse resp) {
		Patient p = req.patient();
		if (!req.value("BookedHistory", "PatientID").equals(p.hodoId())) {
			resp.fail("You can see only your own bookings");
			return;
		}
		for (Booking b : bookings(req.state()).of(p.hodoId())) {
			resp.add("BookedHistory")
					.attr("PAD_ID_PK", b.id)
					.attr("DoctorName", b.doctorName)
					.attr("BookDate", b.date)
					.attr("BookTime", b.time)
					.attr("PaidStatus", b.paidStatus)
					.attr("publicRefNo", b.refNo);
		}
		resp.ok("");
	}

	// ------------------------------------------------------------------ 502

	private void cancel(ServiceRequest req, ServiceResponse resp) {
		XmlElement el = req.element("DeleteBooking");
		Booking b = bookings(req.state()).get(el.value("PAD_ID_PK"));
		String reason = el.value("Reason");
		if (b == null || !b.patientId.equals(req.patient().hodoId()) || b.cancelReason != null) {
			resp.fail("No such booking");
		} else if (reason.isEmpty()) {
			resp.fail("Please tell us the reason for cancelling");
		} else {
			b.cancelReason = reason;
			resp.ok("Booking " + b.refNo + " is cancelled");
		}
	}

	// ------------------------------------------------------------------ 10007

	private void access(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		String hodoId = req.patient().hodoId();
		XmlElement el = req.element("AuthAccess");
		String status = el.value("Status");
		Entity link = null;
		for (Entity l : st.links(hodoId)) if (l.get("AIR_ID_PK").equals(el.value("ID_PK"))) link = l;
		resp.rootAttr("Is_Primary_Provider", "0");
		if (!el.value("Patient_FK").equals(hodoId) || link == null) {
			resp.fail("No such access request");
			return;
		}
		boolean wasGranted = !link.get("AIR_Instal_Flag").equals("1");
		if (status.equals("0")) {
			st.links(hodoId).remove(link);
			resp.ok("Access declined");
			return;
		}
		if (!status.equals("2") && !status.equals("10")) {
			resp.fail("Unknown answer " + status);
			return;
		}
		link.set("AIR_Instal_Flag", "0");
		if (st.primaryProvider(hodoId).isEmpty()) st.setPrimaryProvider(hodoId, link.get("ID"));
		Entity prov = st.provider(link.get("ID"));
		if (prov == null) prov = new Entity().set("ID", link.get("ID"));
		resp.rootAttr("Is_Primary_Provider", link.get("AIR_Is_Primary_Provider", "0"))
				.rootAttr("UserType", "H")
				.rootAttr("already_added", wasGranted ? "1" : "0");
		resp.add("MyProviderList")
				.attr("HU_Hodo_ID", prov.get("ID"))
				.attr("PI_Image_URL", st.url(prov.get("Img")))
				.attr("HU_Name", prov.get("HL_Name"))
				.attr("District_Name", prov.get("District_Name", prov.get("Place")))
				.attr("HUAD_AddressLine", prov.get("HUAD_AddressLine"))
				.attr("HUAD_Street", prov.get("HUAD_Street"))
				.attr("HUAD_City", prov.get("HUAD_City", prov.get("Place")))
				.attr("HL_Hodo_UserType_FK", prov.get("HL_Hodo_UserType_FK", "H"))
				.attr("HPD_About", prov.get("HPD_About"))
				.attr("HPD_Hospital_Type", prov.get("HPD_Hospital_Type"))
				.attr("HPD_NoOfBeds", prov.get("HPD_NoOfBeds"))
				.attr("HPD_InPatientFacility", prov.get("HPD_InPatientFacility"))
				.attr("HPD_Services", prov.get("HPD_Services"))
				.attr("PL_PostName", prov.get("PL_PostName"))
				.attr("PL_City", prov.get("PL_City", prov.get("Place")))
				.attr("Provider_Hodo_Type", prov.get("Provider_Hodo_Type", "H"))
				.attr("HUAD_Latitude", prov.get("HUAD_Latitude", "0.000000"))
				.attr("HUAD_Longitude", prov.get("HUAD_Longitude", "0.000000"))
				.attr("Website", prov.get("Website"))
				.attr("ConverPhoto", st.url(prov.get("ConverPhoto")));
		resp.ok("Access granted to " + prov.get("HL_Name", prov.get("ID")));
	}
}
