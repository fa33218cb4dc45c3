package backend;

import java.util.Base64;
import java.util.regex.Pattern;

/**
 * Profile requests of the signed-in patient (protocol.md §3.2). The profile is the patient's
 * record in {@link BackendState} (seeded from the "patients" section of seed.json), with the
 * fields under the names request 130 reads; the email is HL_Email and the photo HL_Profile_Img,
 * the same attributes sign-in (10003) answers with.
 * <ul>
 * <li>130 ProfileData: the profile ({@code ProfileData}, with SexText and TitleText from the
 * Profile lookup lists); the lists Title and Sex follow when {@code <Lookup Name='Profile'/>}
 * is asked for.</li>
 * <li>1251 ProfileData Title First_name Last_name Sex: saves the basic details (the name, also
 * HL_Name). A first name is required; Title and Sex must be ids of their lists.</li>
 * <li>1252 ProfileData Street PAD_AddressLine City Pincode: saves the contact details; a
 * pincode has digits only.</li>
 * <li>1253 ProfileData Email: saves the email, which must look like one.</li>
 * <li>1250 ProfileImageData Image Ext: stores the Base64 image, serves it at /images/NAME and
 * answers its absolute URL in {@code Response@URL}; it becomes the profile photo.</li>
 * </ul>
 */
public final class ProfileRequests implements Domain {

	/** The profile attributes of 130 that are stored as they are. */
	private static final String[] FIELDS = {"Title", "First_name", "Last_name", "Sex", "Country", "State", "District",
			"City", "Street", "Pincode", "PAD_AddressLine", "Res_phone", "Office_phone", "Office_phone_ex"};

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	@Override
	public void register(BackendServer server) {
		server.handleSignedIn("130", this::profile);
		server.handleSignedIn("1251", this::saveBasic);
		server.handleSignedIn("1252", this::saveContact);
		server.handleSignedIn("1253", this::saveEmail);
		server.handleSignedIn("1250", this::saveImage);
	}

	private void profile(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		Patient p = req.patient();
		XmlOut out = resp.add("ProfileData").attr("Card_number", p.hodoId());
		for (String f : FIELDS) out.attr(f, p.get(f));
		out.attr("Dob", p.get("Dob"))
				.attr("Mobile_no", p.get("MobileNo"))
				.attr("Email", p.get("HL_Email"))
				.attr("SexText", st.lookupText("Sex", p.get("Sex")))
				.attr("TitleText", st.lookupText("Title", p.get("Title")));
		resp.ok("");
	}

	private void saveBasic(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		XmlElement el = req.element("ProfileData");
		String first = el.value("First_name"), last = el.value("Last_name");
		String title = el.value("Title"), sex = el.value("Sex");
		if (first.isEmpty()) {
			resp.fail("Please enter the first name");
			return;
		}
		if (!title.isEmpty() && st.lookupText("Title", title).isEmpty() || !sex.isEmpty() && st.lookupText("Sex", sex).isEmpty()) {
			resp.fail("Unknown title or sex");
			return;
		}
		Patient p = req.patient();
		p.set("Title", title).set("First_name", first).set("Last_name", last).set("Sex", sex);
		p.set("HL_Name", (first + " " + last).trim());
		resp.ok("Basic details saved").transactionId(p.hodoId());
	}

	private void saveContact(ServiceRequest req, ServiceResponse resp) {
		XmlElement el = req.element("ProfileData");
		String pincode = el.value("Pincode");
		if (!pincode.matches("[0-9]*")) {
			resp.fail("Please enter a valid pincode");
			return;
		}
		Patient p = req.patient();
		p.set("Street", el.value("Street")).set("PAD_AddressLine", el.value("PAD_AddressLine"))
				.set("City", el.value("City")).set("Pincode", pincode);
		resp.ok("Contact details saved").transactionId(p.hodoId());
	}

	private void saveEmail(ServiceRequest req, ServiceResponse resp) {
		String email = req.value("ProfileData", "Email");
		if (!EMAIL.matcher(email).matches()) {
			resp.fail("Please enter a valid email");
			return;
		}
		Patient p = req.patient();
		p.set("HL_Email", email);
		resp.ok("Email saved").transactionId(p.hodoId());
	}

	private void saveImage(ServiceRequest req, ServiceResponse resp) {
		XmlElement el = req.element("ProfileImageData");
		byte[] image;
		try {
			// Base64 DEFAULT has line breaks, which the attribute turns into spaces
			image = Base64.getDecoder().decode(el.attr("Image").replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			image = new byte[0];
		}
		if (image.length == 0) {
			resp.fail("No image received");
			return;
		}
		String url = req.state().storeImage(image, el.value("Ext"));
		req.patient().set("HL_Profile_Img", url);
		resp.rootAttr("URL", url);
		resp.ok("Profile picture saved");
	}
}
