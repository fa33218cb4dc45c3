/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (Google Play services Analytics).
 * Why: the real library needs the Play services runtime and reports to Google's servers, which
 * no machine here reaches. The app uses only AppViewBuilder().build(), a screen-view hit.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** Screen-view hit ("&t" = "screenview"); the screen name comes from Tracker.setScreenName. */
    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
