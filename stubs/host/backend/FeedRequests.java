package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The signed-in home feed (protocol.md §3.7) and the state of its provider cards:
 * <ul>
 * <li>3422 HodoLogin: the patient's chief complaints ({@code ChiefComplaintsData}: one per state
 * of {@link HealthRecordRequests.Records}, newest first, with the StateID and the PPM_ID_PK,
 * status and Is_Editable of its first Problem, the one 410 lists); the patient's doctors
 * ({@code MyDoctorList}) and hospitals ({@code MyProviderList}) from
 * {@link SearchRequests.Directory}. Those are the patient's provider links whose access is no
 * longer pending (AIR_Instal_Flag other than "1"; 10007 removes a declined one), naming a
 * doctor or a hospital (a provider missing from the directory is shown as a hospital without
 * address), then the doctors of the patient's bookings ({@link BookingRequests}).</li>
 * <li>10006 InstalRef: the new state of a provider link whose card (emergency or EMR card of
 * 10004) was opened (Status 2: the link is marked seen, AIR_Seen "1") or hidden (Status 3: the
 * link keeps no card, AIR_Instal_Flag "0", so 10004 no longer sends one).</li>
 * </ul>
 */
public final class FeedRequests implements Domain {

	@Override
	public void register(BackendServer server) {
		server.handleSignedIn("3422", this::homeFeed);
		server.handleSignedIn("10006", this::instalRef);
	}

	// ------------------------------------------------------------------ 3422

	private void homeFeed(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		Patient p = req.patient();
		HealthRecordRequests.Records records = HealthRecordRequests.records(st);
		List<Entity> states = HealthRecordRequests.Records.where(records.states, "HODO_ID", p.hodoId());
		states.sort((a, b) -> b.get("CCD_Date").compareTo(a.get("CCD_Date")));
		for (Entity s : states) {
			Entity problem = records.problems.get(records.firstProblem(s.get("StateID")));
			resp.add("ChiefComplaintsData")
					.attr("CCD_Name", records.complaint(s))
					.attr("CCD_Date", s.get("CCD_Date"))
					.attr("CCD_DbDate", s.get("CCD_Date") + " 00:00:00")
					.attr("CCD_DateText", dateText(s.get("CCD_Date")))
					.attr("StateID", s.get("StateID"))
					.attr("PPM_ID_PK", problem == null ? "" : problem.get("PPM_ID_PK"))
					.attr("ProblemStatus", problem == null ? "" : problem.get("PPM_ProblemStatus_FK"))
					.attr("Is_Editable", problem == null ? "0" : problem.get("Is_Editable", "0"));
		}
		// my doctors and hospitals: the providers the patient is linked to, then the doctors of the patient's bookings
		SearchRequests.Directory dir = SearchRequests.directory(st);
		Set<String> doctors = new LinkedHashSet<>(), hospitals = new LinkedHashSet<>();
		for (Entity l : st.links(p.hodoId())) {
			if (!linked(l)) continue;
			if (dir.doctor(l.get("ID")) != null) doctors.add(l.get("ID"));
			else if (dir.hospital(l.get("ID")) != null || st.provider(l.get("ID")) != null) hospitals.add(l.get("ID"));
		}
		for (BookingRequests.Booking b : BookingRequests.bookings(st).of(p.hodoId()))
			for (Entity d : dir.doctors.values())
				if (SearchRequests.Directory.doctorName(d).equals(b.doctorName)) doctors.add(d.get("EM_EmployeeID_PK"));
		for (String id : doctors) {
			Entity d = dir.doctor(id);
			resp.add(SearchRequests.doctor("MyDoctorList", d, st).attr("DepartmentNew", d.get("Department")));
		}
		for (String id : hospitals) {
			Entity h = dir.hospital(id);
			if (h == null) h = asHospital(st.provider(id));
			resp.add(SearchRequests.hospital("MyProviderList", h, st).attr("ConverPhoto", st.url(h.get("CoverPhoto"))));
		}
		resp.ok("");
	}

	/** "2 Nov 2024" for "2024-11-02"; the date as it is when it is not one. */
	static String dateText(String date) {
		try {
			return new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	/** A link whose provider the patient has (access granted, or never asked for). */
	static boolean linked(Entity link) {
		return !link.get("AIR_Instal_Flag").equals("1");
	}

	/** A provider that is not in the directory, as a hospital (no address, no map). */
	private static Entity asHospital(Entity prov) {
		return new Entity().set("HU_Hodo_ID", prov.get("ID")).set("HU_Name", prov.get("HL_Name")).set("PI_Image_URL", prov.get("Img"))
				.set("PL_City", prov.get("Place")).set("HUAD_City", prov.get("Place")).set("HL_Hodo_UserType_FK", "H")
				.set("Provider_Hodo_Type", "H").set("HUAD_Latitude", "0.000000").set("HUAD_Longitude", "0.000000");
	}

	// ------------------------------------------------------------------ 10006

	private void instalRef(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		XmlElement el = req.element("InstalRef");
		String status = el.value("Status");
		Entity link = null;
		for (Entity l : st.links(req.patient().hodoId())) if (l.get("AIR_ID_PK").equals(el.value("ID_PK"))) link = l;
		if (link == null) {
			resp.fail("No such provider link");
			return;
		}
		if (status.equals("2")) {
			link.set("AIR_Seen", "1");
		} else if (status.equals("3")) {
			link.set("AIR_Seen", "1").set("AIR_Instal_Flag", "0");
		} else {
			resp.fail("Unknown status " + status);
			return;
		}
		resp.ok("");
	}
}
