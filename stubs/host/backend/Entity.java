package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record of the backend state (patient, provider, doctor, hospital, provider link, …):
 * flat string attributes named as the app's XML names them, plus the JSON object it was
 * seeded from, where nested seed data (lists of relatives, slots, …) stays for the domain
 * that owns it.
 */
public class Entity {
	private final Map<String, String> attrs = new LinkedHashMap<>();
	private final JsonObject seed;

	public Entity() {
		this(new JsonObject());
	}

	/** Copies every string, number and boolean member of the seed object as an attribute. */
	public Entity(JsonObject seed) {
		this.seed = seed == null ? new JsonObject() : seed;
		for (Map.Entry<String, JsonElement> e : this.seed.entrySet()) {
			if (e.getValue().isJsonPrimitive()) attrs.put(e.getKey(), e.getValue().getAsString());
		}
	}

	/** The attribute, or "" when absent. */
	public String get(String name) {
		String v = attrs.get(name);
		return v == null ? "" : v;
	}

	/** The attribute, or def when absent or empty. */
	public String get(String name, String def) {
		String v = attrs.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public Entity set(String name, String value) {
		attrs.put(name, value == null ? "" : value);
		return this;
	}

	public boolean has(String name) {
		return !get(name).isEmpty();
	}

	/** The live attribute map. */
	public Map<String, String> attrs() {
		return attrs;
	}

	/** The JSON object this record was seeded from (never null). */
	public JsonObject seed() {
		return seed;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + attrs;
	}
}
