/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android API v2).
 * Why: the Maps classes are served only with the Play services runtime (see GoogleMap). Here an
 * update simply carries the target camera position.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
