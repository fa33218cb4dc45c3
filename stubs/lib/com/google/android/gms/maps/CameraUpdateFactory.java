/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps Android API v2).
 * Why: see GoogleMap; the app only uses newCameraPosition.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
