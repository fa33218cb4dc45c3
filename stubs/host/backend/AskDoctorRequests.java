package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ask-a-doctor threads (protocol.md §3.11), seeded from backend/askdoctor.json:
 * <ul>
 * <li>422 Ask: finds the patient's thread with a doctor, or opens one ({@code Ask@ID, Tread_ID}).
 * The doctor must be known (seed.json's doctors or askdoctor.json's) and not have
 * ASK_Enabled "0".</li>
 * <li>423 AskTreadDetails: every comment of the thread, oldest first. FunctionStatus is "1" even
 * for a thread that is not the patient's (then with no comments): the app reads the lists only
 * then and fails without them.</li>
 * <li>424 AskComment: keeps the patient's comment; it releases the doctor's next scripted reply,
 * which may carry an invoice.</li>
 * <li>425 MoreComments: the comments newer than MaxChatId that are not the patient's own,
 * with MoreCommentsFlag "1" when there are any.</li>
 * </ul>
 * The doctor's side has no screen here: {@link #doctorReply} adds a reply as the doctor.
 */
public final class AskDoctorRequests implements Domain {

	/** One comment of a thread. */
	public static final class Comment {
		public final long id;
		public final String userId, text, detailsJson, addedOn;

		Comment(long id, String userId, String text, String detailsJson, String addedOn) {
			this.id = id;
			this.userId = userId;
			this.text = text;
			this.detailsJson = detailsJson;
			this.addedOn = addedOn;
		}
	}

	/** A question thread between a patient and a doctor. */
	public static final class AskThread {
		public final String askId, threadId, patientId, doctorId;
		public final List<Comment> comments = new ArrayList<>();
		int nextReply;

		AskThread(String askId, String threadId, String patientId, String doctorId) {
			this.askId = askId;
			this.threadId = threadId;
			this.patientId = patientId;
			this.doctorId = doctorId;
		}
	}

	/** The domain's state: the doctors who answer, their scripts and the threads. */
	public static final class Threads {
		final Map<String, JsonObject> doctors = new LinkedHashMap<>();
		JsonArray defaultReplies = new JsonArray();
		final Map<String, AskThread> byId = new LinkedHashMap<>();

		/** The thread of this id, or null. */
		public AskThread thread(String threadId) { return byId.get(threadId); }

		/** The patient's thread with this doctor, or null. */
		public AskThread thread(String patientId, String doctorId) {
			for (AskThread t : byId.values()) if (t.patientId.equals(patientId) && t.doctorId.equals(doctorId)) return t;
			return null;
		}
	}

	public static Threads threads(BackendState st) { return st.ext(Threads.class, Threads::new); }

	@Override
	public void register(BackendServer server) {
		load(server.state());
		server.handleSignedIn("422", this::ask);
		server.handleSignedIn("423", this::details);
		server.handleSignedIn("424", this::comment);
		server.handleSignedIn("425", this::moreComments);
	}

	private static void load(BackendState st) {
		JsonObject seed = BackendState.readJsonResource("backend/askdoctor.json");
		if (seed == null) return;
		Threads th = threads(st);
		for (JsonElement e : array(seed, "doctors")) {
			JsonObject d = e.getAsJsonObject();
			th.doctors.put(BackendState.str(d, "EM_EmployeeID_PK"), d);
			String img = BackendState.str(d, "HL_Profile_Img");
			if (img.startsWith("/images/"))
				st.putImage(img.substring("/images/".length()), BackendState.solidPng(96, 96, BackendState.str(d, "color")));
		}
		th.defaultReplies = array(seed, "replies");
		for (JsonElement e : array(seed, "threads")) {
			JsonObject o = e.getAsJsonObject();
			AskThread t = new AskThread(BackendState.str(o, "ID"), BackendState.str(o, "Tread_ID"),
					BackendState.str(o, "PatientID"), BackendState.str(o, "DoctorID"));
			st.reserveId("AskID", BackendState.parseLong(t.askId));
			st.reserveId("TreadID", BackendState.parseLong(t.threadId));
			th.byId.put(t.threadId, t);
			for (JsonElement c : array(o, "comments")) {
				JsonObject co = c.getAsJsonObject();
				long minutesAgo = co.has("minutesAgo") ? co.get("minutesAgo").getAsLong() : 0;
				String by = BackendState.str(co, "by").equals("patient") ? t.patientId : t.doctorId;
				JsonObject invoice = co.has("invoice") ? co.getAsJsonObject("invoice") : null;
				add(st, t, by, BackendState.str(co, "text"), invoice, st.now() - minutesAgo * 60000);
			}
		}
	}

	private static JsonArray array(JsonObject o, String member) {
		JsonElement e = o.get(member);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static Comment add(BackendState st, AskThread t, String userId, String text, JsonObject invoice, long time) {
		String json = "";
		if (invoice != null) {
			JsonObject inv = new JsonObject();
			inv.addProperty("mode", "online");
			inv.addProperty("description", BackendState.str(invoice, "description"));
			inv.addProperty("description_temp", BackendState.str(invoice, "description"));
			inv.addProperty("amount", BackendState.str(invoice, "amount"));
			inv.addProperty("amount_description", BackendState.str(invoice, "amount_description"));
			inv.addProperty("created_by", t.doctorId);
			inv.addProperty("redirect_url", "");
			inv.addProperty("txn_for", "INV");
			inv.addProperty("ts_hodo_id", t.patientId);
			inv.addProperty("ts_id", String.valueOf(st.nextId("ts_id", 8001)));
			JsonArray arr = new JsonArray();
			arr.add(inv);
			json = arr.toString();
		}
		Comment c = new Comment(st.nextId("THC_ID_PK", 5001), userId, text, json,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
		t.comments.add(c);
		return c;
	}

	/** The doctor of the thread replies (the doctor's side, which has no screen here); invoice may be null. */
	public static Comment doctorReply(BackendState st, String threadId, String text, JsonObject invoice) {
		synchronized (st) {
			return add(st, threads(st).thread(threadId), threads(st).thread(threadId).doctorId, text, invoice, st.now());
		}
	}

	/** Name and picture of a doctor: seed.json's doctors first, then askdoctor.json's; null if unknown. */
	private static String[] doctor(BackendState st, String doctorId) {
		for (JsonElement e : st.seedArray("doctors")) {
			if (!e.isJsonObject() || !BackendState.str(e.getAsJsonObject(), "EM_EmployeeID_PK").equals(doctorId)) continue;
			JsonObject d = e.getAsJsonObject();
			String name = (BackendState.str(d, "TL_Name") + " " + BackendState.str(d, "EM_FirstName") + " "
					+ BackendState.str(d, "EM_LastName")).trim().replaceAll("\\s+", " ");
			return new String[] {name, BackendState.str(d, "PI_Image_URL"), BackendState.str(d, "ASK_Enabled")};
		}
		JsonObject d = threads(st).doctors.get(doctorId);
		return d == null ? null : new String[] {BackendState.str(d, "HL_Name"), BackendState.str(d, "HL_Profile_Img"), "1"};
	}

	// ------------------------------------------------------------------ 422

	private void ask(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		Patient p = req.patient();
		XmlElement el = req.element("Ask");
		String doctorId = el.value("DoctorID");
		String[] doctor = doctor(st, doctorId);
		if (!el.value("PatientID").equals(p.hodoId())) {
			resp.fail("You can ask only for yourself");
		} else if (doctor == null) {
			resp.fail("Doctor " + doctorId + " is unknown");
		} else if (doctor[2].equals("0")) {
			resp.fail(doctor[0] + " does not answer questions online");
		} else {
			AskThread t = threads(st).thread(p.hodoId(), doctorId);
			if (t == null) {
				t = new AskThread(String.valueOf(st.nextId("AskID", 301)), String.valueOf(st.nextId("TreadID", 9001)), p.hodoId(), doctorId);
				threads(st).byId.put(t.threadId, t);
			}
			resp.add("Ask").attr("ID", t.askId).attr("Tread_ID", t.threadId);
			resp.ok("");
		}
	}

	/** The patient's own thread of the request's TreadID, or null. */
	private static AskThread ownThread(ServiceRequest req, String tag) {
		XmlElement el = req.element(tag);
		AskThread t = threads(req.state()).thread(el.value("TreadID"));
		Patient p = req.patient();
		return t != null && t.patientId.equals(p.hodoId()) && el.value("PatientID").equals(p.hodoId()) ? t : null;
	}

	private static void write(BackendState st, ServiceResponse resp, AskThread t, Comment c) {
		String name, img;
		if (c.userId.equals(t.patientId)) {
			Patient p = st.patient(t.patientId);
			name = p == null ? "" : p.name();
			img = p == null ? "" : p.get("HL_Profile_Img");
		} else {
			String[] d = doctor(st, t.doctorId);
			name = d == null ? "" : d[0];
			img = d == null ? "" : d[1];
		}
		resp.add("AskTreadDetails")
				.attr("HL_Profile_Img", st.url(img))
				.attr("HL_Name", name)
				.attr("THC_User_FK", c.userId)
				.attr("THC_Comment", c.text)
				.attr("THC_Details_Json", c.detailsJson)
				.attr("THC_AddedOn", c.addedOn)
				.attr("THC_ID_PK", c.id);
	}

	// ------------------------------------------------------------------ 423

	private void details(ServiceRequest req, ServiceResponse resp) {
		AskThread t = ownThread(req, "AskTreadDetails");
		if (t == null) {
			resp.ok("No such question");
			return;
		}
		for (Comment c : t.comments) write(req.state(), resp, t, c);
		resp.ok("");
	}

	// ------------------------------------------------------------------ 424

	private void comment(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		AskThread t = ownThread(req, "AskComment");
		String text = req.value("AskComment", "Comment");
		if (t == null) {
			resp.fail("No such question");
			return;
		}
		if (text.isEmpty()) {
			resp.fail("Please type your question");
			return;
		}
		Comment c = add(st, t, t.patientId, text, null, st.now());
		JsonObject doctor = threads(st).doctors.get(t.doctorId);
		JsonArray script = doctor != null && doctor.has("replies") ? array(doctor, "replies") : threads(st).defaultReplies;
		if (t.nextReply < script.size()) {
			JsonObject r = script.get(t.nextReply++).getAsJsonObject();
			add(st, t, t.doctorId, BackendState.str(r, "text"), r.has("invoice") ? r.getAsJsonObject("invoice") : null, st.now());
		}
		resp.ok("").transactionId(c.id);
	}

	// ------------------------------------------------------------------ 425

	private void moreComments(ServiceRequest req, ServiceResponse resp) {
		AskThread t = ownThread(req, "MoreComments");
		if (t == null) {
			resp.fail("No such question").rootAttr("MoreCommentsFlag", "0");
			return;
		}
		String max = req.value("MoreComments", "MaxChatId");
		long after = max.isEmpty() ? 0 : BackendState.parseLong(max);
		int n = 0;
		for (Comment c : t.comments) {
			if (c.id > after && !c.userId.equals(t.patientId)) {
				write(req.state(), resp, t, c);
				n++;
			}
		}
		resp.ok("").rootAttr("MoreCommentsFlag", n > 0 ? "1" : "0");
	}
}
