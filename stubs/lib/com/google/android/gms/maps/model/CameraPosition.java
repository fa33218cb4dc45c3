/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps Android API v2).
 * Why: see com.google.android.gms.maps.GoogleMap; target and zoom, built with Builder.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder() {
        }

        public Builder target(LatLng location) {
            this.target = location;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /**
         * Builds even when no target was set, so a null target is kept; the Maps API's
         * CameraPosition throws on a null target.
         */
        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
