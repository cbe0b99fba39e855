package app.job.detail;

    /**
     * A failed sync still reloads the list from the repository using the same trip filter.
     */
    public  class TripsRefreshListener$TripsSyncCallback$RefreshOnError implements Runnable {

        public final TripsRefreshListener$TripsSyncCallback syncCallback;

        public TripsRefreshListener$TripsSyncCallback$RefreshOnError(final TripsRefreshListener$TripsSyncCallback syncCallback) {
            this.syncCallback = syncCallback;
        }

        @Override
        public void run() {
            syncCallback.refreshListener.fragment.loadTrips(syncCallback.refreshListener.tripId);
       }
    }
