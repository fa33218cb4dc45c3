/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API v2).
 * Why: see com.google.android.gms.maps.GoogleMap; GoogleMap.addMarker returns one (the app
 * ignores it). It keeps the options it was made from, for tests.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** Stand-in only: the icon given in the options (null for the default marker). */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
