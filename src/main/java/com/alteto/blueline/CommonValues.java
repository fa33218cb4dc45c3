/*
 * Holds the service endpoints and the integer ids that name app screens and tabs. It also maps a
 * push-message template id to the name of the activity class to open. The ids are plain int
 * constants, and some share a value across the layout and tab groups.
 */
package com.alteto.blueline;

import java.util.HashMap;
import java.util.Map;

public class CommonValues {
    /**
     * Every request built in the profile and booking history screens is posted to this endpoint.
     */
    public static final String URL_HODO = "https://service.example/webservices/index.php/emr/execute/";

    // URL for Mobile Payment gateway
    public static final String MOBILE_PG_URL = "https://service.example/pg/mobile_pg";

    // URL for Mobile Payment gateway response
    public static final String MOBILE_PG_RESPONSE_URL = "https://service.example/pg/mobile_pg_response";

    public static final int LAYOUT_EMR = 1;
    public static final int LAYOUT_DOCTOR = 2;
    public static final int LAYOUT_HOSPITAL = 3;
    /**
     * Tab ids form a separate numbering from the LAYOUT ids. Tab_Emergency equals LAYOUT_HOSPITAL
     * and Tab_Allergy equals LAYOUT_HOME_DR_AT_HOME, so one switch cannot tell the two groups
     * apart.
     */
    public static final int Tab_Emergency = 3;
    public static final int Tab_Profile = 2;
    public static final int Tab_Allergy = 4;
    public static final int LAYOUT_HOME_DR_AT_HOME = 4;
    public static final int LAYOUT_HOME_DRUG_AT_HOME = 5;
    public static final int LAYOUT_HOME_SERVICE_AT_HOME = 6;
    public static final int LAYOUT_HOME_LAB_AT_HOME = 7;
    public static final int LAYOUT_PROFILE = 8;
    public static final int LAYOUT_BLOOD = 9;
    public static final int LAYOUT_RELATIVES = 10;
    public static final int LAYOUT_ALLERGY = 11;
    public static final int LAYOUT_SCAN_DR = 12;
    public static final int LAYOUT_SCAN_EMERGENCY = 13;
    public static final int LAYOUT_VIEW_EMERGENCY = 14;
    public static final int LAYOUT_VIEW_EMR = 15;
    public static final int LAYOUT_ADVTS = 16;
    public static final int LAYOUT_ACCESS = 17;
    public static final int LAYOUT_MY_WALLET = 18;

    // Maps a GCM template id to the name of the class that handles it
    public static String getGCMIntentClass(int Template_id) {
        // A fresh map is built on every call and holds only ids 1 to 5. Any other id, such as
        // LAYOUT_PROFILE (8), returns null, while 4 returns AskDoctor's class name.
        Map<Integer, String> GCM_Intent = new HashMap<Integer, String>();
        GCM_Intent.put(LAYOUT_EMR, MainAppActivity.class.getName());
        GCM_Intent.put(LAYOUT_DOCTOR, SetBaseProviderOrAccessPopup.class.getName());
        GCM_Intent.put(LAYOUT_HOSPITAL, MainAppActivity.class.getName());
        GCM_Intent.put(LAYOUT_HOME_DR_AT_HOME, AskDoctor.class.getName());
        GCM_Intent.put(LAYOUT_HOME_DRUG_AT_HOME, MainAppActivity.class.getName());

        return GCM_Intent.get(Template_id);
    }

}
