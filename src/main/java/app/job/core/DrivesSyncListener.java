/*
 * Bridges the SDK's drives query back to TripRepository's SyncCallback, so success and failure
 * each map to one callback call.
 */
package app.job.core;

import app.fleet.TripRepository;

import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLTrip;

import java.util.ArrayList;

/**
 * Answer of the drives query a refresh makes: tells the sync callback how it ended.
 */
public class DrivesSyncListener implements TLQueryListener<ArrayList<TLTrip>> {
    public final TripRepository repository;
    public final TripRepository.SyncCallback callback;

    public DrivesSyncListener(final TripRepository repository, final TripRepository.SyncCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void Result(final ArrayList<TLTrip> result) {
        // The trip list itself is not forwarded; the callback learns only that the query finished.
        callback.onSuccess();
    }

    @Override
    public void OnFail(final int errorCode, final String errorMessage) {
        // Only the message is passed on; errorCode is dropped.
        callback.onError(errorMessage);
    }
}
