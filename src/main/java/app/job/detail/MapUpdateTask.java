/*
 * Called when a SupportMapFragment's map is ready. It wraps the map in a TripMapAdapter tied to
 * the parent fragment's view and hands it to the TripAdapter, which draws its trips.
 */
package app.job.detail;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Once the trips screen's map is ready, draws the adapter's trips on it with their toggles.
 */
public class MapUpdateTask implements OnMapReadyCallback {
    public final TripAdapter adapter;
    public final SupportMapFragment mapFragment;

    public MapUpdateTask(final TripAdapter adapter, final SupportMapFragment mapFragment) {
        this.adapter = adapter;
        this.mapFragment = mapFragment;
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // Does nothing if a map was already set, or if the parent fragment or its view is gone,
        // since TripMapAdapter finds its toggle buttons in that view.
        if (adapter.mapLoaded || mapFragment.getParentFragment() == null || mapFragment.getParentFragment().getView() == null) {
            return;
        }
        adapter.setMap(new TripMapAdapter(map, mapFragment.getParentFragment().getView()));
    }
}
