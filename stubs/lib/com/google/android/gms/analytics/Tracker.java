/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Play services Analytics).
 * Why: the real tracker sends hits to Google's servers, which no machine here reaches. This one
 * keeps each hit (the tracker's own fields merged with the hit map, as the real one would send
 * it) in memory, readable with getHits(), and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<String, String>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        if (trackingId != null) {
            fields.put("&tid", trackingId);
        }
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    boolean isAutoActivityTracking() {
        return autoActivityTracking;
    }

    /** Screen name sent with every later hit ("&cd"). */
    public synchronized void setScreenName(String screenName) {
        if (screenName == null) {
            fields.remove("&cd");
        } else {
            fields.put("&cd", screenName);
        }
    }

    /** Records the hit; nothing leaves the machine. */
    public void send(Map<String, String> params) {
        Map<String, String> hit;
        synchronized (this) {
            hit = new HashMap<String, String>(fields);
            if (params != null) {
                hit.putAll(params);
            }
            hit = Collections.unmodifiableMap(hit);
            hits.add(hit);
        }
        analytics.record(hit);
    }

    /** Stand-in only: the hits sent through this tracker, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hits));
    }
}
