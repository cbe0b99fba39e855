/*
 * Receives the trips the repository reloads and posts one TripRowTask per trip to the UI thread,
 * so each trip is applied as its own task.
 */
package app.job.detail;

import app.fleet.TripRepository;

import com.talvolia.datamodel.BWTrip;

import java.util.ArrayList;

/**
 * Puts each trip reloaded after an update into the trips screen's list.
 */
public class TripsUpdateCallback implements TripRepository.TripsCallback {
    public final TripsFragment fragment;

    public TripsUpdateCallback(final TripsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTripsLoaded(final ArrayList<BWTrip> trips) {
        // An empty list posts nothing and leaves the screen as it is.
        for (BWTrip trip : trips) {
            fragment.runOnUi(new TripRowTask(fragment, trip));
        }
    }
}
