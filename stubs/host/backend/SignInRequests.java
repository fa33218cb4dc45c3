package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Sign-in and session requests (protocol.md §3.1, §3.13):
 * <ul>
 * <li>10001 SignIn: starts a sign-in for a mobile number, makes a key and an OTP and "sends"
 * the SMS (recorded in {@link BackendState#smsOutbox()}).</li>
 * <li>10002 SignInVerify: checks the OTP of the key; lists the profiles on the number
 * ({@code AvailableLogin}). A number with no profile gets a new one when
 * settings.signIn.registerUnknownMobiles is true (the default).</li>
 * <li>10011 SmsData: sends the code again.</li>
 * <li>10003 SignedInUser: binds the key to the chosen HODO_ID ({@code UserDetails}).</li>
 * <li>10004 SignedInActivity: the signed-in check: UserSettings, adverts, home-care
 * settings, the patient's Base_Provider links, branding, lookups. An unknown key answers
 * FunctionStatus="0", which makes the app sign out and show the Message.</li>
 * <li>10005 GCMResgistration: keeps the device's GCM id for the user.</li>
 * </ul>
 * Settings (seed "settings.signIn"): otpLength (4), otpValidSeconds (600),
 * maxVerifyAttempts (5), maxResends (5), echoOtp (false: the SignInResponse OTP attribute
 * is "", the code reaches the user only by SMS), registerUnknownMobiles (true),
 * autoLinkAppProvider (true), smsText ("Hodo verification code: {otp}. …", the form
 * MySMSReceiver parses).
 */
public final class SignInRequests implements Domain {

	/** The Message of a wrong code; the app itself shows "Verification failed". */
	public static final String VERIFICATION_FAILED = "Verification failed";

	@Override
	public void register(BackendServer server) {
		server.handle("10001", this::signIn);
		server.handle("10002", this::verify);
		server.handle("10011", this::resend);
		server.handle("10003", this::selectUser);
		server.handle("10004", this::signedInCheck);
		server.handle("10005", this::gcmRegistration);
	}

	// ------------------------------------------------------------------ 10001

	private void signIn(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		XmlElement el = req.element("SignIn");
		String cc = BackendState.digits(el.value("CountryCode"));
		String mobile = BackendState.digits(el.value("MobileNo"));
		XmlOut out = resp.add("SignInResponse").attr("AuthenticationKey", "").attr("OTP", "");
		if (mobile.length() < 6 || mobile.length() > 15) {
			resp.fail("Please enter a valid mobile number");
			return;
		}
		if (cc.isEmpty() || cc.length() > 4) {
			resp.fail("Please enter a valid country code");
			return;
		}
		if (st.patientsByMobile(cc, mobile).isEmpty() && !st.boolSetting("signIn.registerUnknownMobiles", true)) {
			resp.fail("This mobile number is not registered");
			return;
		}
		st.discardPendingSignIns(cc, mobile);
		BackendState.Session s = st.newSignIn(cc, mobile);
		for (String a : new String[] {"UserType", "MachineID", "Platform", "Base_Provider", "Provider_App"})
			s.attrs.put(a, el.value(a));
		issueOtp(st, s);
		out.attr("AuthenticationKey", s.key).attr("OTP", st.boolSetting("signIn.echoOtp", false) ? s.otp : "");
		resp.ok("Verification code sent to +" + cc + " " + mask(mobile));
	}

	/** Makes a new OTP for the sign-in and sends it by SMS. */
	private static void issueOtp(BackendState st, BackendState.Session s) {
		s.otp = st.randomDigits(Math.max(4, Math.min(8, st.intSetting("signIn.otpLength", 4))));
		s.otpIssuedAt = st.now();
		s.verifyAttempts = 0;
		sendOtpSms(st, s);
	}

	private static void sendOtpSms(BackendState st, BackendState.Session s) {
		String text = st.setting("signIn.smsText", "Hodo verification code: {otp}. It is valid for {minutes} minutes.")
				.replace("{otp}", s.otp)
				.replace("{minutes}", String.valueOf(st.intSetting("signIn.otpValidSeconds", 600) / 60));
		st.sendSms(s.countryCode, s.mobile, text);
	}

	private static boolean otpUsable(BackendState st, BackendState.Session s) {
		return s.otp != null
				&& st.now() - s.otpIssuedAt <= st.intSetting("signIn.otpValidSeconds", 600) * 1000L
				&& s.verifyAttempts < st.intSetting("signIn.maxVerifyAttempts", 5);
	}

	private static String mask(String mobile) {
		return mobile.length() <= 4 ? mobile : "*".repeat(mobile.length() - 4) + mobile.substring(mobile.length() - 4);
	}

	// ------------------------------------------------------------------ 10002

	private void verify(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		BackendState.Session s = st.signIn(req.authKey());
		if (s == null) {
			resp.fail(VERIFICATION_FAILED + ": this sign-in is unknown or has ended. Please sign in again.");
			return;
		}
		if (s.otp == null) {
			resp.fail(VERIFICATION_FAILED + ": no verification code is waiting. Please sign in again.");
			return;
		}
		if (s.verifyAttempts >= st.intSetting("signIn.maxVerifyAttempts", 5)) {
			resp.fail(VERIFICATION_FAILED + ": too many wrong codes. Please request a new code.");
			return;
		}
		if (st.now() - s.otpIssuedAt > st.intSetting("signIn.otpValidSeconds", 600) * 1000L) {
			resp.fail(VERIFICATION_FAILED + ": the code has expired. Please request a new code.");
			return;
		}
		// MySMSReceiver passes the text between ':' and '.', leading space included.
		String code = req.element("SignInVerify").attr("OTP").replaceAll("\\s+", "");
		if (!code.equals(s.otp)) {
			s.verifyAttempts++;
			resp.fail(VERIFICATION_FAILED);
			return;
		}
		s.verified = true;
		List<Patient> profiles = st.patientsByMobile(s.countryCode, s.mobile);
		if (profiles.isEmpty()) {
			if (!st.boolSetting("signIn.registerUnknownMobiles", true)) {
				resp.fail("This mobile number is not registered");
				return;
			}
			profiles = new ArrayList<>();
			profiles.add(register(st, s));
		}
		for (Patient p : profiles) {
			resp.add("AvailableLogin")
					.attr("HODO_ID", p.hodoId())
					.attr("HL_Name", p.name())
					.attr("Img", st.url(p.get("HL_Profile_Img")))
					.attr("HUT_UserType", p.get("HUT_UserType", "P"))
					.attr("HUT_DisplayName", p.get("HUT_DisplayName", "Patient"));
		}
		resp.ok("Verified");
	}

	/** A new, empty profile for a mobile number that has none. */
	private static Patient register(BackendState st, BackendState.Session s) {
		Patient p = new Patient(new JsonObject());
		p.set("HODO_ID", st.newHodoId())
				.set("CountryCode", s.countryCode)
				.set("MobileNo", s.mobile)
				.set("HL_Name", "")
				.set("HUT_UserType", "P")
				.set("HUT_DisplayName", "Patient")
				.set("Registered_By", "SignIn");
		st.addPatient(p);
		return p;
	}

	// ------------------------------------------------------------------ 10011

	private void resend(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		BackendState.Session s = st.signIn(req.authKey());
		if (s == null || s.hodoId != null) {
			resp.fail("Resending failed: this sign-in is unknown or has ended. Please sign in again.");
			return;
		}
		String mobile = BackendState.digits(req.value("SmsData", "MobileNo"));
		if (!mobile.isEmpty() && !mobile.equals(s.mobile) && !mobile.equals(s.countryCode + s.mobile)) {
			resp.fail("Resending failed: the mobile number does not match this sign-in");
			return;
		}
		if (s.resends >= st.intSetting("signIn.maxResends", 5)) {
			resp.fail("Resending failed: too many requests. Please sign in again.");
			return;
		}
		s.resends++;
		if (otpUsable(st, s)) sendOtpSms(st, s);
		else issueOtp(st, s);
		resp.ok("Verification code sent");
	}

	// ------------------------------------------------------------------ 10003

	private void selectUser(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		BackendState.Session s = st.signIn(req.authKey());
		if (s == null || !s.verified) {
			resp.fail(VERIFICATION_FAILED + ": the mobile number is not verified");
			return;
		}
		String hodoId = req.value("SignedInUser", "HODO_ID");
		Patient chosen = null;
		for (Patient p : st.patientsByMobile(s.countryCode, s.mobile)) if (p.hodoId().equals(hodoId)) chosen = p;
		if (chosen == null) {
			resp.fail(VERIFICATION_FAILED + ": profile " + hodoId + " is not registered on this mobile number");
			return;
		}
		s.hodoId = chosen.hodoId();
		s.otp = null;
		resp.add("UserDetails")
				.attr("HODO_ID", chosen.hodoId())
				.attr("AuthenticationKey", s.key)
				.attr("HL_Name", chosen.name())
				.attr("HL_Email", chosen.get("HL_Email"))
				.attr("HL_Profile_Img", st.url(chosen.get("HL_Profile_Img")))
				.attr("HL_District_Fk", chosen.get("HL_District_Fk"))
				.attr("HUT_UserType", chosen.get("HUT_UserType", "P"));
		resp.ok("Signed in as " + (chosen.name().isEmpty() ? chosen.hodoId() : chosen.name()));
	}

	// ------------------------------------------------------------------ 10004

	private void signedInCheck(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		BackendState.Session s = req.session();
		XmlElement el = req.element("SignedInActivity");
		String sentId = el.value("HODO_ID");
		Patient p = s == null ? null : st.patient(s.hodoId);
		if (s == null || p == null || (!sentId.isEmpty() && !sentId.equals(s.hodoId))) {
			resp.fail(BackendServer.SESSION_EXPIRED);
			resp.skipLookups();
			return;
		}
		String hodoId = p.hodoId();
		s.attrs.put("Screen", el.value("Screen"));
		s.attrs.put("Install_Ref", el.attr("Install_Ref"));
		String regId = el.value("GLD_REG_ID");
		if (!regId.isEmpty())
			st.registerGcm(regId, hodoId, el.value("Base_Provider"), el.value("OS_FLAG"), el.attr("Install_Ref"), el.value("GLD_USER_TYPE"));

		// The provider the app was installed from (its Base_Provider) is linked on first sight,
		// as a "grant access?" card, and becomes primary when the patient has none.
		String appProvider = el.value("Base_Provider");
		if (st.boolSetting("signIn.autoLinkAppProvider", true) && !appProvider.equals("0")
				&& st.provider(appProvider) != null && st.link(hodoId, appProvider) == null) {
			st.addLink(hodoId, appProvider, "1", true);
			if (st.primaryProvider(hodoId).isEmpty()) st.setPrimaryProvider(hodoId, appProvider);
		}
		String primary = st.primaryProvider(hodoId);

		XmlOut settings = resp.add("UserSettings");
		for (Map.Entry<String, Function<Patient, String>> e : st.userSettings().entrySet())
			settings.attr(e.getKey(), e.getValue().apply(p));

		List<Entity> links = new ArrayList<>(st.links(hodoId));
		links.sort((a, b) -> b.get("AIR_Is_Primary_Provider").compareTo(a.get("AIR_Is_Primary_Provider")));

		// adverts: global ones, then those of each linked provider
		List<JsonElement> ads = new ArrayList<>();
		st.seedArray("advertisements").forEach(ads::add);
		for (Entity l : links) {
			Entity prov = st.provider(l.get("ID"));
			if (prov != null && prov.seed().has("advertisements") && prov.seed().get("advertisements").isJsonArray())
				prov.seed().getAsJsonArray("advertisements").forEach(ads::add);
		}
		for (JsonElement a : ads) {
			if (!a.isJsonObject()) continue;
			JsonObject o = a.getAsJsonObject();
			resp.add("Advt")
					.attr("Img", st.url(BackendState.str(o, "Img")))
					.attr("Text", BackendState.str(o, "Text"))
					.attr("Install", BackendState.str(o, "Install"))
					.attr("Install_Link", BackendState.str(o, "Install_Link"))
					.attr("Intent", BackendState.str(o, "Intent"))
					.attr("Intent_URL", BackendState.str(o, "Intent_URL"));
		}

		Entity primaryProv = st.provider(primary);
		JsonObject homeCare = primaryProv != null && primaryProv.seed().has("homeCare") && primaryProv.seed().get("homeCare").isJsonObject()
				? primaryProv.seed().getAsJsonObject("homeCare") : new JsonObject();
		XmlOut hc = resp.add("HomeCareSettings");
		for (String k : new String[] {"DoctorAtHome", "DrugAtHome", "ServiceAtHome", "LabInvestigation"}) {
			hc.attr(k, BackendState.str(homeCare, k).isEmpty() ? "0" : BackendState.str(homeCare, k));
			String pay = BackendState.str(homeCare, k + "OnlinePayment");
			hc.attr(k + "OnlinePayment", pay.isEmpty() ? "0" : pay);
		}

		for (Entity l : links) {
			Entity prov = st.provider(l.get("ID"));
			resp.add("Base_Provider")
					.attr("ID", l.get("ID"))
					.attr("HL_Name", prov == null ? l.get("HL_Name") : prov.get("HL_Name"))
					.attr("AIR_ID_PK", l.get("AIR_ID_PK"))
					.attr("AIR_Is_Primary_Provider", l.get("AIR_Is_Primary_Provider", "0"))
					.attr("auto_installed", l.get("auto_installed", "0"))
					.attr("Img", st.url(prov == null ? "" : prov.get("Img")))
					.attr("Place", prov == null ? "" : prov.get("Place"))
					.attr("AIR_Instal_Flag", l.get("AIR_Instal_Flag", "0"))
					.attr("AIR_Base_Provider_Ref_No", l.get("AIR_Base_Provider_Ref_No"));
		}

		// Branding of the primary provider is sent once per session, and again when it changes.
		String logo = primaryProv == null ? "" : st.url(primaryProv.get("Logo"));
		String banner = primaryProv == null ? "" : st.url(primaryProv.get("Banner"));
		String splash = primaryProv == null ? "" : st.url(primaryProv.get("Splash"));
		String branding = primary + "|" + logo + "|" + banner + "|" + splash;
		boolean update = !(logo + banner + splash).isEmpty() && !branding.equals(s.attrs.get("branding"));
		resp.add("Update").attr("Value", update ? "1" : "0");
		if (update) {
			s.attrs.put("branding", branding);
			resp.add("ProviderLogo").attr("Url", logo);
			resp.add("ProviderBanner").attr("Url", banner);
			resp.add("ProviderSplash").attr("Url", splash);
		}
		resp.ok("");
	}

	// ------------------------------------------------------------------ 10005

	private void gcmRegistration(ServiceRequest req, ServiceResponse resp) {
		BackendState st = req.state();
		XmlElement el = req.element("GCMResgistration");
		String regId = el.value("GM_REG_ID");
		if (regId.isEmpty()) {
			resp.fail("GM_REG_ID is missing");
			return;
		}
		// The request carries no key; the HODO_ID is taken when it names a known patient.
		String hodoId = el.value("HODO_ID");
		BackendState.Session s = req.session();
		if (s != null) hodoId = s.hodoId;
		if (st.patient(hodoId) == null) hodoId = "";
		BackendState.GcmRegistration r = st.registerGcm(regId, hodoId, el.value("GM_REF_ID_FK"), el.value("GM_OS_FLAG"),
				el.attr("Install_Ref"), el.value("GLD_USER_TYPE"));
		resp.ok(r.hodoId == null ? "Device registered" : "Device registered for " + r.hodoId);
	}
}
