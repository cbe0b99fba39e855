/*
 * Runs pull-to-refresh for the trips list. It refreshes the fragment's score header when there is
 * one, then asks TLKit to query trips from the epoch up to now, passing 30. The results go to a
 * DrivesSyncListener built from the repository and a TripsSyncCallback for this listener.
 */
package app.job.detail;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.job.core.DrivesSyncListener;
import app.fleet.TripRepository;

import com.mivaren.apis.TLKit;

import java.util.Date;

public class TripsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final TripsFragment fragment;

    public final TripRepository repository;

    /**
     * The fragment's trip filter, null when all trips are shown.
     */
    public final String tripId;

    public TripsRefreshListener(final TripsFragment fragment, final TripRepository repository, final String tripId) {
        this.fragment = fragment;
        this.repository = repository;
        this.tripId = tripId;
    }

    @Override
    public void onRefresh() {
        // The header exists only in the unfiltered list with scoring enabled, so it is null in
        // every other case.
        if (fragment.scoreHeader != null) {
            fragment.scoreHeader.refresh();
        }
        // Fetch the drives up to now, then reload the list once synced.
        TLKit.ActivityManager().QueryTrips(new Date(0L), new Date(), 30,
                new DrivesSyncListener(repository, new TripsSyncCallback(this)));
    }

}
