package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Allergies (protocol.md §3.4). Each patient has one list of allergies; Selection tells drug
 * ("2") and non-drug ("1") allergies apart.
 * <ul>
 * <li>129 AllergyList: the patient's allergies of that Selection, one {@code AllergyList}
 * element each (the AllergyLookups lists DrugFormulation and AllergyReaction follow).</li>
 * <li>128 DrugData / 127 NonDrugData: adds a drug / non-drug allergy. The allergen is a
 * DrugFormulation id, or 0 with its name in NewAllergen; the reaction an AllergyReaction id,
 * or 0 with its text in Add_reaction. Date is "yyyy-M-d" or "null". TransactionID is the new
 * PAD_ID_PK.</li>
 * <li>132 Allergy: deletes the patient's allergy with that PAD_ID_PK.</li>
 * </ul>
 * Seed: backend/allergies.json, {"allergies": [{HODO_ID, Selection, PAD_AllergenID_FK or
 * AllergenName, PAD_ReactionID or ARL_Reaction, DateIdentified, PAD_Severity, PAD_Comment,
 * PAD_CausedBy, Diagnosed_by}, …]}. The 10004 UserSettings flag Allergy is "1" once the patient
 * has an allergy.
 */
public final class AllergyRequests implements Domain {

	public static final String DRUG = "2";
	public static final String NON_DRUG = "1";

	/** The attributes of one AllergyList element of 129, in the app's names. */
	private static final String[] LIST_ATTRS = {"PAD_ID_PK", "AllergenName", "PAD_AllergenID_FK", "ARL_Reaction",
			"PAD_ReactionID", "DateIdentified", "PAD_Comment", "PAD_Severity", "PAD_CausedBy", "Is_Editable"};

	/** Every patient's allergies (Entity attributes: Selection, Diagnosed_by and LIST_ATTRS). */
	public static final class Allergies {
		private final Map<String, List<Entity>> byPatient = new HashMap<>();

		/** The live list of a patient's allergies, oldest first. */
		public List<Entity> of(String hodoId) {
			return byPatient.computeIfAbsent(hodoId, k -> new ArrayList<>());
		}
	}

	@Override
	public void register(BackendServer server) {
		BackendState st = server.state();
		Allergies all = st.ext(Allergies.class, () -> seed(st));
		st.userSettings().put("Allergy", p -> !all.of(p.hodoId()).isEmpty() || p.get("Allergy_Reviewed").equals("1") ? "1" : "0");
		server.handleSignedIn("129", this::list);
		server.handleSignedIn("128", (req, resp) -> add(req, resp, "DrugData", DRUG));
		server.handleSignedIn("127", (req, resp) -> add(req, resp, "NonDrugData", NON_DRUG));
		server.handleSignedIn("132", this::delete);
	}

	private static Allergies allergies(BackendState st) {
		return st.ext(Allergies.class, () -> seed(st));
	}

	private static Allergies seed(BackendState st) {
		Allergies all = new Allergies();
		JsonObject file = BackendState.readJsonResource("backend/allergies.json");
		if (file == null || !file.has("allergies") || !file.get("allergies").isJsonArray()) return all;
		for (JsonElement e : file.getAsJsonArray("allergies")) {
			if (!e.isJsonObject()) continue;
			Entity a = new Entity(e.getAsJsonObject());
			if (a.has("PAD_ID_PK")) st.reserveId("PAD_ID_PK", BackendState.parseLong(a.get("PAD_ID_PK")));
			else a.set("PAD_ID_PK", String.valueOf(st.nextId("PAD_ID_PK", 1)));
			if (!a.has("AllergenName")) a.set("AllergenName", st.lookupText("DrugFormulation", a.get("PAD_AllergenID_FK")));
			if (!a.has("ARL_Reaction")) a.set("ARL_Reaction", st.lookupText("AllergyReaction", a.get("PAD_ReactionID")));
			a.set("PAD_AllergenID_FK", a.get("PAD_AllergenID_FK", "0"));
			a.set("PAD_ReactionID", a.get("PAD_ReactionID", "0"));
			a.set("PAD_CausedBy", a.get("PAD_CausedBy", "0"));
			a.set("Is_Editable", a.get("Is_Editable", "1"));
			all.of(a.get("HODO_ID")).add(a);
		}
		return all;
	}

	// ------------------------------------------------------------------ 129

	private void list(ServiceRequest req, ServiceResponse resp) {
		String selection = req.value("AllergyList", "Selection");
		for (Entity a : allergies(req.state()).of(req.patient().hodoId())) {
			if (!a.get("Selection").equals(selection)) continue;
			XmlOut out = resp.add("AllergyList");
			for (String attr : LIST_ATTRS) out.attr(attr, a.get(attr));
		}
		resp.ok("");
	}

	// ------------------------------------------------------------------ 128, 127

	private void add(ServiceRequest req, ServiceResponse resp, String tag, String selection) {
		BackendState st = req.state();
		XmlElement el = req.element(tag);
		String allergenId = id(el.value("Allergen"));
		String allergen = allergenId.equals("0") ? el.value("NewAllergen") : st.lookupText("DrugFormulation", allergenId);
		if (allergen.isEmpty()) {
			resp.fail(allergenId.equals("0") ? "Please enter the allergy name" : "Unknown allergen " + allergenId);
			return;
		}
		String reactionId = id(el.value("Reaction"));
		String reaction = reactionId.equals("0") ? el.value("Add_reaction") : st.lookupText("AllergyReaction", reactionId);
		if (reaction.isEmpty()) {
			resp.fail(reactionId.equals("0") ? "Please enter the reaction" : "Unknown reaction " + reactionId);
			return;
		}
		String date = el.value("Date");
		if (!date.isEmpty()) {
			try {
				date = LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy-M-d")).toString();
			} catch (DateTimeParseException e) {
				resp.fail("Invalid date " + date);
				return;
			}
		}
		String id = String.valueOf(st.nextId("PAD_ID_PK", 1));
		Entity a = new Entity()
				.set("PAD_ID_PK", id)
				.set("Selection", selection)
				.set("AllergenName", allergen)
				.set("PAD_AllergenID_FK", allergenId)
				.set("ARL_Reaction", reaction)
				.set("PAD_ReactionID", reactionId)
				.set("DateIdentified", date)
				.set("PAD_Comment", el.value("Comment"))
				.set("PAD_Severity", el.value("Severity"))
				.set("PAD_CausedBy", selection.equals(NON_DRUG) ? id(el.value("Caused_by")) : "0")
				.set("Diagnosed_by", el.value("Diagnosed_by"))
				.set("Is_Editable", "1");
		allergies(st).of(req.patient().hodoId()).add(a);
		resp.ok("Allergy saved").transactionId(id);
	}

	/** A lookup id as sent, "0" when none was chosen. */
	private static String id(String v) {
		return v.isEmpty() ? "0" : v;
	}

	// ------------------------------------------------------------------ 132

	private void delete(ServiceRequest req, ServiceResponse resp) {
		String id = req.value("Allergy", "ID");
		if (allergies(req.state()).of(req.patient().hodoId()).removeIf(a -> a.get("PAD_ID_PK").equals(id))) {
			resp.ok("Allergy deleted");
		} else {
			resp.fail("No such allergy");
		}
	}
}
