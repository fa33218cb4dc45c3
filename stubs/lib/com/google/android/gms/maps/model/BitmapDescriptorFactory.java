/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps Android API v2).
 * Why: see com.google.android.gms.maps.GoogleMap; the app uses defaultMarker(HUE_GREEN).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_GREEN = 120.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
