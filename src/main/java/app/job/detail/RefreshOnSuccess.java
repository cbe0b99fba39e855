/*
 * Runnable that reloads the trips screen after a successful sync: it calls the refresh listener's
 * fragment's loadTrips with that listener's tripId, the same reload RefreshOnError runs on
 * failure.
 */
package app.job.detail;

    /**
     * Posted via runOnUi after a successful sync; reloads using the trip filter the refresh
     * listener was built with.
     */
    public class RefreshOnSuccess implements Runnable {

        public final TripsSyncCallback syncCallback;

        public RefreshOnSuccess(final TripsSyncCallback syncCallback) {
            this.syncCallback = syncCallback;
        }

        @Override
        public void run() {
            syncCallback.refreshListener.fragment.loadTrips(syncCallback.refreshListener.tripId);
        }
    }
