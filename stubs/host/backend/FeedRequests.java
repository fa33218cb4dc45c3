package backend;

import com.google.gson.JsonElement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The signed-in home feed (protocol.md §3.7) and the state of its provider cards:
 * <ul>
 * <li>3422 HodoLogin: the patient's chief complaints ({@code ChiefComplaintsData}: one per state
 * of {@link HealthRecordRequests.Records}, newest first, with the StateID and the PPM_ID_PK,
 * status and Is_Editable of its first Problem, the one 410 lists), and the doctors
 * ({@code MyDoctorList}) and hospitals ({@code MyProviderList}) the patient is linked to. A
 * link counts once access is no longer pending (AIR_Instal_Flag other than "1"; a declined
 * request is no link, BookingRequests removes it); its ID names a doctor (EM_EmployeeID_PK), a hospital (HU_Hodo_ID) or a provider
 * (ID, shown as a hospital).</li>
 * <li>10006 InstalRef: the new state of a provider link whose card (emergency or EMR card of
 * 10004) was opened (Status 2: the link is marked seen) or hidden (Status 3: the link keeps no
 * card, so 10004 no longer sends one).</li>
 * </ul>
 */
public final class FeedRequests implements Domain {

	static final String[] DOCTOR_ATTRS = {"EM_EmployeeID_PK", "PI_Image_URL", "TL_Name", "EM_FirstName", "ASK_Enabled",
			"EM_MiddleName", "EM_LastName", "SL_Specialisation_Name", "DepartmentNew", "EMEx_AddressLine", "EMEx_Street",
			"EMEx_Country", "EMEx_State", "EMEx_District", "PostName", "City", "HL_Hodo_UserType_FK", "Hospital_Name",
			"EM_Qualification", "PPD_AboutMe", "Consultation_Charge", "PSM_Hodo_Service_Charge", "PPD_Experience",
			"PPD_Show_Experience", "PPD_Experience_Text", "PPD_Education", "PPD_Show_Education", "PPD_Awards_Recognitions",
			"PPD_Show_Registrations", "PPD_Registrations", "PPD_Memberships", "PPD_Show_Memberships",
			"PSM_Collect_Payment_Online", "PSM_NoReVisit_Charge_Days", "PSM_AutoConfirm", "Website", "HUAD_Latitude",
			"HUAD_Longitude", "ConverPhoto"};

	static final String[] HOSPITAL_ATTRS = {"HU_Hodo_ID", "PI_Image_URL", "HU_Name", "District_Name", "HUAD_AddressLine",
			"HUAD_Street", "HUAD_City", "HL_Hodo_UserType_FK", "HPD_About", "HPD_Hospital_Type", "HPD_NoOfBeds",
			"HPD_InPatientFacility", "HPD_Services", "PL_PostName", "PL_City", "Provider_Hodo_Type", "HUAD_Latitude",
			"HUAD_Longitude", "Website", "ConverPhoto"};

	/** The coordinates the app reads as "no map". */
	static final String NO_COORDINATE = "0.000000";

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
		for (Entity l : st.links(p.hodoId())) {
			if (!linked(l)) continue;
			Map<String, String> doctor = doctor(st, l.get("ID"));
			if (doctor != null) {
				XmlOut d = resp.add("MyDoctorList").attrs(doctor, DOCTOR_ATTRS);
				d.attr("PI_Image_URL", st.url(doctor.get("PI_Image_URL"))).attr("ConverPhoto", st.url(doctor.get("ConverPhoto")));
				coordinates(d, doctor);
				continue;
			}
			Map<String, String> hospital = hospital(st, l.get("ID"));
			if (hospital == null) continue;
			XmlOut h = resp.add("MyProviderList").attrs(hospital, HOSPITAL_ATTRS);
			h.attr("PI_Image_URL", st.url(hospital.get("PI_Image_URL"))).attr("ConverPhoto", st.url(hospital.get("ConverPhoto")));
			coordinates(h, hospital);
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

	private static void coordinates(XmlOut e, Map<String, String> rec) {
		for (String c : new String[] {"HUAD_Latitude", "HUAD_Longitude"})
			if (BackendState.blank(rec.get(c))) e.attr(c, NO_COORDINATE);
	}

	/** The doctor of this EM_EmployeeID_PK (seed section "doctors"), as attributes; null if none. */
	static Map<String, String> doctor(BackendState st, String id) {
		Map<String, String> d = find(st, "doctors", "EM_EmployeeID_PK", id);
		if (d != null && !d.containsKey("DepartmentNew")) d.put("DepartmentNew", d.get("Department"));
		return d;
	}

	/** The hospital of this id (seed section "hospitals", else a provider shown as one), as attributes; null if none. */
	static Map<String, String> hospital(BackendState st, String id) {
		Map<String, String> h = find(st, "hospitals", "HU_Hodo_ID", id);
		if (h != null) return h;
		Entity prov = st.provider(id);
		if (prov == null) return null;
		h = new LinkedHashMap<>(prov.attrs());
		h.put("HU_Hodo_ID", id);
		h.put("HU_Name", prov.get("HL_Name"));
		h.put("PI_Image_URL", prov.get("Img"));
		h.put("PL_City", prov.get("Place"));
		h.put("HUAD_City", prov.get("Place"));
		return h;
	}

	private static Map<String, String> find(BackendState st, String section, String key, String id) {
		for (JsonElement e : st.seedArray(section)) {
			if (!e.isJsonObject() || !BackendState.str(e.getAsJsonObject(), key).equals(id)) continue;
			Map<String, String> rec = new LinkedHashMap<>();
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
				if (m.getValue().isJsonPrimitive()) rec.put(m.getKey(), m.getValue().getAsString());
			return rec;
		}
		return null;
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
