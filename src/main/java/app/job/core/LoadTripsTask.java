/*
 * Wraps one repository.loadTrips call in a Runnable so it can be handed to a thread or executor;
 * count and callback are fixed at construction.
 */
package app.job.core;

import app.fleet.TripRepository;

/**
 * Background task loading the recent trips into the callback.
 */
public class LoadTripsTask implements Runnable {
    public final TripRepository repository;
    public final int count;
    public final TripRepository.TripsCallback callback;

    public LoadTripsTask(final TripRepository repository, final int count, final TripRepository.TripsCallback callback) {
        this.repository = repository;
        this.count = count;
        this.callback = callback;
    }

    @Override
    public void run() {
        repository.loadTrips(count, callback);
    }
}
