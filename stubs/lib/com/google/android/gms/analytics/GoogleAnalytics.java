/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services Analytics).
 * Why: the real library reports to Google's servers, which no machine here reaches, and needs the
 * Play services runtime. This one sends nothing: every hit given to a Tracker is kept in memory
 * and can be read back with getHits(). Only the members the app calls (MyHoDoApp and the
 * activities' onStart/onStop) are here.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Tracker> trackers = new ArrayList<Tracker>();
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private int localDispatchPeriod = 1800;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per process, as in the real library. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new GoogleAnalytics(app != null ? app : context);
        }
        return instance;
    }

    /** Kept only; nothing is ever dispatched. */
    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker t = new Tracker(this, trackingId);
        trackers.add(t);
        return t;
    }

    /**
     * Tracker from an XML configuration resource (res/xml): reads {@code <string name="ga_trackingId">}
     * and {@code <bool name="ga_autoActivityTracking">}; the tracking id stays null if the resource
     * cannot be read.
     */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        boolean autoActivityTracking = false;
        try {
            XmlResourceParser p = context.getResources().getXml(configResId);
            try {
                int ev;
                while ((ev = p.next()) != XmlPullParser.END_DOCUMENT) {
                    if (ev != XmlPullParser.START_TAG) continue;
                    String tag = p.getName();
                    String name = p.getAttributeValue(null, "name");
                    if (("string".equals(tag) || "bool".equals(tag)) && name != null) {
                        String value = p.nextText();
                        if ("ga_trackingId".equals(name)) {
                            trackingId = value == null ? null : value.trim();
                        } else if ("ga_autoActivityTracking".equals(name)) {
                            autoActivityTracking = Boolean.parseBoolean(value == null ? "" : value.trim());
                        }
                    }
                }
            } finally {
                p.close();
            }
        } catch (Exception e) {
            // resource missing or unreadable: a tracker without an id
        }
        Tracker t = newTracker(trackingId);
        t.enableAutoActivityTracking(autoActivityTracking);
        return t;
    }

    /**
     * As in the real library: every tracker with auto activity tracking enabled records a
     * screen view named after the activity's class.
     */
    public void reportActivityStart(Activity activity) {
        List<Tracker> copy;
        synchronized (this) {
            copy = new ArrayList<Tracker>(trackers);
        }
        for (Tracker t : copy) {
            if (t.isAutoActivityTracking()) {
                Map<String, String> hit = new HashMap<String, String>();
                hit.put("&t", "screenview");
                hit.put("&cd", activity.getClass().getCanonicalName());
                t.send(hit);
            }
        }
    }

    /** Nothing to do: no session is kept with a server. */
    public void reportActivityStop(Activity activity) {
    }

    synchronized void record(Map<String, String> hit) {
        hits.add(hit);
    }

    /** Stand-in only: every hit sent through any tracker of this instance, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hits));
    }
}
