package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Doctor and hospital search (protocol.md §3.8):
 * <ul>
 * <li>10014 SearchProvider: the doctors and hospitals ({@code ProviderList}: HODO_ID, HODO_Name,
 * Place, PI_Image_URL, HUT_UserType "D"/"H", Hospital_Name, Other_Details), with the
 * SearchDoctors lookups (Department, City, CurrentLocation).</li>
 * <li>500 SearchDoctors: the doctors ({@code DoctorList}, the doctor attribute set).</li>
 * <li>10010 Hospital ID: the doctors of that hospital ({@code Doctor}, the doctor attribute set).</li>
 * </ul>
 * A non-empty Department or City of the request (lookup ID or text) narrows the search; a
 * hospital matches a department when one of its doctors works in it. A SetLocation Value (a City
 * ID) becomes the patient's current location, answered from then on as the CurrentLocation list.
 *
 * <p>The doctors and hospitals are the "doctors" and "hospitals" sections of the seed
 * (seed.json), kept in {@link Directory} with the settings and images of backend/search.json;
 * the appointment requests (and any other domain) read it with {@link #directory(BackendState)}.
 */
public final class SearchRequests implements Domain {

	/** The attributes of a doctor that the app reads (DoctorProfile), in order. */
	public static final String[] DOCTOR_ATTRS = {"EM_EmployeeID_PK", "PI_Image_URL", "TL_Name", "EM_FirstName",
			"EM_MiddleName", "EM_LastName", "SL_Specialisation_Name", "Department", "EMEx_AddressLine", "EMEx_Street",
			"EMEx_Country", "EMEx_State", "EMEx_District", "PostName", "City", "HL_Hodo_UserType_FK", "Hospital_Name",
			"EM_Qualification", "PPD_AboutMe", "Consultation_Charge", "PSM_Hodo_Service_Charge", "PPD_Experience",
			"PPD_Show_Experience", "PPD_Experience_Text", "PPD_Education", "PPD_Show_Education",
			"PPD_Awards_Recognitions", "PPD_Show_Registrations", "PPD_Registrations", "PPD_Memberships",
			"PPD_Show_Memberships", "PSM_Collect_Payment_Online", "PSM_NoReVisit_Charge_Days", "PSM_AutoConfirm",
			"ASK_Enabled", "Website", "HUAD_Latitude", "HUAD_Longitude", "ConverPhoto"};

	/** The attributes of a hospital (HospitalProfile), in order. */
	public static final String[] HOSPITAL_ATTRS = {"HU_Hodo_ID", "HU_Name", "HPD_Hospital_Type", "HUAD_AddressLine",
			"HUAD_Street", "HUAD_City", "PL_City", "District_Name", "PL_PostName", "Website", "HPD_About",
			"HPD_Services", "HPD_NoOfBeds", "HPD_InPatientFacility", "PI_Image_URL", "CoverPhoto", "HUAD_Latitude",
			"HUAD_Longitude", "HL_Hodo_UserType_FK", "Provider_Hodo_Type"};

	/** The doctors and hospitals, by id, in seed order. */
	public static final class Directory {
		public final Map<String, Entity> doctors = new LinkedHashMap<>();
		public final Map<String, Entity> hospitals = new LinkedHashMap<>();
		/** The "settings" object of backend/search.json. */
		public JsonObject settings = new JsonObject();

		public Entity doctor(String id) { return doctors.get(id == null ? "" : id.trim()); }

		public Entity hospital(String id) { return hospitals.get(id == null ? "" : id.trim()); }

		/** The doctors of a hospital, in seed order. */
		public List<Entity> doctorsOf(String hospitalId) {
			List<Entity> out = new ArrayList<>();
			for (Entity d : doctors.values()) if (d.get("Hospital_FK").equals(hospitalId)) out.add(d);
			return out;
		}

		/** "Dr. Anil Nair". */
		public static String doctorName(Entity d) {
			return (d.get("TL_Name") + " " + d.get("EM_FirstName") + " " + d.get("EM_LastName")).trim().replaceAll(" +", " ");
		}

		static Directory load(BackendState state) {
			Directory dir = new Directory();
			JsonObject file = BackendState.readJsonResource("backend/search.json");
			if (file == null) file = new JsonObject();
			if (file.has("settings") && file.get("settings").isJsonObject()) dir.settings = file.getAsJsonObject("settings");
			if (file.has("images") && file.get("images").isJsonArray()) {
				for (JsonElement e : file.getAsJsonArray("images")) {
					JsonObject o = e.getAsJsonObject();
					int w = o.has("width") ? o.get("width").getAsInt() : 96;
					int h = o.has("height") ? o.get("height").getAsInt() : w;
					state.putImage(BackendState.str(o, "name"), BackendState.solidPng(w, h, BackendState.str(o, "color")));
				}
			}
			for (JsonElement e : state.seedArray("hospitals")) {
				Entity h = new Entity(e.getAsJsonObject());
				h.set("HL_Hodo_UserType_FK", "H");
				if (!h.has("Provider_Hodo_Type")) h.set("Provider_Hodo_Type", "H");
				dir.hospitals.put(h.get("HU_Hodo_ID"), h);
			}
			for (JsonElement e : state.seedArray("doctors")) {
				Entity d = new Entity(e.getAsJsonObject());
				Entity h = dir.hospital(d.get("Hospital_FK"));
				if (h == null) h = new Entity();
				// where the doctor sees patients: the hospital's address unless the doctor has one
				fill(d, "Hospital_Name", h.get("HU_Name"));
				fill(d, "EMEx_AddressLine", h.get("HUAD_AddressLine"));
				fill(d, "EMEx_Street", h.get("HUAD_Street"));
				fill(d, "EMEx_District", h.get("District_Name"));
				fill(d, "EMEx_State", h.get("PL_PostName"));
				fill(d, "EMEx_Country", "India");
				fill(d, "City", h.get("PL_City"));
				fill(d, "PostName", h.get("HUAD_City"));
				fill(d, "HUAD_Latitude", h.get("HUAD_Latitude", "0.000000"));
				fill(d, "HUAD_Longitude", h.get("HUAD_Longitude", "0.000000"));
				d.set("HL_Hodo_UserType_FK", "D");
				dir.doctors.put(d.get("EM_EmployeeID_PK"), d);
			}
			return dir;
		}

		private static void fill(Entity e, String name, String value) {
			if (!e.attrs().containsKey(name)) e.set(name, value);
		}
	}

	/** The directory of this state (loaded on first use). */
	public static Directory directory(BackendState state) {
		return state.ext(Directory.class, () -> Directory.load(state));
	}

	@Override
	public void register(BackendServer server) {
		directory(server.state());
		server.handleSignedIn("10014", this::searchProviders);
		server.handleSignedIn("500", this::searchDoctors);
		server.handleSignedIn("10010", this::hospitalDoctors);
	}

	// ------------------------------------------------------------------ 10014

	private void searchProviders(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		Directory dir = directory(st);
		String department = req.value("SearchProvider", "Department");
		String city = req.value("SearchProvider", "City");
		Patient patient = req.patient();
		String location = req.value("SetLocation", "Value");
		if (!location.isEmpty()) patient.set("CurrentLocation", location);
		if (patient.has("CurrentLocation")) {
			Map<String, String> item = Map.of("ID", patient.get("CurrentLocation"),
					"Text", st.lookupText("City", patient.get("CurrentLocation")));
			for (String group : req.lookups()) resp.addLookup(st, group, Map.of("CurrentLocation", List.of(item)));
		}
		for (Entity h : dir.hospitals.values()) {
			if (!matches(st, "City", city, h.get("PL_City"))) continue;
			if (!department.isEmpty() && dir.doctorsOf(h.get("HU_Hodo_ID")).stream()
					.noneMatch(d -> matches(st, "Department", department, d.get("Department")))) continue;
			resp.add("ProviderList").attr("HODO_ID", h.get("HU_Hodo_ID")).attr("HODO_Name", h.get("HU_Name"))
					.attr("Place", h.get("PL_City")).attr("PI_Image_URL", st.url(h.get("PI_Image_URL")))
					.attr("HUT_UserType", "H").attr("Hospital_Name", h.get("HU_Name"))
					.attr("Other_Details", h.get("HPD_Hospital_Type"));
		}
		for (Entity d : dir.doctors.values()) {
			if (!matches(st, "City", city, d.get("City")) || !matches(st, "Department", department, d.get("Department"))) continue;
			resp.add("ProviderList").attr("HODO_ID", d.get("EM_EmployeeID_PK")).attr("HODO_Name", Directory.doctorName(d))
					.attr("Place", d.get("City")).attr("PI_Image_URL", st.url(d.get("PI_Image_URL")))
					.attr("HUT_UserType", "D").attr("Hospital_Name", d.get("Hospital_Name"))
					.attr("Other_Details", d.get("Department"));
		}
	}

	// ------------------------------------------------------------------ 500

	private void searchDoctors(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		String department = req.value("SearchDoctors", "Department");
		String city = req.value("SearchDoctors", "City");
		for (Entity d : directory(st).doctors.values()) {
			if (matches(st, "City", city, d.get("City")) && matches(st, "Department", department, d.get("Department")))
				resp.add(doctor("DoctorList", d, st));
		}
	}

	// ------------------------------------------------------------------ 10010

	private void hospitalDoctors(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		Directory dir = directory(st);
		String id = req.value("Hospital", "ID");
		if (dir.hospital(id) == null) {
			resp.fail("No hospital " + id);
			return;
		}
		for (Entity d : dir.doctorsOf(id)) resp.add(doctor("Doctor", d, st));
	}

	/** A doctor as the app reads it: every attribute present, image paths made absolute. */
	public static XmlOut doctor(String element, Entity d, BackendState st) {
		XmlOut out = new XmlOut(element).attrs(d.attrs(), DOCTOR_ATTRS);
		out.attr("PI_Image_URL", st.url(d.get("PI_Image_URL"))).attr("ConverPhoto", st.url(d.get("ConverPhoto")));
		return out;
	}

	/** A hospital as the app reads it: every attribute present, image paths made absolute. */
	public static XmlOut hospital(String element, Entity h, BackendState st) {
		XmlOut out = new XmlOut(element).attrs(h.attrs(), HOSPITAL_ATTRS);
		out.attr("PI_Image_URL", st.url(h.get("PI_Image_URL"))).attr("CoverPhoto", st.url(h.get("CoverPhoto")));
		return out;
	}

	/** True when the asked value (a lookup ID or text; "" asks for anything) names this text. */
	static boolean matches(BackendState st, String list, String asked, String text) {
		if (asked.isEmpty()) return true;
		return asked.equalsIgnoreCase(text) || st.lookupText(list, asked).equalsIgnoreCase(text);
	}
}
