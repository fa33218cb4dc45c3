package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Emergency details (protocol.md §3.3): the blood group and each patient's emergency card of
 * relatives, doctors, hospitals and insurance policies.
 * <ul>
 * <li>131 EmegencyData: the card of the patient whose Card_number is given (the user's own, or a
 * scanned one's): EmegencyData (blood group), RelativesDetails, PhysiciansDetails,
 * HospitalsDetails and InsuranceDetails; the Emergency lookups (Blood, Relatives) when asked.</li>
 * <li>126: sets the blood group (a Blood lookup id) of the Card_Number's patient.</li>
 * <li>1261-1264: add a relative, doctor, hospital or insurance policy to the Card_Number's card;
 * TransactionID is the new entry's id. A 1261 without Relative_Name (the home feed's
 * Card_Number1 message) adds nothing.</li>
 * <li>1265-1268: delete the entry with that ID from the signed-in user's card.</li>
 * </ul>
 * The blood group is the patient's Blood_Group_FK (also read by 10004's UserSettings@Blood); the
 * cards are kept here, seeded from backend/emergency.json ("cards": HODO_ID to lists named
 * relatives, doctors, hospitals, insurance, whose entries carry 131's attribute names). 10004's
 * UserSettings@Relatives is "1" once the card has a relative.
 */
public final class EmergencyRequests implements Domain {

	/** One list of the card: its seed name, its 131 wrapper and element, its id and the other attributes 131 sends. */
	public static final class Kind {
		final String name, wrapper, item, pk;
		final String[] attrs;

		Kind(String name, String wrapper, String item, String pk, String... attrs) {
			this.name = name;
			this.wrapper = wrapper;
			this.item = item;
			this.pk = pk;
			this.attrs = attrs;
		}
	}

	public static final Kind RELATIVES = new Kind("relatives", "RelativesDetails", "RelativeDetails", "PERD_ID_PK",
			"PERD_GenRelatives_FK", "PERD_Relation", "PERD_Relatives_Name", "PERD_Relatives_Contact_No", "PERD_Number_Status");
	public static final Kind DOCTORS = new Kind("doctors", "PhysiciansDetails", "PhysicianDetails", "PEPD_ID_PK",
			"PEPD_Doctor_Name", "PEPD_Doctor_Contact_No");
	public static final Kind HOSPITALS = new Kind("hospitals", "HospitalsDetails", "HospitalDetails", "PEHD_ID_PK",
			"PEHD_Hospital_Name", "PEHD_Hospital_City", "PEHD_Hospital_Contact_No", "PEHD_Hospital_MR_No");
	public static final Kind INSURANCE = new Kind("insurance", "InsuranceDetails", "InsureDetails", "PEID_ID_PK",
			"PEID_Insurance_Company_Name", "PEID_Insurance_Company_Contact_No", "PEID_Insurance_Policy_No");
	static final Kind[] KINDS = {RELATIVES, DOCTORS, HOSPITALS, INSURANCE};

	/** The emergency cards by HODO_ID; each card is a list of entries per kind. */
	public static final class Cards {
		private final Map<String, Map<Kind, List<Entity>>> byPatient = new HashMap<>();

		/** The live list of this kind on the patient's card. */
		public List<Entity> list(String hodoId, Kind kind) {
			return byPatient.computeIfAbsent(hodoId, k -> new LinkedHashMap<>()).computeIfAbsent(kind, k -> new ArrayList<>());
		}
	}

	/** The cards, seeded on first use. */
	public static Cards cards(BackendState st) {
		return st.ext(Cards.class, () -> load(st));
	}

	private static Cards load(BackendState st) {
		Cards cards = new Cards();
		JsonObject seed = BackendState.readJsonResource("backend/emergency.json");
		if (seed == null || !seed.has("cards") || !seed.get("cards").isJsonObject()) return cards;
		for (Map.Entry<String, JsonElement> card : seed.getAsJsonObject("cards").entrySet()) {
			if (!card.getValue().isJsonObject()) continue;
			for (Kind k : KINDS) {
				JsonElement list = card.getValue().getAsJsonObject().get(k.name);
				if (list == null || !list.isJsonArray()) continue;
				for (JsonElement e : list.getAsJsonArray()) {
					if (!e.isJsonObject()) continue;
					Entity entry = new Entity(e.getAsJsonObject());
					if (entry.has(k.pk)) st.reserveId(k.pk, BackendState.parseLong(entry.get(k.pk)));
					else entry.set(k.pk, String.valueOf(st.nextId(k.pk, 1)));
					if (k == RELATIVES && !entry.has("PERD_Relation"))
						entry.set("PERD_Relation", st.lookupText("Relatives", entry.get("PERD_GenRelatives_FK")));
					cards.list(card.getKey(), k).add(entry);
				}
			}
		}
		return cards;
	}

	@Override
	public void register(BackendServer server) {
		BackendState st = server.state();
		st.userSettings().put("Relatives", p -> cards(st).list(p.hodoId(), RELATIVES).isEmpty() ? "0" : "1");
		server.handleSignedIn("131", this::emergencyData);
		server.handleSignedIn("126", this::bloodGroup);
		server.handleSignedIn("1261", this::addRelative);
		server.handleSignedIn("1262", this::addDoctor);
		server.handleSignedIn("1263", this::addHospital);
		server.handleSignedIn("1264", this::addInsurance);
		server.handleSignedIn("1265", (req, resp) -> delete(req, resp, "RelativesDetails", RELATIVES));
		server.handleSignedIn("1266", (req, resp) -> delete(req, resp, "DoctorsDetails", DOCTORS));
		server.handleSignedIn("1267", (req, resp) -> delete(req, resp, "HospitalDetails", HOSPITALS));
		server.handleSignedIn("1268", (req, resp) -> delete(req, resp, "InsuranceDetails", INSURANCE));
	}

	/** The patient of that card number, or null after failing the response. */
	private static Patient cardPatient(ServiceRequest req, ServiceResponse resp, String cardNumber) {
		Patient p = req.state().patient(cardNumber);
		if (p == null) resp.fail("No patient has the card number " + cardNumber);
		return p;
	}

	// ------------------------------------------------------------------ 131

	private void emergencyData(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		Patient p = cardPatient(req, resp, req.value("EmegencyData", "Card_number"));
		if (p == null) return;
		String blood = p.get("Blood_Group_FK");
		resp.add("EmegencyData").attr("Card_number", p.hodoId()).attr("Blood_Group_FK", blood)
				.attr("Blood_Group_Name", st.lookupText("Blood", blood));
		for (Kind k : KINDS) {
			XmlOut wrapper = resp.add(k.wrapper);
			for (Entity e : cards(st).list(p.hodoId(), k)) {
				XmlOut item = wrapper.add(k.item).attr(k.pk, e.get(k.pk));
				for (String a : k.attrs) item.attr(a, e.get(a));
			}
		}
	}

	// ------------------------------------------------------------------ 126

	private void bloodGroup(ServiceRequest req, ServiceResponse resp) {
		XmlElement el = req.element("EmegencyData");
		Patient p = cardPatient(req, resp, el.value("Card_Number"));
		if (p == null) return;
		String blood = el.value("Blood_Group");
		if (req.state().lookupText("Blood", blood).isEmpty()) {
			resp.fail("Please choose a blood group");
			return;
		}
		p.set("Blood_Group_FK", blood);
		resp.ok("Blood group saved");
	}

	// ------------------------------------------------------------------ 1261-1264

	private void addRelative(ServiceRequest req, ServiceResponse resp) {
		XmlElement el = req.element("RelativesDetails");
		if (!el.has("Relative_Name")) {
			resp.fail("No relative to add");
			return;
		}
		String fk = el.value("Relative_FK");
		add(req, resp, el, RELATIVES, new Entity()
				.set("PERD_GenRelatives_FK", fk)
				.set("PERD_Relation", req.state().lookupText("Relatives", fk))
				.set("PERD_Relatives_Name", el.value("Relative_Name"))
				.set("PERD_Relatives_Contact_No", el.value("Relative_Contact"))
				.set("PERD_Number_Status", el.value("Relative_Status")));
	}

	private void addDoctor(ServiceRequest req, ServiceResponse resp) {
		XmlElement el = req.element("DoctorsDetails");
		add(req, resp, el, DOCTORS, new Entity()
				.set("PEPD_Doctor_Name", el.value("Doctors_Name"))
				.set("PEPD_Doctor_Contact_No", el.value("Doctors_Contact")));
	}

	private void addHospital(ServiceRequest req, ServiceResponse resp) {
		XmlElement el = req.element("HospitalDetails");
		add(req, resp, el, HOSPITALS, new Entity()
				.set("PEHD_Hospital_Name", el.value("Hospital_Name"))
				.set("PEHD_Hospital_City", el.value("Hospital_Place"))
				.set("PEHD_Hospital_Contact_No", el.value("Hospital_contact"))
				.set("PEHD_Hospital_MR_No", el.value("Hospital_MRN")));
	}

	private void addInsurance(ServiceRequest req, ServiceResponse resp) {
		XmlElement el = req.element("InsuranceDetails");
		add(req, resp, el, INSURANCE, new Entity()
				.set("PEID_Insurance_Company_Name", el.value("Insurance_Company"))
				.set("PEID_Insurance_Company_Contact_No", el.value("Insurance_contact"))
				.set("PEID_Insurance_Policy_No", el.value("Insurance_Policy_No")));
	}

	/** Puts the entry on the card of the element's Card_Number with a new id, sent as TransactionID. */
	private static void add(ServiceRequest req, ServiceResponse resp, XmlElement el, Kind kind, Entity entry) {
		Patient p = cardPatient(req, resp, el.value("Card_Number"));
		if (p == null) return;
		String id = String.valueOf(req.state().nextId(kind.pk, 1));
		cards(req.state()).list(p.hodoId(), kind).add(entry.set(kind.pk, id));
		resp.ok("Saved").transactionId(id);
	}

	// ------------------------------------------------------------------ 1265-1268

	private static void delete(ServiceRequest req, ServiceResponse resp, String tag, Kind kind) {
		String id = req.value(tag, "ID");
		for (Iterator<Entity> it = cards(req.state()).list(req.patient().hodoId(), kind).iterator(); it.hasNext();) {
			if (it.next().get(kind.pk).equals(id)) {
				it.remove();
				resp.ok("Deleted");
				return;
			}
		}
		resp.fail("This entry is not on your emergency card");
	}
}
