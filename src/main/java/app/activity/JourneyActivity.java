/*
 * Chooses which journey fragment fills the container, only on a fresh start, and turns map
 * requests from the rows into pictures. Both request kinds are reduced to two point lists: stops
 * drawn as markers and a route drawn as a line. renderMap then lays out an offscreen MapView at
 * the requested pixel size. It fits the camera to every point and hands the map snapshot to the
 * request's callback.
 */
package app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.image.BitmapCallback;
import app.journey.fragment.JourneyFragment;
import app.journey.fragment.JourneyListFragment;
import app.journey.store.JourneyPoint;
import app.map.MultiSegmentMapRequest;
import app.map.SingleSegmentMapRequest;

/**
 * Hosts the journey screens: the journey list, or the journey editor when started with
 * EXTRA_CREATE (the job's "Create Journey" row; fleet in JourneyFragment.ARG_FLEET_ID), whose
 * result carries the saved journey. It draws the map images of the journey rows; the keyboard
 * for the editor's search is KeyboardHost's.
 */
public class JourneyActivity extends KeyboardHost implements MapHost {

    public static final String EXTRA_CREATE = "create";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey);
        // On recreation the fragment manager restores the fragment it had, so adding one again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment;
            if (getIntent().getBooleanExtra(EXTRA_CREATE, false)) {
                fragment = new JourneyFragment();
                // The whole intent extras bundle becomes the fragment's arguments, so the fleet id
                // and EXTRA_CREATE reach it unchanged.
                fragment.setArguments(getIntent().getExtras());
            } else {
                fragment = new JourneyListFragment();
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public void requestRouteMap(SingleSegmentMapRequest request) {
        // A null request draws nothing, as MapHost allows.
        if (request == null) {
            return;
        }
        // A single-segment request becomes one marker at its latitude and longitude with no route
        // line; with one stop, the bounds always hold a point.
        renderMap(request.width, request.height,
                Collections.singletonList(new LatLng(request.latitude, request.longitude)),
                Collections.<LatLng>emptyList(), request.callback);
    }

    @Override
    public void requestRouteMap(MultiSegmentMapRequest request) {
        if (request == null) {
            return;
        }
        // The segments become the markers and the alternative segments become the line, both in
        // list order.
        renderMap(request.width, request.height, toLatLng(request.segments),
                toLatLng(request.alternativeSegments), request.callback);
    }

    /**
     * Copies each point's lat and lng into a LatLng, keeping the order; a null list throws
     * NullPointerException.
     */
    private static List<LatLng> toLatLng(List<JourneyPoint> points) {
        List<LatLng> list = new ArrayList<>(points.size());
        for (JourneyPoint point : points) {
            list.add(new LatLng(point.lat, point.lng));
        }
        return list;
    }

    /**
     * Draws the stops as markers and the route as a line on a map of the given size (pixels),
     * fitted to both, and hands its picture to the callback.
     */
    private void renderMap(int width, int height, final List<LatLng> stops, final List<LatLng> route,
                           final BitmapCallback callback) {
        // The view is never attached to a window. Calling onCreate, measure and layout by hand
        // gives it the exact pixel size the snapshot needs; for example, 300 by 150 sets both
        // measure specs to EXACTLY with those sizes.
        MapView mapView = new MapView(this);
        mapView.onCreate(null);
        mapView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, width, height);
        // 16 dp of padding converted to pixels: at a density of 2.0, that keeps 32 pixels clear
        // around the fitted points.
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                LatLngBounds.Builder bounds = LatLngBounds.builder();
                for (LatLng stop : stops) {
                    map.addMarker(new MarkerOptions().position(stop));
                    bounds.include(stop);
                }
                // The line is drawn, and its points are fitted, only when a route was given.
                if (!route.isEmpty()) {
                    map.addPolyline(new PolylineOptions().addAll(route).width(6f)
                            .color(ContextCompat.getColor(JourneyActivity.this, R.color.blue_2)));
                    for (LatLng point : route) {
                        bounds.include(point);
                    }
                }
                // The camera moves before the snapshot, so the picture shows every stop and route
                // point inside the padding.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), padding));
                map.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap snapshot) {
                        // A null snapshot is reported as an error, so the callback always gets
                        // exactly one answer.
                        if (snapshot != null) {
                            callback.onBitmapLoaded(snapshot);
                        } else {
                            callback.onError("no map image");
                        }
                    }
                });
            }
        });
    }
}
