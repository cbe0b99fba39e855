/*
 * Turns the repository's sync outcome into a reload posted on the trips screen's UI thread. It
 * reaches the fragment through the refresh listener's fragment field.
 */
package app.job.detail;

import app.fleet.TripRepository;

    /**
     * Both outcomes post a reload through the fragment's runOnUi. The error message is not used,
     * so a failed sync looks the same as a successful one.
     */
    public class TripsSyncCallback implements TripRepository.SyncCallback {

        public final TripsRefreshListener refreshListener;

        public TripsSyncCallback(final TripsRefreshListener refreshListener) {
            this.refreshListener = refreshListener;
        }

        @Override
        public void onError(final String errorMsg) {
            // The posted task is given this callback, and through it the refresh listener.
            refreshListener.fragment.runOnUi(new RefreshOnError(this));
        }

        @Override
        public void onSuccess() {
            refreshListener.fragment.runOnUi(new RefreshOnSuccess(this));
        }
    }
