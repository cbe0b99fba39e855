package app.job.detail;

    /**
     * Posted via runOnUi after a successful sync; reloads using the trip filter the refresh
     * listener was built with.
     */
    public class TripsRefreshListener$TripsSyncCallback$RefreshOnSuccess implements Runnable {

        public final TripsRefreshListener$TripsSyncCallback syncCallback;

        public TripsRefreshListener$TripsSyncCallback$RefreshOnSuccess(final TripsRefreshListener$TripsSyncCallback syncCallback) {
            this.syncCallback = syncCallback;
        }

        @Override
        public void run() {
            syncCallback.refreshListener.fragment.loadTrips(syncCallback.refreshListener.tripId);
        }
    }
