/*
 * Holds the arguments of a trip start until the user's collection is resolved, then calls
 * JourneyManager.startTrip with them. When resolution fails, it reports failure to the trip
 * callback, as a TripResultListener, with null ids.
 */
package journey.sync;

import android.content.Context;

import app.journey.store.CacheType;
import app.journey.fragment.TripResultListener;

import java.util.List;

public class TripStarter implements JourneyManager.Callback {

    public final JourneyManager manager;
    public final Context context;
    public final Integer fleetId;
    public final double distanceMeters;
    public final long durationMs;
    /**
     * Must hold JourneyAddress elements, the type startTrip reads them as.
     */
    public final List addresses;
    /**
     * Must hold TLPoint elements, the type startTrip reads them as.
     */
    public final List points;
    public final CacheType source;
    public final JourneyManager.TripCallback callback;

    public TripStarter(JourneyManager manager, Context context, Integer fleetId,
                       double distanceMeters, long durationMs, List addresses, List points,
                       CacheType source, JourneyManager.TripCallback callback) {
        this.manager = manager;
        this.context = context;
        this.fleetId = fleetId;
        this.distanceMeters = distanceMeters;
        this.durationMs = durationMs;
        this.addresses = addresses;
        this.points = points;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public void onComplete(boolean success) {
        if (success) {
            // startTrip still checks collectionId and needs at least two addresses and two points,
            // so success here can still end in a failure result.
            this.manager.startTrip(
                    this.context,
                    this.fleetId,
                    this.distanceMeters,
                    this.durationMs,
                    this.addresses,
                    this.points,
                    this.source,
                    this.callback);
        } else if (this.callback != null) {
            ((TripResultListener) this.callback).onResult(false, null, null);
        }
    }

}
