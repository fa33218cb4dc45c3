/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API v2).
 * Why: see com.google.android.gms.maps.GoogleMap; nothing is drawn, so a descriptor only keeps
 * the hue it was made with (readable for tests).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** Stand-in only. */
    public float getHue() {
        return hue;
    }
}
