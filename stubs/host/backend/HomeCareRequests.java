package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.List;

/**
 * Home-care requests (protocol.md §3.10):
 * <ul>
 * <li>10015 Provider services: the home-care services ({@code Service@HCSP_ID_PK,
 * HCSP_Service_Name, HCSP_Description, HCSP_Price, HCSP_Provider_FK}) of the provider named by
 * {@code Provider@ID}, seeded from backend/homecare.json (and seed.json's homeCareServices).</li>
 * <li>10016 Book: books the cart's services ({@code Item@Item_Ref_FK}, category "1") for the
 * signed-in patient at the provider, on {@code Pref_Date} (d/M/yyyy, today or later) and
 * {@code Pref_Time}; the price is the sum of the services' own prices. It answers
 * {@code BookedInfo@ID, HCB_Public_No}. The booking joins {@link BookingRequests}' bookings
 * (PAD_ID_PK = ID, publicRefNo = HCB_Public_No), so 501 lists it and 502 cancels it.</li>
 * </ul>
 */
public final class HomeCareRequests implements Domain {

	/** The item category of a home-care service in the cart (HomeServicesActivity sets "1"). */
	static final String SERVICE_CATEGORY = "1";

	private static final DateTimeFormatter PREF_DATE = DateTimeFormatter.ofPattern("d/M/uuuu").withResolverStyle(ResolverStyle.STRICT);

	/** The services on offer and the bookings made. */
	public static final class HomeCareState {
		final List<Entity> services = new ArrayList<>();
		/** What 501 does not show of each 10016 booking: ID (its PAD_ID_PK), HCB_Public_No, Provider_FK, Description, Price. */
		public final List<Entity> bookings = new ArrayList<>();

		HomeCareState(BackendState st) {
			JsonObject own = BackendState.readJsonResource("backend/homecare.json");
			JsonArray all = new JsonArray();
			if (own != null && own.has("homeCareServices") && own.get("homeCareServices").isJsonArray())
				all.addAll(own.getAsJsonArray("homeCareServices"));
			all.addAll(st.seedArray("homeCareServices"));
			for (JsonElement e : all)
				if (e.isJsonObject()) services.add(new Entity(e.getAsJsonObject()));
		}

		List<Entity> servicesOf(String providerId) {
			List<Entity> out = new ArrayList<>();
			for (Entity s : services) if (s.get("HCSP_Provider_FK").equals(providerId)) out.add(s);
			return out;
		}

		Entity service(String providerId, String serviceId) {
			for (Entity s : servicesOf(providerId)) if (s.get("HCSP_ID_PK").equals(serviceId)) return s;
			return null;
		}
	}

	public static HomeCareState homeCare(BackendState st) {
		return st.ext(HomeCareState.class, () -> new HomeCareState(st));
	}

	@Override
	public void register(BackendServer server) {
		server.handleSignedIn("10015", this::services);
		server.handleSignedIn("10016", this::book);
	}

	// ------------------------------------------------------------------ 10015

	private void services(ServiceRequest req, ServiceResponse resp) {
		List<Entity> list = homeCare(req.state()).servicesOf(req.value("Provider", "ID"));
		for (Entity s : list)
			resp.add("Service").attrs(s.attrs(), "HCSP_ID_PK", "HCSP_Service_Name", "HCSP_Description", "HCSP_Price", "HCSP_Provider_FK");
		resp.ok(list.size() + " home services");
	}

	// ------------------------------------------------------------------ 10016

	private void book(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		HomeCareState hc = homeCare(st);
		XmlElement book = req.element("Book");
		String hodoId = req.patient().hodoId();
		String providerId = book.value("Provider_FK");
		if (!book.value("Patient_FK").equals(hodoId)) {
			resp.fail("This booking is not for the signed-in patient");
			return;
		}
		if (st.provider(providerId) == null || hc.servicesOf(providerId).isEmpty()) {
			resp.fail("This provider does not offer home services");
			return;
		}
		List<XmlElement> items = req.elements("Item");
		if (items.isEmpty()) {
			resp.fail("Your cart is empty. Please add a service.");
			return;
		}
		BigDecimal total = BigDecimal.ZERO;
		List<String> names = new ArrayList<>();
		for (XmlElement item : items) {
			Entity s = hc.service(providerId, item.value("Item_Ref_FK"));
			if (s == null || !item.value("Item_Category_FK").equals(SERVICE_CATEGORY)) {
				resp.fail("A service in your cart is not offered here any more. Please choose again.");
				return;
			}
			total = total.add(new BigDecimal(s.get("HCSP_Price", "0")));
			names.add(s.get("HCSP_Service_Name"));
		}
		LocalDate date;
		try {
			date = LocalDate.parse(book.value("Pref_Date"), PREF_DATE);
		} catch (DateTimeParseException e) {
			resp.fail("Please choose a valid date");
			return;
		}
		if (date.isBefore(Instant.ofEpochMilli(st.now()).atZone(ZoneId.systemDefault()).toLocalDate())) {
			resp.fail("Please choose a date from today on");
			return;
		}
		if (book.value("Pref_Time").isEmpty()) {
			resp.fail("Please enter a preferred time");
			return;
		}
		// one booking system: listed by 501 (BookingRequests) beside the appointments, and cancelled by 502
		BookingRequests.Booking visit = BookingRequests.bookings(st).add("HCB", hodoId, "Home services: " + String.join(", ", names),
				date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), book.value("Pref_Time"),
				book.value("Online_Payment").equals("1") ? "Not Paid" : "Pay at home");
		String publicNo = visit.refNo;
		hc.bookings.add(new Entity()
				.set("ID", visit.id)
				.set("HCB_Public_No", publicNo)
				.set("Provider_FK", providerId)
				.set("Description", book.value("Description"))
				.set("Price", total.stripTrailingZeros().toPlainString()));
		resp.add("BookedInfo").attr("ID", visit.id).attr("HCB_Public_No", publicNo);
		resp.ok("Your booking " + publicNo + " is placed");
	}
}
