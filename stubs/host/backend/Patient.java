package backend;

import com.google.gson.JsonObject;

/**
 * A patient profile (one HODO_ID). Attributes use the app's names: HODO_ID, HL_Name, HL_Email,
 * HL_Profile_Img (path or URL), HL_District_Fk, HUT_UserType, HUT_DisplayName, CountryCode,
 * MobileNo, and the profile fields of request 130 (Title, First_name, Last_name, Sex, Dob, …).
 * Several profiles can share one mobile number (a family); 10002 lists them all.
 */
public class Patient extends Entity {
	public Patient(JsonObject seed) {
		super(seed);
	}

	public String hodoId() { return get("HODO_ID"); }
	public String name() { return get("HL_Name"); }
	public String mobile() { return BackendState.digits(get("MobileNo")); }
	public String countryCode() { return BackendState.digits(get("CountryCode")); }
}
