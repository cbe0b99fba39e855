/*
 * Single repository for trips. Queries go straight to the SDK's activity manager and answer
 * through TripsCallback, never with an error, at worst with an empty list. Live trip events arrive
 * through one TLActivityListener held for the repository's life; it copies the listener map under
 * the repository's monitor and then calls each listener outside that lock. getInstance registers
 * that listener again whenever no listeners are present.
 */
package app.fleet;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLActivityListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLActivityEvent;
import com.mivaren.apis.objects.TLTrip;
import com.talvolia.datamodel.BWTrip;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * The user's trips, read from the SDK's activity manager. Listeners (keyed by their id, guarded by
 * the repository's lock) hear of trips the SDK starts and updates.
 */
public class TripRepository {

    /**
     * Told of trip starts and updates; removed by its id.
     */
    public abstract static class TripListener {
        /**
         * Random for each listener object and fixed at creation; it is the listener's key in the
         * listeners map.
         */
        public final UUID id = UUID.randomUUID();

        public abstract void onTripStart(UUID tripId);

        public abstract void onTripUpdate(BWTrip trip);
    }

    /**
     * Receives the trips loaded; an empty list when none or on failure.
     */
    public interface TripsCallback {
        void onTripsLoaded(ArrayList<BWTrip> trips);
    }

    /**
     * Told how a sync of the trips ended.
     */
    public interface SyncCallback {
        void onError(String errorMsg);

        void onSuccess();
    }

    private static TripRepository instance;

    /**
     * Reads and writes must synchronize on the repository itself, the lock that the event handler
     * and getInstance take.
     */
    public final HashMap<UUID, TripListener> listeners = new HashMap<>();

    /**
     * Hears the SDK's trip events and tells the listeners.
     */
    private final TLActivityListener tripEvents = new TLActivityListener() {
        @Override
        public void OnEvent(TLActivityEvent activityEvent) {
            // Events for other kinds of activity are dropped.
            if (!(activityEvent.Activity() instanceof TLTrip)) {
                return;
            }
            TLTrip trip = (TLTrip) activityEvent.Activity();
            ArrayList<TripListener> current;
            synchronized (TripRepository.this) {
                // A snapshot, so listeners are called without holding the lock, and one may add or
                // remove itself during the call without disturbing the loop.
                current = new ArrayList<>(listeners.values());
            }
            for (TripListener listener : current) {
                // Only a start event passes just the trip id. Every other event type is treated as
                // an update, and the trip is wrapped anew for each listener.
                if (activityEvent.Type() == TLActivityEvent.ACTIVITY_STARTED) {
                    listener.onTripStart(trip.Id());
                } else {
                    listener.onTripUpdate(new BWTrip(trip));
                }
            }
        }

        @Override
        public void RegisterSucceeded() {
        }

        @Override
        public void RegisterFailed(int errorCode, String desc) {
        }
    };

    /**
     * The repository; while no screen listens to it, it registers anew for the SDK's trip events
     * (a restarted TLKit has forgotten the old registration).
     */
    public static synchronized TripRepository getInstance() {
        if (instance == null) {
            instance = new TripRepository();
        }
        synchronized (instance) {
            if (instance.listeners.isEmpty() && TLKit.IsInitialized()) {
                // Stopping first keeps the same listener from being registered twice while the SDK
                // still holds an earlier registration. The step is skipped while TLKit is not
                // initialized or any listener is present.
                TLKit.ActivityManager().StopListeningForTripEvents(instance.tripEvents);
                TLKit.ActivityManager().ListenForTripEvents(instance.tripEvents);
            }
        }
        return instance;
    }

    /**
     * Loads one trip by its id; a malformed or unknown id gives an empty list.
     */
    public void loadTrip(String tripId, final TripsCallback callback) {
        final UUID id;
        try {
            // Example: "abc" throws IllegalArgumentException, and the callback gets an empty list
            // at once, on the calling thread, without querying the SDK.
            id = UUID.fromString(tripId);
        } catch (IllegalArgumentException e) {
            callback.onTripsLoaded(new ArrayList<BWTrip>());
            return;
        }
        TLKit.ActivityManager().QueryTrip(id, new TLQueryListener<TLTrip>() {
            @Override
            public void Result(TLTrip trip) {
                ArrayList<BWTrip> trips = new ArrayList<>();
                // A null trip from the SDK also gives an empty list, as does a failure, so the
                // caller cannot tell a trip not found from a failed query.
                if (trip != null) {
                    trips.add(new BWTrip(trip));
                }
                callback.onTripsLoaded(trips);
            }

            @Override
            public void OnFail(int errorCode, String errorMessage) {
                callback.onTripsLoaded(new ArrayList<BWTrip>());
            }
        });
    }

    /**
     * Loads up to count trips started until now.
     */
    public void loadTrips(int count, final TripsCallback callback) {
        // The window runs from the epoch, Date(0), to the moment of the call; count is passed on
        // as the SDK's limit.
        TLKit.ActivityManager().QueryTrips(new Date(0L), new Date(), count, new TLQueryListener<ArrayList<TLTrip>>() {
            @Override
            public void Result(ArrayList<TLTrip> result) {
                callback.onTripsLoaded(toTrips(result));
            }

            @Override
            public void OnFail(int errorCode, String errorMessage) {
                callback.onTripsLoaded(new ArrayList<BWTrip>());
            }
        });
    }

    public static ArrayList<BWTrip> toTrips(ArrayList<TLTrip> result) {
        ArrayList<BWTrip> trips = new ArrayList<>();
        // A null result becomes an empty list.
        if (result != null) {
            for (TLTrip trip : result) {
                trips.add(new BWTrip(trip));
            }
        }
        return trips;
    }
}
