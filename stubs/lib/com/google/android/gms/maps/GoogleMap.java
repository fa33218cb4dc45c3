/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API v2).
 * Why: the real map is drawn by the Play services program, which is not on this machine. This one
 * draws nothing; it keeps the markers added and the camera position so a test can read them
 * (getMarkers() is a stand-in-only accessor). animateCamera moves the camera at once.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition cameraPosition;

    GoogleMap() {
    }

    public final synchronized Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        return m;
    }

    public final synchronized void animateCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition();
    }

    /** Null until the camera has been moved. */
    public final synchronized CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Stand-in only: markers added so far, oldest first. */
    public final synchronized List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }
}
