package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The health record (protocol.md §3.5, §3.6): a patient's states (an episode: a complaint
 * with its problems, medications, vitals and document), kept in {@link Records} and seeded
 * from stubs/data/backend/health_record.json.
 * <ul>
 * <li>101: the MobileDesk lookups alone (ProblemStatus, Frequency, MedicationUnit).</li>
 * <li>410 Problem: the patient's problems, with the MobileDesk lookups.</li>
 * <li>412 / 413 Problem: adds a problem, which makes a new state (TransactionID = PPM_ID_PK,
 * StateID), or changes one of the patient's problems.</li>
 * <li>417 MedicationDetails StateID: the medications of a state, with the lookups.</li>
 * <li>414 MedicationDetails: saves one medication of a state (PNRM_ID_PK 0 adds one;
 * TransactionID = PNRM_ID_PK). PrescriptionEntryActivity sends it.</li>
 * <li>3420 EMRDetailed StateID: the whole state: complaint, patient, problems, medications,
 * the seeded sections (vitals, symptoms, illness history, examination), document and images.</li>
 * <li>418 Document StateID: the state's document and its images (URLs ending in ?id=DID_ID_PK).</li>
 * <li>419 SaveDocs: saves the document (DD_ID_PK 0 adds one; DD_StateID_FK 0 makes a new
 * state with a problem named after the title). A state has one document: adding to a state
 * that has one changes that one.</li>
 * <li>420 DocImageData: stores an uploaded image (Base64) for a document.</li>
 * <li>421 DeleteDocsImg: deletes a document image.</li>
 * </ul>
 * Every request but 101 needs a signed-in key and reaches only the records of its patient.
 * Dates arrive as yyyy-M-d (the app's pickers) or yyyy-MM-dd and are kept as yyyy-MM-dd.
 */
public final class HealthRecordRequests implements Domain {

	/** The seed of this domain, on the class path. */
	public static final String SEED = "backend/health_record.json";

	/** Attributes of the sections of a state that 3420 sends as they were seeded, by element name. */
	private static final String[][] SEEDED_SECTIONS = {
		{"PatientVitalSignData", "PVM_ID_PK", "PVM_Date", "PVM_Hour", "PVM_Minute", "PVM_Am_Pm", "PVM_Height", "PVM_HeightUnit",
			"PVM_Weight", "PVM_WeightUnit", "PVM_BSA", "PVM_BMI", "PVM_TemperatureValue", "PVM_TemperatureUnit",
			"PVM_PressureSystolic", "PVM_PressureDiastolic", "PVM_RespirationRate", "PVM_RespirationQuality", "PVM_O2Saturation",
			"PVM_FIO2", "PVM_BloodGlucose", "PVM_BloodGlucoseUnit", "PVM_BloodGlucoseMethod", "PVM_BloodGlucoseMethod_Fk",
			"PVM_HeartRate", "PVM_HeartRateLocation", "PVM_HeartRateQuality"},
		{"PatientSymptomsData", "ISL_Name", "PSD_EnteredDate"},
		{"PresentIllnessData", "HPID_ID_PK", "HPID_PresentIllness", "HPID_VisitDate"},
		{"ExaminationDetails", "OED_ID_PK", "OED_Content", "OED_EnteredDate"},
	};

	/**
	 * What this domain keeps: records by their ids, each with the app's attribute names.
	 * A state has StateID, HODO_ID, CCD_Name (empty: the name of its first problem), CCD_Date,
	 * Physician_Name, HospitalName, and its seed object holds the {@link #SEEDED_SECTIONS}.
	 * A problem has PPM_ID_PK, PPM_PatientStateID_FK, HODO_ID, PPM_DiagnosisName,
	 * PPM_ProblemStatus_FK, PPM_OnSetDate, Physician_Name, Is_Editable; a medication
	 * PNRM_ID_PK, StateID, PNRM_DrugID_FK, PNRM_MedicationID_FK, PNRM_DrugName, PNRM_Quantity,
	 * PNRM_DoseUnit, PNRM_Frequency (lookup ids), Physician_Name, PNRM_Writtendate; a document
	 * DD_ID_PK, DD_StateID_FK, DD_Title, DD_Description, DD_Date, DD_Active; an image
	 * DID_ID_PK, DID_Document_FK, DID_Path (server path or URL).
	 */
	public static final class Records {
		public final Map<String, Entity> states = new LinkedHashMap<>();
		public final Map<String, Entity> problems = new LinkedHashMap<>();
		public final Map<String, Entity> medications = new LinkedHashMap<>();
		public final Map<String, Entity> documents = new LinkedHashMap<>();
		public final Map<String, Entity> images = new LinkedHashMap<>();

		/** The records of a map whose attribute has this value, in order. */
		public static List<Entity> where(Map<String, Entity> records, String attr, String value) {
			List<Entity> out = new ArrayList<>();
			for (Entity e : records.values()) if (e.get(attr).equals(value)) out.add(e);
			return out;
		}

		/** The state with this id if it is this patient's, else null. */
		public Entity state(String stateId, String hodoId) {
			Entity s = states.get(stateId);
			return s != null && s.get("HODO_ID").equals(hodoId) ? s : null;
		}

		/** The document of a state, or null. */
		public Entity documentOf(String stateId) {
			List<Entity> docs = where(documents, "DD_StateID_FK", stateId);
			return docs.isEmpty() ? null : docs.get(0);
		}

		/** The complaint a state is about: its own name, else its first problem's. */
		public String complaint(Entity state) {
			if (state.has("CCD_Name")) return state.get("CCD_Name");
			List<Entity> ps = where(problems, "PPM_PatientStateID_FK", state.get("StateID"));
			return ps.isEmpty() ? "" : ps.get(0).get("PPM_DiagnosisName");
		}

		/** PPM_ID_PK of the first problem of a state, or "". */
		public String firstProblem(String stateId) {
			List<Entity> ps = where(problems, "PPM_PatientStateID_FK", stateId);
			return ps.isEmpty() ? "" : ps.get(0).get("PPM_ID_PK");
		}
	}

	/** The records of this backend (seeded on first use). */
	public static Records records(BackendState st) {
		return st.ext(Records.class, () -> seed(st));
	}

	@Override
	public void register(BackendServer server) {
		records(server.state());
		server.handle("101", (req, resp) -> resp.ok(""));
		server.handleSignedIn("410", this::problems);
		server.handleSignedIn("412", this::saveProblem);
		server.handleSignedIn("413", this::saveProblem);
		server.handleSignedIn("417", this::medications);
		server.handleSignedIn("414", this::saveMedication);
		server.handleSignedIn("3420", this::emrDetails);
		server.handleSignedIn("418", this::document);
		server.handleSignedIn("419", this::saveDocument);
		server.handleSignedIn("420", this::uploadImage);
		server.handleSignedIn("421", this::deleteImage);
	}

	// ------------------------------------------------------------------ seed

	private static Records seed(BackendState st) {
		Records r = new Records();
		JsonObject seed = BackendState.readJsonResource(SEED);
		if (seed == null) return r;
		for (JsonElement p : array(seed, "records")) {
			JsonObject patient = p.getAsJsonObject();
			String hodoId = BackendState.str(patient, "HODO_ID");
			for (JsonElement s : array(patient, "states")) {
				JsonObject so = s.getAsJsonObject();
				Entity state = new Entity(so).set("HODO_ID", hodoId);
				String stateId = state.get("StateID");
				st.reserveId("StateID", BackendState.parseLong(stateId));
				r.states.put(stateId, state);
				for (JsonElement x : array(so, "problems")) {
					Entity e = new Entity(x.getAsJsonObject()).set("PPM_PatientStateID_FK", stateId).set("HODO_ID", hodoId);
					st.reserveId("PPM_ID_PK", BackendState.parseLong(e.get("PPM_ID_PK")));
					r.problems.put(e.get("PPM_ID_PK"), e);
				}
				for (JsonElement x : array(so, "medications")) {
					Entity e = new Entity(x.getAsJsonObject()).set("StateID", stateId);
					st.reserveId("PNRM_ID_PK", BackendState.parseLong(e.get("PNRM_ID_PK")));
					r.medications.put(e.get("PNRM_ID_PK"), e);
				}
				for (JsonElement x : array(so, "documents")) {
					JsonObject d = x.getAsJsonObject();
					Entity doc = new Entity(d).set("DD_StateID_FK", stateId);
					st.reserveId("DD_ID_PK", BackendState.parseLong(doc.get("DD_ID_PK")));
					r.documents.put(doc.get("DD_ID_PK"), doc);
					for (JsonElement i : array(d, "images")) {
						JsonObject io = i.getAsJsonObject();
						String id = BackendState.str(io, "DID_ID_PK");
						String name = "document-" + id + ".png";
						st.putImage(name, BackendState.solidPng(320, 240, BackendState.str(io, "color")));
						st.reserveId("DID_ID_PK", BackendState.parseLong(id));
						r.images.put(id, new Entity().set("DID_ID_PK", id).set("DID_Document_FK", doc.get("DD_ID_PK"))
								.set("DID_Path", "/images/" + name));
					}
				}
			}
		}
		return r;
	}

	private static JsonArray array(JsonObject o, String member) {
		JsonElement e = o.get(member);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	// ------------------------------------------------------------------ problems

	private void problems(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		for (Entity p : Records.where(records(st).problems, "HODO_ID", req.patient().hodoId())) {
			resp.add("Problem").attrs(p.attrs(), "PPM_ID_PK", "PPM_PatientStateID_FK", "PPM_DiagnosisName", "PPM_ProblemStatus_FK")
					.attr("PPM_ProblemStatus", st.lookupText("ProblemStatus", p.get("PPM_ProblemStatus_FK")))
					.attrs(p.attrs(), "PPM_OnSetDate", "Physician_Name", "Is_Editable")
					.attr("HospitalName", records(st).states.get(p.get("PPM_PatientStateID_FK")).get("HospitalName"));
		}
		resp.ok("");
	}

	/** 412 adds a problem in a new state; 413 changes one of the patient's problems. */
	private void saveProblem(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		Records r = records(st);
		String hodoId = req.patient().hodoId();
		XmlElement el = req.element("Problem");
		String name = el.value("ProblemName");
		String status = el.value("Status");
		if (name.isEmpty()) {
			resp.fail("Please enter the problem name");
			return;
		}
		if (st.lookupText("ProblemStatus", status).isEmpty()) {
			resp.fail("Please choose the problem status");
			return;
		}
		String date = date(st, el.value("DateIdentified"));
		if (date == null) {
			resp.fail("Please enter a valid date identified");
			return;
		}
		Entity problem;
		if (req.id().equals("412")) {
			Entity state = newState(st, hodoId, "", date, el.value("DoctorName"));
			problem = newProblem(st, state.get("StateID"), hodoId, name, status, date, el.value("DoctorName"));
		} else {
			problem = r.problems.get(el.value("ProblemID"));
			if (problem == null || !problem.get("HODO_ID").equals(hodoId)) {
				resp.fail("No such problem in your health record");
				return;
			}
			problem.set("PPM_DiagnosisName", name).set("PPM_ProblemStatus_FK", status).set("PPM_OnSetDate", date)
					.set("Physician_Name", el.value("DoctorName"));
		}
		resp.ok("Saved").transactionId(problem.get("PPM_ID_PK"))
				.rootAttr("StateID", problem.get("PPM_PatientStateID_FK")).rootAttr("PPM_ID_PK", problem.get("PPM_ID_PK"));
	}

	private static Entity newState(BackendState st, String hodoId, String complaint, String date, String physician) {
		String id = String.valueOf(st.nextId("StateID", 1));
		Entity provider = st.provider(st.primaryProvider(hodoId));
		Entity state = new Entity().set("StateID", id).set("HODO_ID", hodoId).set("CCD_Name", complaint).set("CCD_Date", date)
				.set("Physician_Name", physician).set("HospitalName", provider == null ? "" : provider.get("HL_Name"));
		records(st).states.put(id, state);
		return state;
	}

	private static Entity newProblem(BackendState st, String stateId, String hodoId, String name, String status, String date, String physician) {
		String id = String.valueOf(st.nextId("PPM_ID_PK", 1));
		Entity p = new Entity().set("PPM_ID_PK", id).set("PPM_PatientStateID_FK", stateId).set("HODO_ID", hodoId)
				.set("PPM_DiagnosisName", name).set("PPM_ProblemStatus_FK", status).set("PPM_OnSetDate", date)
				.set("Physician_Name", physician).set("Is_Editable", "1");
		records(st).problems.put(id, p);
		return p;
	}

	// ------------------------------------------------------------------ medications

	private void medications(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		Entity state = records(st).state(req.value("MedicationDetails", "StateID"), req.patient().hodoId());
		if (state == null) {
			resp.fail("No such health record");
			return;
		}
		for (Entity m : Records.where(records(st).medications, "StateID", state.get("StateID"))) {
			resp.add("MedicationDetails").attrs(m.attrs(), "PNRM_ID_PK", "PNRM_DrugID_FK", "PNRM_MedicationID_FK", "PNRM_DrugName")
					.attr("PNRM_FreqName", st.lookupText("Frequency", m.get("PNRM_Frequency")))
					.attr("PNRM_DoseUnitName", st.lookupText("MedicationUnit", m.get("PNRM_DoseUnit")))
					.attrs(m.attrs(), "PNRM_Quantity", "Physician_Name", "PNRM_DoseUnit", "PNRM_Frequency");
		}
		resp.ok("");
	}

	/** 414: PNRM_ID_PK 0 adds a medication to the state, any other id changes that one. */
	private void saveMedication(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		Records r = records(st);
		XmlElement el = req.element("MedicationDetails");
		Entity state = r.state(el.value("StateID"), req.patient().hodoId());
		String id = el.value("PNRM_ID_PK");
		Entity m = r.medications.get(id);
		if (state == null) {
			resp.fail("No such health record");
			return;
		}
		if (!id.isEmpty() && !id.equals("0") && (m == null || !m.get("StateID").equals(state.get("StateID")))) {
			resp.fail("No such medication in this health record");
			return;
		}
		if (el.value("PNRM_DrugName").isEmpty()) {
			resp.fail("Please enter the drug name");
			return;
		}
		if (!el.value("PNRM_Quantity").matches("\\d+(\\.\\d+)?") || Double.parseDouble(el.value("PNRM_Quantity")) <= 0) {
			resp.fail("Please enter the quantity");
			return;
		}
		if (st.lookupText("MedicationUnit", el.value("PNRM_DoseUnit")).isEmpty()) {
			resp.fail("Please choose the unit");
			return;
		}
		if (st.lookupText("Frequency", el.value("PNRM_Frequency")).isEmpty()) {
			resp.fail("Please choose the frequency");
			return;
		}
		if (m == null) {
			m = new Entity().set("PNRM_ID_PK", String.valueOf(st.nextId("PNRM_ID_PK", 1))).set("StateID", state.get("StateID"))
					.set("PNRM_Writtendate", date(st, ""));
			r.medications.put(m.get("PNRM_ID_PK"), m);
		}
		for (String a : new String[] {"PNRM_DrugID_FK", "PNRM_MedicationID_FK", "PNRM_DrugName", "PNRM_Quantity", "PNRM_DoseUnit",
				"PNRM_Frequency", "Physician_Name"})
			m.set(a, el.value(a));
		if (!m.has("PNRM_DrugID_FK")) m.set("PNRM_DrugID_FK", "0");
		if (!m.has("PNRM_MedicationID_FK")) m.set("PNRM_MedicationID_FK", "0");
		resp.ok("Saved").transactionId(m.get("PNRM_ID_PK"));
	}

	// ------------------------------------------------------------------ 3420

	private void emrDetails(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		Records r = records(st);
		Patient p = req.patient();
		Entity state = r.state(req.value("EMRDetailed", "StateID"), p.hodoId());
		if (state == null) {
			resp.fail("No such health record");
			return;
		}
		String stateId = state.get("StateID");
		resp.add("ChiefComplaintsData").attr("StateID", stateId).attr("CCD_Name", r.complaint(state))
				.attr("CCD_Date", state.get("CCD_Date")).attr("Physician_Name", state.get("Physician_Name"))
				.attr("HospitalName", state.get("HospitalName"));
		resp.add("PatientData").attr("PM_ProfileImage", st.url(p.get("HL_Profile_Img")))
				.attr("FirstName", p.get("First_name", p.name())).attr("HODO_ID", p.hodoId());
		for (Entity pr : Records.where(r.problems, "PPM_PatientStateID_FK", stateId)) {
			resp.add("ActiveProblemData").attr("PPM_ID_PK", pr.get("PPM_ID_PK")).attr("PPM_DiagnosisName", pr.get("PPM_DiagnosisName"))
					.attr("PPM_OnSetDate", pr.get("PPM_OnSetDate")).attr("PPM_OnSetDateText", dateText(pr.get("PPM_OnSetDate")));
		}
		for (Entity m : Records.where(r.medications, "StateID", stateId)) {
			resp.add("MedicationData").attr("PNRM_ID_PK", m.get("PNRM_ID_PK")).attr("PNRM_DrugName", m.get("PNRM_DrugName"))
					.attr("PNRM_Dose", m.get("PNRM_Quantity"))
					.attr("PNRM_DoseUnit", st.lookupText("MedicationUnit", m.get("PNRM_DoseUnit")))
					.attr("PNRM_Freq", st.lookupText("Frequency", m.get("PNRM_Frequency")))
					.attr("PNRM_Writtendate", m.get("PNRM_Writtendate")).attr("PNRM_WrittendateText", dateText(m.get("PNRM_Writtendate")));
		}
		for (String[] section : SEEDED_SECTIONS) {
			for (JsonElement x : array(state.seed(), section[0])) {
				XmlOut e = resp.add(section[0]);
				for (int i = 1; i < section.length; i++) e.attr(section[i], BackendState.str(x.getAsJsonObject(), section[i]));
			}
		}
		Entity doc = r.documentOf(stateId);
		if (doc != null) {
			resp.add("PatientDocs").attr("DD_ID_PK", doc.get("DD_ID_PK")).attr("DD_Patient_FK", p.hodoId())
					.attr("DD_StateID_FK", stateId).attr("DD_Title", doc.get("DD_Title")).attr("DD_Description", doc.get("DD_Description"))
					.attr("DD_Date", doc.get("DD_Date")).attr("DD_DateFormat", displayDate(doc.get("DD_Date")))
					.attr("DD_Active", doc.get("DD_Active"));
			for (Entity i : Records.where(r.images, "DID_Document_FK", doc.get("DD_ID_PK"))) {
				resp.add("PatientDocImage").attr("DID_ID_PK", i.get("DID_ID_PK")).attr("DID_Document_FK", doc.get("DD_ID_PK"))
						.attr("DID_Url", imageUrl(st, i));
			}
		}
		resp.ok("");
	}

	// ------------------------------------------------------------------ documents

	private void document(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		Records r = records(st);
		Entity state = r.state(req.value("Document", "StateID"), req.patient().hodoId());
		if (state == null) {
			resp.fail("No such health record");
			return;
		}
		Entity doc = r.documentOf(state.get("StateID"));
		XmlOut details = resp.add("DocDetails").attr("DD_ID_PK", "").attr("DD_Title", "").attr("DD_Description", "").attr("DD_Date", "");
		if (doc != null) {
			details.attrs(doc.attrs(), "DD_ID_PK", "DD_Title", "DD_Description", "DD_Date");
			for (Entity i : Records.where(r.images, "DID_Document_FK", doc.get("DD_ID_PK")))
				resp.add("Image").attr("ID", i.get("DID_ID_PK")).attr("Url", imageUrl(st, i));
		}
		resp.ok("");
	}

	/** 419: DD_ID_PK 0 adds the state's document (DD_StateID_FK 0: in a new state), any other id changes that one. */
	private void saveDocument(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		Records r = records(st);
		String hodoId = req.patient().hodoId();
		XmlElement el = req.element("SaveDocs");
		String title = el.value("DD_Title");
		String date = date(st, el.value("DD_Date"));
		if (title.isEmpty()) {
			resp.fail("Please enter the title");
			return;
		}
		if (date == null) {
			resp.fail("Please enter a valid date");
			return;
		}
		String docId = el.value("DD_ID_PK");
		Entity doc = r.documents.get(docId);
		Entity state;
		if (!docId.isEmpty() && !docId.equals("0")) {
			state = doc == null ? null : r.state(doc.get("DD_StateID_FK"), hodoId);
			if (state == null) {
				resp.fail("No such document in your health record");
				return;
			}
		} else if (BackendState.parseLong(el.value("DD_StateID_FK")) == 0) {
			state = newState(st, hodoId, title, date, "");
			newProblem(st, state.get("StateID"), hodoId, title, "1", date, "");
		} else {
			state = r.state(el.value("DD_StateID_FK"), hodoId);
			if (state == null) {
				resp.fail("No such health record");
				return;
			}
			doc = r.documentOf(state.get("StateID"));
		}
		if (doc == null) {
			doc = new Entity().set("DD_ID_PK", String.valueOf(st.nextId("DD_ID_PK", 1))).set("DD_StateID_FK", state.get("StateID"));
			r.documents.put(doc.get("DD_ID_PK"), doc);
		}
		doc.set("DD_Title", title).set("DD_Description", el.value("DD_Description")).set("DD_Date", date)
				.set("DD_Active", el.value("DD_Active"));
		resp.ok("Saved").transactionId(doc.get("DD_ID_PK")).rootAttr("StateID", state.get("StateID"))
				.rootAttr("PPM_ID_PK", r.firstProblem(state.get("StateID")));
	}

	private void uploadImage(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		Records r = records(st);
		XmlElement el = req.element("DocImageData");
		Entity doc = r.documents.get(el.value("Doc_FK"));
		if (doc == null || r.state(doc.get("DD_StateID_FK"), req.patient().hodoId()) == null) {
			resp.fail("No such document in your health record");
			return;
		}
		byte[] data;
		try {
			data = Base64.getDecoder().decode(el.attr("Image").replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			data = new byte[0];
		}
		if (data.length == 0) {
			resp.fail("The image could not be read");
			return;
		}
		String id = String.valueOf(st.nextId("DID_ID_PK", 1));
		r.images.put(id, new Entity().set("DID_ID_PK", id).set("DID_Document_FK", doc.get("DD_ID_PK"))
				.set("DID_Path", st.storeImage(data, el.value("Ext"))));
		resp.ok("Uploaded").transactionId(id);
	}

	private void deleteImage(ServiceRequest req, ServiceResponse resp) {
		Records r = records(req.state());
		Entity image = r.images.get(req.value("DeleteDocsImg", "DID_ID_PK"));
		Entity doc = image == null ? null : r.documents.get(image.get("DID_Document_FK"));
		if (doc == null || r.state(doc.get("DD_StateID_FK"), req.patient().hodoId()) == null) {
			resp.fail("No such image in your health record");
			return;
		}
		r.images.remove(image.get("DID_ID_PK"));
		resp.ok("Deleted").transactionId(image.get("DID_ID_PK"));
	}

	// ------------------------------------------------------------------ helpers

	/** Absolute URL of a document image, ending in ?id=DID_ID_PK (DocActivity reads the id from there). */
	private static String imageUrl(BackendState st, Entity image) {
		return st.url(image.get("DID_Path")) + "?id=" + image.get("DID_ID_PK");
	}

	/** A date sent as yyyy-M-d as yyyy-MM-dd; today for an empty one; null when it is no date. */
	private static String date(BackendState st, String sent) {
		SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
		if (sent.isEmpty()) return out.format(new Date(st.now()));
		SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d", Locale.ROOT);
		in.setLenient(false);
		try {
			return out.format(in.parse(sent.split(" ")[0]));
		} catch (ParseException e) {
			return null;
		}
	}

	/** yyyy-MM-dd as "12 Mar 2024" ("" if it is no date). */
	private static String dateText(String date) {
		return reformat(date, "d MMM yyyy");
	}

	/** yyyy-MM-dd as dd/MM/yyyy, as the app shows dates ("" if it is no date). */
	private static String displayDate(String date) {
		return reformat(date, "dd/MM/yyyy");
	}

	private static String reformat(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(date));
		} catch (ParseException e) {
			return "";
		}
	}
}
