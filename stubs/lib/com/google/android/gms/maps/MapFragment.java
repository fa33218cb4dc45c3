/*
 * Stand-in for com.google.android.gms.maps.MapFragment (Google Maps Android API v2).
 * Why: the map renderer lives in the Play services program, which is not on this machine, and no
 * served play-services-maps has getMap() (only getMapAsync). This fragment shows an empty frame
 * and getMap() returns its GoogleMap stand-in, which keeps markers and camera for tests to read.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A <fragment> tag needs a view; there is no map to draw, so an empty frame stands in.
        return new FrameLayout(inflater.getContext());
    }

    public final GoogleMap getMap() {
        return map;
    }
}
