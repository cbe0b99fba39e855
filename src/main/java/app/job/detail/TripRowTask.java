/*
 * Runs on the UI thread to put one trip into the trips screen's adapter and then have the fragment
 * refresh its list. TripsUpdateCallback posts one of these for each loaded trip.
 */
package app.job.detail;

import com.talvolia.datamodel.BWTrip;

/**
 * Posted task that puts one new or updated trip into the trips screen's list.
 */
public class TripRowTask implements Runnable {
    public final TripsFragment fragment;
    public final BWTrip trip;

    public TripRowTask(final TripsFragment fragment, final BWTrip trip) {
        this.fragment = fragment;
        this.trip = trip;
    }

    @Override
    public void run() {
        // With no adapter there is no list to put the trip in, so the task does nothing.
        if (fragment.tripAdapter == null) {
            return;
        }
        fragment.tripAdapter.updateTrip(trip);
        fragment.updateTrips(null);
    }
}
