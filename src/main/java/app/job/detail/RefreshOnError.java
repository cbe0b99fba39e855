/*
 * Runnable that shows the trips list again after a failed sync: it calls loadTrips on the refresh
 * listener's fragment with that listener's tripId.
 */
package app.job.detail;

    /**
     * A failed sync still reloads the list from the repository using the same trip filter.
     */
    public  class RefreshOnError implements Runnable {

        public final TripsSyncCallback syncCallback;

        public RefreshOnError(final TripsSyncCallback syncCallback) {
            this.syncCallback = syncCallback;
        }

        @Override
        public void run() {
            syncCallback.refreshListener.fragment.loadTrips(syncCallback.refreshListener.tripId);
       }
    }
