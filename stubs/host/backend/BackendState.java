package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Everything the backend stand-in knows, in memory, seeded from a JSON file
 * (stubs/data/backend/seed.json). Every method is synchronized on this object, and the server
 * runs each handler while holding the same lock, so handlers see a consistent state.
 *
 * <p>Shared here: seed sections, settings, lookup lists, patients, providers and each
 * patient's provider links (Base_Provider of 10004), sign-in sessions and keys, OTPs and the
 * SMS texts that would have been sent, GCM registration ids, stored images, id counters, and
 * the UserSettings flags of 10004. A domain keeps its own data in an extension object
 * ({@link #ext(Class, Supplier)}) or in the attributes of the shared records.
 */
public class BackendState {

	// ------------------------------------------------------------------ seed & settings

	private final JsonObject seed;
	private volatile String baseUrl = "http://127.0.0.1";
	private final SecureRandom random = new SecureRandom();
	private long clockOffset;

	public BackendState(JsonObject seed) {
		this.seed = seed == null ? new JsonObject() : seed;
		loadLookups();
		loadImages();
		loadProviders();
		loadPatients();
		installDefaultUserSettings();
	}

	/** A top-level section of the seed file (JsonNull if absent). Domains read their own sections with this. */
	public synchronized JsonElement seed(String section) {
		JsonElement e = seed.get(section);
		return e == null ? JsonNull.INSTANCE : e;
	}

	/** A top-level seed section that is an array (empty if absent or not an array). */
	public synchronized JsonArray seedArray(String section) {
		JsonElement e = seed(section);
		return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** A top-level seed section that is an object (empty if absent or not an object). */
	public synchronized JsonObject seedObject(String section) {
		JsonElement e = seed(section);
		return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	/** A setting from the seed's "settings" object by dotted path ("signIn.otpLength"), or def. */
	public synchronized String setting(String path, String def) {
		JsonElement e = seed.get("settings");
		for (String part : path.split("\\.")) {
			if (e == null || !e.isJsonObject()) return def;
			e = e.getAsJsonObject().get(part);
		}
		return e != null && e.isJsonPrimitive() ? e.getAsString() : def;
	}

	public int intSetting(String path, int def) {
		try {
			return Integer.parseInt(setting(path, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public boolean boolSetting(String path, boolean def) {
		return Boolean.parseBoolean(setting(path, String.valueOf(def)).trim());
	}

	/** Reads a JSON object from the class path (e.g. "backend/seed.json"); null if there is no such resource. */
	public static JsonObject readJsonResource(String resource) {
		InputStream in = BackendState.class.getClassLoader().getResourceAsStream(resource);
		if (in == null) return null;
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + resource, e);
		}
	}

	// ------------------------------------------------------------------ base URL, clock, ids

	void setBaseUrl(String baseUrl) { this.baseUrl = baseUrl; }

	/** "http://127.0.0.1:PORT" of the running server. */
	public String baseUrl() { return baseUrl; }

	/** A server-relative path ("/images/x.png") made absolute; anything else is returned unchanged ("" stays ""). */
	public String url(String pathOrUrl) {
		if (pathOrUrl == null) return "";
		return pathOrUrl.startsWith("/") ? baseUrl + pathOrUrl : pathOrUrl;
	}

	/** Milliseconds; tests can move it with {@link #advanceClock(long)} (e.g. to expire an OTP). */
	public synchronized long now() { return System.currentTimeMillis() + clockOffset; }

	public synchronized void advanceClock(long millis) { clockOffset += millis; }

	private final Map<String, Long> counters = new HashMap<>();

	/** Next value of a named id sequence; the first call returns start. */
	public synchronized long nextId(String sequence, long start) {
		long next = counters.getOrDefault(sequence, start);
		counters.put(sequence, next + 1);
		return next;
	}

	/** Makes sure the sequence never returns a value below or equal to used (for ids taken from the seed). */
	public synchronized void reserveId(String sequence, long used) {
		Long cur = counters.get(sequence);
		if (cur == null || cur <= used) counters.put(sequence, used + 1);
	}

	/** Random string of hex digits. */
	public synchronized String randomHex(int chars) {
		StringBuilder b = new StringBuilder();
		while (b.length() < chars) b.append(Integer.toHexString(random.nextInt(16)));
		return b.toString();
	}

	/** Random string of decimal digits (an OTP). */
	public synchronized String randomDigits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append((char) ('0' + random.nextInt(10)));
		return b.toString();
	}

	// ------------------------------------------------------------------ domain extensions

	private final Map<Class<?>, Object> extensions = new HashMap<>();

	/** The domain's own state object of this type, created on first use. */
	public synchronized <T> T ext(Class<T> type, Supplier<T> create) {
		Object o = extensions.get(type);
		if (o == null) {
			o = create.get();
			extensions.put(type, o);
		}
		return type.cast(o);
	}

	// ------------------------------------------------------------------ lookups

	private final Map<String, LinkedHashMap<String, List<Map<String, String>>>> lookups = new LinkedHashMap<>();

	private void loadLookups() {
		for (Map.Entry<String, JsonElement> g : seedObject("lookups").entrySet()) {
			if (!g.getValue().isJsonObject()) continue;
			for (Map.Entry<String, JsonElement> l : g.getValue().getAsJsonObject().entrySet()) {
				List<Map<String, String>> items = lookupList(g.getKey(), l.getKey());
				if (!l.getValue().isJsonArray()) continue;
				for (JsonElement it : l.getValue().getAsJsonArray()) {
					if (!it.isJsonObject()) continue;
					Map<String, String> item = new LinkedHashMap<>();
					item.put("ID", str(it.getAsJsonObject(), "ID"));
					item.put("Text", str(it.getAsJsonObject(), "Text"));
					items.add(item);
				}
			}
		}
	}

	/** The lists of a lookup group (as asked for by {@code <Lookup Name=group/>}), in order; empty if unknown. */
	public synchronized Map<String, List<Map<String, String>>> lookupGroup(String group) {
		Map<String, List<Map<String, String>>> g = lookups.get(group);
		return g == null ? Collections.emptyMap() : g;
	}

	/** The live item list (each item has "ID" and "Text") of one list of a group, created if missing. */
	public synchronized List<Map<String, String>> lookupList(String group, String list) {
		return lookups.computeIfAbsent(group, k -> new LinkedHashMap<>()).computeIfAbsent(list, k -> new ArrayList<>());
	}

	/** Text of a lookup item by ID, searching every group that has this list; "" if not found. */
	public synchronized String lookupText(String list, String id) {
		for (Map<String, List<Map<String, String>>> g : lookups.values()) {
			List<Map<String, String>> items = g.get(list);
			if (items == null) continue;
			for (Map<String, String> it : items) if (it.get("ID").equals(id)) return it.get("Text");
		}
		return "";
	}

	// ------------------------------------------------------------------ images

	/** An image served at GET /images/NAME. */
	public static final class Image {
		public final byte[] bytes;
		public final String contentType;

		Image(byte[] bytes, String contentType) {
			this.bytes = bytes;
			this.contentType = contentType;
		}
	}

	private final Map<String, Image> images = new LinkedHashMap<>();

	private void loadImages() {
		for (JsonElement e : seedArray("images")) {
			if (!e.isJsonObject()) continue;
			JsonObject o = e.getAsJsonObject();
			String name = str(o, "name");
			if (name.isEmpty()) continue;
			String resource = str(o, "resource");
			if (!resource.isEmpty()) {
				byte[] b = readResource(resource);
				if (b != null) images.put(name, new Image(b, contentType(name)));
				continue;
			}
			int w = o.has("width") ? o.get("width").getAsInt() : 96;
			int h = o.has("height") ? o.get("height").getAsInt() : w;
			images.put(name, new Image(solidPng(w, h, str(o, "color")), "image/png"));
		}
	}

	/** Stores an uploaded image and returns its absolute URL (served by this server). ext: "jpg", "png", … */
	public synchronized String storeImage(byte[] data, String ext) {
		String e = ext == null || ext.trim().isEmpty() ? "jpg" : ext.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
		String name = "upload-" + nextId("image", 1) + "-" + randomHex(8) + "." + e;
		images.put(name, new Image(data, contentType(name)));
		return url("/images/" + name);
	}

	/** Stores an image under a given name (replacing any) and returns its absolute URL. */
	public synchronized String putImage(String name, byte[] data) {
		images.put(name, new Image(data, contentType(name)));
		return url("/images/" + name);
	}

	/** The image of that name, or null. */
	public synchronized Image image(String name) { return images.get(name); }

	public synchronized List<String> imageNames() { return new ArrayList<>(images.keySet()); }

	static String contentType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".webp")) return "image/webp";
		if (n.endsWith(".pdf")) return "application/pdf";
		return "image/jpeg";
	}

	private static byte[] readResource(String resource) {
		try (InputStream in = BackendState.class.getClassLoader().getResourceAsStream(resource)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	/** A PNG of one colour ("#RRGGBB"; grey if unreadable). */
	public static byte[] solidPng(int w, int h, String color) {
		int rgb = 0x9E9E9E;
		try {
			if (color != null && color.startsWith("#")) rgb = Integer.parseInt(color.substring(1), 16);
		} catch (NumberFormatException ignored) {
			// keep grey
		}
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + 3 * w];
				for (int x = 0; x < w; x++) {
					row[1 + 3 * x] = (byte) (rgb >> 16);
					row[2 + 3 * x] = (byte) (rgb >> 8);
					row[3 + 3 * x] = (byte) rgb;
				}
				for (int y = 0; y < h; y++) z.write(row);
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
			byte[] ihdr = new byte[13];
			putInt(ihdr, 0, w);
			putInt(ihdr, 4, h);
			ihdr[8] = 8; // bit depth
			ihdr[9] = 2; // RGB
			chunk(png, "IHDR", ihdr);
			chunk(png, "IDAT", raw.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] len = new byte[4];
		putInt(len, 0, data.length);
		out.write(len);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		byte[] c = new byte[4];
		putInt(c, 0, (int) crc.getValue());
		out.write(c);
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	// ------------------------------------------------------------------ providers & links

	private final Map<String, Entity> providers = new LinkedHashMap<>();
	private final Map<String, List<Entity>> links = new HashMap<>();

	private void loadProviders() {
		for (JsonElement e : seedArray("providers")) {
			if (!e.isJsonObject()) continue;
			Entity p = new Entity(e.getAsJsonObject());
			if (p.has("ID")) providers.put(p.get("ID"), p);
		}
	}

	/** A provider (hospital/clinic that can be a patient's Base_Provider) by ID, or null. */
	public synchronized Entity provider(String id) { return providers.get(id); }

	public synchronized List<Entity> providers() { return new ArrayList<>(providers.values()); }

	public synchronized void addProvider(Entity p) { providers.put(p.get("ID"), p); }

	/**
	 * The live list of a patient's provider links. Each link has ID (provider id), AIR_ID_PK
	 * (int), AIR_Is_Primary_Provider ("1"/"0"), auto_installed, AIR_Instal_Flag ("1" grant
	 * access card, "2" emergency card, "3" EMR card, else none) and AIR_Base_Provider_Ref_No.
	 */
	public synchronized List<Entity> links(String hodoId) {
		return links.computeIfAbsent(hodoId, k -> new ArrayList<>());
	}

	/** The link of this patient to this provider, or null. */
	public synchronized Entity link(String hodoId, String providerId) {
		for (Entity l : links(hodoId)) if (l.get("ID").equals(providerId)) return l;
		return null;
	}

	/** Links a patient to a provider (or returns the existing link); a new link gets a fresh AIR_ID_PK. */
	public synchronized Entity addLink(String hodoId, String providerId, String instalFlag, boolean autoInstalled) {
		Entity l = link(hodoId, providerId);
		if (l != null) return l;
		l = new Entity();
		l.set("ID", providerId)
				.set("AIR_ID_PK", String.valueOf(nextId("AIR_ID_PK", 1)))
				.set("AIR_Is_Primary_Provider", "0")
				.set("auto_installed", autoInstalled ? "1" : "0")
				.set("AIR_Instal_Flag", instalFlag == null ? "0" : instalFlag)
				.set("AIR_Base_Provider_Ref_No", "");
		links(hodoId).add(l);
		return l;
	}

	/** Makes this provider the patient's only primary provider (linking it if needed). */
	public synchronized Entity setPrimaryProvider(String hodoId, String providerId) {
		Entity target = addLink(hodoId, providerId, "0", false);
		for (Entity l : links(hodoId)) l.set("AIR_Is_Primary_Provider", l == target ? "1" : "0");
		return target;
	}

	/** Provider id of the patient's primary link, or "" if none. */
	public synchronized String primaryProvider(String hodoId) {
		for (Entity l : links(hodoId)) if (l.get("AIR_Is_Primary_Provider").equals("1")) return l.get("ID");
		return "";
	}

	// ------------------------------------------------------------------ patients

	private final Map<String, Patient> patients = new LinkedHashMap<>();

	private void loadPatients() {
		for (JsonElement e : seedArray("patients")) {
			if (!e.isJsonObject()) continue;
			Patient p = new Patient(e.getAsJsonObject());
			if (!p.has("HODO_ID")) continue;
			reserveId("HODO_ID", parseLong(p.hodoId()));
			patients.put(p.hodoId(), p);
			JsonElement pl = p.seed().get("providers");
			if (pl != null && pl.isJsonArray()) {
				for (JsonElement x : pl.getAsJsonArray()) {
					if (!x.isJsonObject()) continue;
					Entity l = new Entity(x.getAsJsonObject());
					if (!l.has("ID")) continue;
					if (l.has("AIR_ID_PK")) reserveId("AIR_ID_PK", parseLong(l.get("AIR_ID_PK")));
					else l.set("AIR_ID_PK", String.valueOf(nextId("AIR_ID_PK", 1)));
					for (String k : new String[] {"AIR_Is_Primary_Provider", "auto_installed", "AIR_Instal_Flag"})
						if (!l.has(k)) l.set(k, "0");
					if (!l.has("AIR_Base_Provider_Ref_No")) l.set("AIR_Base_Provider_Ref_No", "");
					links(p.hodoId()).add(l);
				}
			}
		}
	}

	public synchronized Patient patient(String hodoId) { return hodoId == null ? null : patients.get(hodoId.trim()); }

	public synchronized List<Patient> patients() { return new ArrayList<>(patients.values()); }

	public synchronized void addPatient(Patient p) { patients.put(p.hodoId(), p); }

	/** A fresh HODO_ID (16 digits, above every seeded one). */
	public synchronized String newHodoId() { return String.valueOf(nextId("HODO_ID", 1001000000000001L)); }

	/** Profiles registered on this mobile number (digits compared; the country code must match when both sides have one). */
	public synchronized List<Patient> patientsByMobile(String countryCode, String mobile) {
		String cc = stripZeros(digits(countryCode));
		String m = digits(mobile);
		List<Patient> out = new ArrayList<>();
		if (m.isEmpty()) return out;
		for (Patient p : patients.values()) {
			if (!p.mobile().equals(m)) continue;
			String pcc = stripZeros(p.countryCode());
			if (!cc.isEmpty() && !pcc.isEmpty() && !cc.equals(pcc)) continue;
			out.add(p);
		}
		return out;
	}

	// ------------------------------------------------------------------ sessions, OTP, SMS

	/**
	 * One sign-in, from 10001 to sign-out. The key (AuthenticationKey) is made by 10001; the
	 * OTP is verified by 10002; 10003 binds the key to a HODO_ID, after which it identifies the
	 * user on every request.
	 */
	public static final class Session {
		public final String key;
		public final String countryCode;
		public final String mobile;
		public String otp;
		public long otpIssuedAt;
		public int verifyAttempts;
		public int resends;
		public boolean verified;
		/** null until 10003 binds the key to a profile. */
		public String hodoId;
		public final long createdAt;
		public long lastSeen;
		/** Free attributes for domains (e.g. the provider whose branding was last sent). */
		public final Map<String, String> attrs = new HashMap<>();

		Session(String key, String countryCode, String mobile, long now) {
			this.key = key;
			this.countryCode = countryCode;
			this.mobile = mobile;
			this.createdAt = now;
			this.lastSeen = now;
		}

		@Override
		public String toString() {
			return "Session{" + countryCode + " " + mobile + ", verified=" + verified + ", hodoId=" + hodoId + "}";
		}
	}

	/** A text message the backend would have sent. */
	public static final class Sms {
		public final String countryCode, mobile, text;
		public final long time;

		Sms(String countryCode, String mobile, String text, long time) {
			this.countryCode = countryCode;
			this.mobile = mobile;
			this.text = text;
			this.time = time;
		}

		@Override
		public String toString() { return "+" + countryCode + " " + mobile + ": " + text; }
	}

	private final Map<String, Session> sessions = new LinkedHashMap<>();
	private final List<Sms> outbox = new ArrayList<>();

	/** Starts a sign-in for a mobile number: a new key, no OTP yet. */
	public synchronized Session newSignIn(String countryCode, String mobile) {
		String key;
		do {
			key = randomHex(32);
		} while (sessions.containsKey(key));
		Session s = new Session(key, stripZeros(digits(countryCode)), digits(mobile), now());
		sessions.put(key, s);
		return s;
	}

	/** Forgets the sign-ins of this mobile number that are not yet bound to a profile (a new 10001 replaces them). */
	public synchronized void discardPendingSignIns(String countryCode, String mobile) {
		String cc = stripZeros(digits(countryCode));
		String m = digits(mobile);
		sessions.values().removeIf(s -> s.hodoId == null && s.mobile.equals(m) && s.countryCode.equals(cc));
	}

	/** Any sign-in with this key (pending, verified or bound), or null. */
	public synchronized Session signIn(String key) {
		return key == null ? null : sessions.get(key.trim());
	}

	/** The signed-in session of this key (bound to a profile by 10003), or null. */
	public synchronized Session session(String key) {
		Session s = signIn(key);
		if (s == null || s.hodoId == null) return null;
		s.lastSeen = now();
		return s;
	}

	/** Every bound session of a patient. */
	public synchronized List<Session> sessionsOf(String hodoId) {
		List<Session> out = new ArrayList<>();
		for (Session s : sessions.values()) if (hodoId.equals(s.hodoId)) out.add(s);
		return out;
	}

	/** Forgets a key; the app's next 10004 with it signs the user out. Returns whether it was known. */
	public synchronized boolean revoke(String key) {
		return sessions.remove(key) != null;
	}

	/** Records an SMS (none is really sent). */
	public synchronized Sms sendSms(String countryCode, String mobile, String text) {
		Sms s = new Sms(countryCode, mobile, text, now());
		outbox.add(s);
		if (Boolean.getBoolean("backend.printSms")) System.out.println("backend SMS " + s);
		return s;
	}

	public synchronized List<Sms> smsOutbox() { return new ArrayList<>(outbox); }

	/** The latest SMS text to this mobile number (digits compared, with or without country code), or null. */
	public synchronized String lastSms(String mobile) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			Sms s = outbox.get(i);
			if (sameMobile(s.countryCode, s.mobile, mobile)) return s.text;
		}
		return null;
	}

	/** The OTP of the latest not-yet-used sign-in of this mobile number (with or without country code), or null. */
	public synchronized String currentOtp(String mobile) {
		Session found = null;
		for (Session s : sessions.values()) {
			if (s.otp == null || s.hodoId != null || !sameMobile(s.countryCode, s.mobile, mobile)) continue;
			if (found == null || s.otpIssuedAt >= found.otpIssuedAt) found = s;
		}
		return found == null ? null : found.otp;
	}

	/** The key of the latest not-yet-used sign-in of this mobile number, or null. */
	public synchronized String pendingKey(String mobile) {
		Session found = null;
		for (Session s : sessions.values()) {
			if (s.hodoId != null || !sameMobile(s.countryCode, s.mobile, mobile)) continue;
			if (found == null || s.createdAt >= found.createdAt) found = s;
		}
		return found == null ? null : found.key;
	}

	private static boolean sameMobile(String cc, String mobile, String query) {
		String q = digits(query);
		return !q.isEmpty() && (q.equals(mobile) || q.equals(cc + mobile) || q.equals("00" + cc + mobile));
	}

	// ------------------------------------------------------------------ GCM

	/** A device registration from 10005 (or GLD_REG_ID of 10004). */
	public static final class GcmRegistration {
		public final String regId;
		public String hodoId, providerId, osFlag, installRef, userType;
		public long updatedAt;

		GcmRegistration(String regId) { this.regId = regId; }

		@Override
		public String toString() { return "Gcm{" + regId + " -> " + hodoId + ", provider " + providerId + "}"; }
	}

	private final Map<String, GcmRegistration> gcm = new LinkedHashMap<>();

	/** Creates or updates the registration of this id; empty or "null" fields leave the old value. */
	public synchronized GcmRegistration registerGcm(String regId, String hodoId, String providerId, String osFlag,
			String installRef, String userType) {
		GcmRegistration r = gcm.computeIfAbsent(regId, GcmRegistration::new);
		if (!blank(hodoId)) r.hodoId = hodoId;
		if (!blank(providerId)) r.providerId = providerId;
		if (!blank(osFlag)) r.osFlag = osFlag;
		if (!blank(installRef)) r.installRef = installRef;
		if (!blank(userType)) r.userType = userType;
		r.updatedAt = now();
		return r;
	}

	public synchronized GcmRegistration gcmRegistration(String regId) { return gcm.get(regId); }

	/** The GCM ids registered for a patient, oldest first. */
	public synchronized List<String> gcmIds(String hodoId) {
		List<String> out = new ArrayList<>();
		for (GcmRegistration r : gcm.values()) if (hodoId.equals(r.hodoId)) out.add(r.regId);
		return out;
	}

	// ------------------------------------------------------------------ 10004 UserSettings

	private final Map<String, Function<Patient, String>> userSettings = new LinkedHashMap<>();

	/**
	 * How each UserSettings attribute of 10004 is computed ("0" makes the app show a
	 * "… missing" card). Domains that own the data replace an entry, e.g.
	 * {@code state.userSettings().put("Relatives", p -> …)}.
	 */
	public synchronized Map<String, Function<Patient, String>> userSettings() { return userSettings; }

	private void installDefaultUserSettings() {
		userSettings.put("Refresh", p -> "0");
		userSettings.put("Profile", p -> p.has("First_name") && p.has("Dob") && p.has("Sex") ? "1" : "0");
		userSettings.put("Blood", p -> p.has("Blood_Group_FK") && !p.get("Blood_Group_FK").equals("0") ? "1" : "0");
		userSettings.put("Relatives", p -> nonEmptyArray(p.seed(), "relatives") ? "1" : "0");
		userSettings.put("Allergy", p -> nonEmptyArray(p.seed(), "allergies") || p.get("Allergy_Reviewed").equals("1") ? "1" : "0");
		userSettings.put("Wallet_Points", p -> p.get("Wallet_Points", "0.00"));
	}

	// ------------------------------------------------------------------ helpers

	/** Only the digits of s ("" for null). */
	public static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	static String stripZeros(String s) {
		return s.replaceFirst("^0+", "");
	}

	/** True for null, "", whitespace and the literal "null". */
	public static boolean blank(String s) {
		return s == null || s.trim().isEmpty() || s.trim().equals("null");
	}

	/** A member of a JSON object as a string ("" if absent or not a primitive). */
	public static String str(JsonObject o, String member) {
		JsonElement e = o.get(member);
		return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
	}

	static boolean nonEmptyArray(JsonObject o, String member) {
		JsonElement e = o.get(member);
		return e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0;
	}

	static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
