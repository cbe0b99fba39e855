/*
 * Starts the reload of one trip by its id: the repository takes the id as text, and
 * TripsUpdateCallback posts a TripRowTask for each trip the repository returns.
 */
package app.job.detail;

import java.util.UUID;

/**
 * Posted when a trip starts: loads it into the trips screen's list.
 */
public class TripUuidTask implements Runnable {
    public final TripsFragment fragment;
    public final UUID tripId;

    public TripUuidTask(final TripsFragment fragment, final UUID tripId) {
        this.fragment = fragment;
        this.tripId = tripId;
    }

    @Override
    public void run() {
        fragment.getRepository().loadTrip(tripId.toString(), new TripsUpdateCallback(fragment));
    }
}
