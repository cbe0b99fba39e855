/*
 * ArrayAdapter over trips. getView puts the start date and time on the first line and, for ended
 * trips, the distance and addresses on the second. updateTrip replaces or adds a trip and keeps
 * the list newest first. Once setMap has supplied a TripMapAdapter, every notifyDataSetChanged
 * also redraws all trips on the map, so the list and the map show the same trips.
 */
package app.job.detail;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.KeyboardHost;

import com.talvolia.datamodel.BWTrip;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Rows of the trips screen, one a trip: when it started and, once ended, its distance and
 * addresses. It also keeps the trips drawn on the screen's map once the map has loaded.
 */
public class TripAdapter extends ArrayAdapter<BWTrip> {

    public final ListView listView;
    public final boolean singleTrip;
    public final boolean showMap;
    public final long eventId;

    /** True once the map is drawn by a TripMapAdapter. */
    public boolean mapLoaded = false;

    public TripMapAdapter mapAdapter;

    public TripAdapter(final KeyboardHost host, final ArrayList<BWTrip> trips, final ListView listView,
                       final boolean singleTrip, final boolean showMap, final long eventId) {
        // simple_list_item_2 with text1 lets the base class inflate and reuse the rows; getView
        // then overwrites both lines.
        super(host, android.R.layout.simple_list_item_2, android.R.id.text1, trips);
        this.listView = listView;
        this.singleTrip = singleTrip;
        this.showMap = showMap;
        this.eventId = eventId;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View row = super.getView(position, convertView, parent);
        final BWTrip trip = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(DateUtils.formatDateTime(getContext(),
                trip.getStartTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        final TextView detail = (TextView) row.findViewById(android.R.id.text2);
        // An end time of 0 marks a trip that is still running.
        if (trip.getEndTime() == 0) {
            detail.setText(R.string.trip_in_progress);
        } else {
            detail.setText(getContext().getString(R.string.trip_detail, trip.getDistance() / 1000,
                    trip.getStartAddress(), trip.getEndAddress()));
        }
        return row;
    }

    /**
     * Replaces the row of the trip with the same id, or adds it; newest first.
     */
    public void updateTrip(final BWTrip trip) {
        final UUID id = trip.getId();
        // Linear search by id; the break means at most one row is removed.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId().equals(id)) {
                remove(getItem(i));
                break;
            }
        }
        // By default, add, remove and sort each call notifyDataSetChanged, and with it drawMap, so
        // the map is redrawn for each step, the last time in sorted order.
        add(trip);
        sort(BWTrip.COMPARATOR_REVERSED);
    }

    /**
     * The map is ready: draw the trips on it from now on.
     */
    public void setMap(final TripMapAdapter mapAdapter) {
        this.mapAdapter = mapAdapter;
        // mapLoaded makes MapUpdateTask skip any later ready map.
        mapLoaded = true;
        drawMap();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        drawMap();
    }

    private void drawMap() {
        // Before the map is ready there is nothing to draw on.
        if (mapAdapter == null) {
            return;
        }
        // The rows are copied into a new list in their current order, so the map gets its own
        // list.
        final ArrayList<BWTrip> trips = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            trips.add(getItem(i));
        }
        mapAdapter.showTrips(trips);
    }
}
