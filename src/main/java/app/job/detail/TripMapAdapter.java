/*
 * Wraps a GoogleMap and two toggle buttons found in the given root view. showTrips clears the map
 * and the holder's lists. Then, for each trip with at least one location, it adds a polyline and
 * start and end markers, tracked as marker items, and a marker on every fix, tracked as selection
 * items. The toggles' listeners are given this adapter and the holder. Items are created visible
 * only if their toggle is selected at draw time.
 */
package app.job.detail;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivaren.apis.objects.TLPoint;
import com.talvolia.datamodel.BWTrip;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws trips on the map: start and end markers with the path (shown, toggled by the marker
 * button) and a selection marker on each location fix of the path (hidden, toggled by the
 * selection button).
 */
public class TripMapAdapter {

    /**
     * The map's toggle buttons and what each one shows or hides.
     */
    public static class TripMapHolder {
        public View markerToggle;
        public View selectionToggle;
        /**
         * Refilled by every showTrips call, so they hold only what is on the map now.
         */
        public final ArrayList<Marker> markerItems = new ArrayList<>();
        public final ArrayList<Polyline> markerShapes = new ArrayList<>();
        public final ArrayList<Marker> selectionItems = new ArrayList<>();
    }

    public final GoogleMap map;
    public final TripMapHolder holder = new TripMapHolder();

    public TripMapAdapter(final GoogleMap map, final View root) {
        this.map = map;
        holder.markerToggle = root.findViewById(R.id.button_toggle_markers);
        holder.selectionToggle = root.findViewById(R.id.button_toggle_selection);
        // Starting states: path and end markers shown, fix markers hidden.
        holder.markerToggle.setSelected(true);
        holder.selectionToggle.setSelected(false);
        holder.markerToggle.setOnClickListener(new MarkerToggleClickListener(this, holder));
        holder.selectionToggle.setOnClickListener(new SelectionToggleClickListener(this, holder));
    }

    /**
     * Draws the trips in place of what the map showed, each item as its toggle says.
     */
    public void showTrips(final List<BWTrip> trips) {
        // map.clear removes every shape, so the lists are emptied with it and hold only live
        // items.
        map.clear();
        holder.markerItems.clear();
        holder.markerShapes.clear();
        holder.selectionItems.clear();
        final boolean markersShown = holder.markerToggle.isSelected();
        final boolean selectionShown = holder.selectionToggle.isSelected();
        for (BWTrip trip : trips) {
            final ArrayList<LatLng> path = new ArrayList<>();
            for (TLPoint point : trip.getLocations()) {
                path.add(new LatLng(point.Latitude(), point.Longitude()));
            }
            // A trip without locations draws nothing and is skipped, which also keeps path.get(0)
            // from failing.
            if (path.isEmpty()) {
                continue;
            }
            final Polyline line = map.addPolyline(new PolylineOptions().addAll(path));
            line.setVisible(markersShown);
            holder.markerShapes.add(line);
            // Start and end are the first and last fix; a trip with one fix gets two markers at
            // the same place.
            for (LatLng end : new LatLng[] {path.get(0), path.get(path.size() - 1)}) {
                final Marker marker = map.addMarker(new MarkerOptions().position(end));
                marker.setVisible(markersShown);
                holder.markerItems.add(marker);
            }
            // One marker per fix, e.g. a trip of 50 fixes adds 50 selection markers besides its 2
            // end markers.
            for (LatLng fix : path) {
                final Marker marker = map.addMarker(new MarkerOptions().position(fix));
                marker.setVisible(selectionShown);
                holder.selectionItems.add(marker);
            }
        }
    }
}
