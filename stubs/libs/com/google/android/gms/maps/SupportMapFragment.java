package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for Google Maps' SupportMapFragment, which no registry serves: a fragment showing a
 * MapView.
 */
public class SupportMapFragment extends Fragment {

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getMapView();
    }

    /**
     * Hands the map to the callback on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Before the fragment is attached this throws from requireContext; the library holds the
        // callback until the map exists.
        getMapView().getMapAsync(callback);
    }

    private MapView getMapView() {
        if (mapView == null) {
            mapView = new MapView(requireContext());
        }
        return mapView;
    }
}
