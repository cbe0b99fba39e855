/*
 * Runnable that holds a fragment and a list of loaded trips until it runs, then passes that same
 * list to TripsFragment.updateTrips.
 */
package app.job.detail;

import com.talvolia.datamodel.BWTrip;

import java.util.ArrayList;

/**
 * Posted task that shows the loaded trips on the trips screen.
 */
public class ShowTripsTask implements Runnable {
    public final TripsFragment fragment;
    public final ArrayList<BWTrip> trips;

    public ShowTripsTask(final TripsFragment fragment, final ArrayList<BWTrip> trips) {
        this.fragment = fragment;
        this.trips = trips;
    }

    @Override
    public void run() {
        fragment.updateTrips(trips);
    }
}
