/*
 * Provides a shared manager, reached through getInstance, that owns the Room journey database, the
 * current user's geofence collection id and the cache key that names it. CollectionLookup and
 * CollectionMatcher find the id and write collectionId directly; startTrip and loadCollection read
 * it, so a lookup must succeed first, as TripStarter and RefreshCallback arrange. startTrip
 * uploads a trip polyline plus one circle fence per address. Fence lists returned by the service
 * go through saveFences, which turns them into journey rows and point sets written on the database
 * executor.
 */
package journey.sync;

import android.content.Context;
import android.text.format.DateUtils;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.core.SessionStore;
import app.journey.store.CacheType;
import app.journey.store.Journey;
import app.journey.store.JourneyDbRunnable;
import app.journey.store.JourneyPoint;
import app.journey.store.JourneyPointsReplaceTask;
import app.journey.store.JourneyUpsertTask;
import app.journey.store.PointType;
import app.journey.fragment.TripResultListener;

import com.talvolia.datamodel.JourneyAddress;
import com.talvolia.journeys.db.JourneyDB;
import com.google.android.gms.maps.model.LatLng;
import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.listeners.TLQueryListenerPaginated;
import com.mivaren.apis.objects.TLGeoFence;
import com.mivaren.apis.objects.TLGeoFenceGeometry;
import com.mivaren.apis.objects.TLPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class JourneyManager {

    /**
     * Receives one success flag when an asynchronous step ends; lookups, saves and refreshes
     * report through it.
     */
    public interface Callback {
        void onComplete(boolean success);
    }

    /**
     * Declares no methods; startTrip and TripStarter cast it to TripResultListener to report
     * results, so callers pass an object of that type.
     */
    public interface TripCallback {
    }

    /**
     * Set lazily by getInstance under instanceLock.
     */
    public static JourneyManager instance;
    public static final Object instanceLock = new Object();

    public static JourneyManager getInstance(Context context) {
        // The lock makes concurrent first calls build a single manager; the Context of the first
        // call is the one used.
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new JourneyManager(context);
            }
            return instance;
        }
    }

    /**
     * The process-wide JourneyDB.instance, whose executor runs every write here.
     */
    public final JourneyDB db;

    /**
     * Null until CollectionLookup or CollectionMatcher sets it; cleared by buildCacheKey on a user
     * change and by clear. startTrip refuses to run while it is null.
     */
    public String collectionId;
    /**
     * Last key returned by buildCacheKey, used to detect a user change.
     */
    public String cachedKey;

    public JourneyManager(Context context) {
        JourneyDB database;
        // Checks and builds JourneyDB.instance under JourneyDB.lock so concurrent constructors
        // build it once; the application context keeps the database from holding an Activity.
        synchronized (JourneyDB.lock) {
            if (JourneyDB.instance == null) {
                RoomDatabase.Builder<JourneyDB> builder = Room.databaseBuilder(context.getApplicationContext(), JourneyDB.class, "Journey.db");
                // With no migration path, Room recreates the database on a schema change, dropping
                // stored journeys.
                builder.fallbackToDestructiveMigration();
                JourneyDB.instance = builder.build();
            }
            database = JourneyDB.instance;
        }
        this.db = database;
    }

    // Stores the fetched geofences as journeys together with their route and step points.
    public static void saveFences(JourneyManager manager, ArrayList<TLGeoFence> fences, CacheType source) {
        // Journey rows, plus two maps from fence id to its route points and to its step points.
        final ArrayList<Journey> journeys = new ArrayList<>();
        final HashMap<String, ArrayList<JourneyPoint>> stepPoints = new HashMap<>();
        final HashMap<String, ArrayList<JourneyPoint>> routePoints = new HashMap<>();
        for (final TLGeoFence fence : fences) {
            final ArrayList<JourneyPoint> points = new ArrayList<>();
            final ArrayList<JourneyPoint> steps = new ArrayList<>();
            // A top-level start, stop or end fence yields one step point at its circle centre,
            // ordered by fence.Order(); a non-circle one yields none but is still stored as a
            // journey below. Types matching no case also get a journey with empty point lists.
            switch (fence.Type()) {
                case start:
                    if (fence.Geometry().Type() == TLGeoFenceGeometry.Type.circle) {
                        final TLGeoFenceGeometry.Point center = fence.Geometry().Circle();
                        steps.add(new JourneyPoint(
                                fence.Id(),
                                PointType.__step_start__,
                                fence.Order(),
                                center.Lat(),
                                center.Lng(),
                                fence.Address()));
                    }
                    break;
                case stop:
                    if (fence.Geometry().Type() == TLGeoFenceGeometry.Type.circle) {
                        final TLGeoFenceGeometry.Point center = fence.Geometry().Circle();
                        steps.add(new JourneyPoint(
                                fence.Id(),
                                PointType.__step_stop__,
                                fence.Order(),
                                center.Lat(),
                                center.Lng(),
                                fence.Address()));
                    }
                    break;
                case end:
                    if (fence.Geometry().Type() == TLGeoFenceGeometry.Type.circle) {
                        final TLGeoFenceGeometry.Point center = fence.Geometry().Circle();
                        steps.add(new JourneyPoint(
                                fence.Id(),
                                PointType.__step_end__,
                                fence.Order(),
                                center.Lat(),
                                center.Lng(),
                                fence.Address()));
                    }
                    break;
                case trip:
                    // Route points are numbered from 0 in geometry order, independent of step
                    // orders.
                    int order = 0;
                    List<TLGeoFenceGeometry.Point> lines;
                    switch (fence.Geometry().Type()) {
                        // This continue applies to the outer loop, so a trip fence with circle or
                        // unhandled geometry is skipped whole: no journey row and no map entries.
                        case circle:
                            continue;
                        case polygon:
                            lines = fence.Geometry().Polygon();
                            break;
                        case polyline:
                            lines = fence.Geometry().Polyline().Coordinates();
                            break;
                        default:
                            continue;
                    }
                    // For a polyline of three coordinates this gives route points with orders 0, 1
                    // and 2, all under the trip's id and with no address.
                    for (final TLGeoFenceGeometry.Point point : lines) {
                        points.add(new JourneyPoint(
                                fence.Id(),
                                PointType.__route__,
                                order++,
                                point.Lat(),
                                point.Lng(),
                                null));
                    }
                    // Circle children of type start, stop or end become step points filed under
                    // the parent trip's id, keeping each child's own order and address; other
                    // children are ignored.
                    for (final TLGeoFence child : fence.Children()) {
                        if (child.Geometry().Type() == TLGeoFenceGeometry.Type.circle) {
                            final TLGeoFenceGeometry.Point center = child.Geometry().Circle();
                            switch (child.Type()) {
                                case start:
                                    steps.add(new JourneyPoint(
                                            fence.Id(),
                                            PointType.__step_start__,
                                            child.Order(),
                                            center.Lat(),
                                            center.Lng(),
                                            child.Address()));
                                    break;
                                case stop:
                                    steps.add(new JourneyPoint(
                                            fence.Id(),
                                            PointType.__step_stop__,
                                            child.Order(),
                                            center.Lat(),
                                            center.Lng(),
                                            child.Address()));
                                    break;
                                case end:
                                    steps.add(new JourneyPoint(
                                            fence.Id(),
                                            PointType.__step_end__,
                                            child.Order(),
                                            center.Lat(),
                                            center.Lng(),
                                            child.Address()));
                                    break;
                            }
                        }
                    }
                    break;
            }
            journeys.add(new Journey(
                    fence.Id(),
                    fence.Name(),
                    fence.DistanceMeters(),
                    fence.DurMS(),
                    fence.CreatedAt(),
                    source));
            // Both maps get an entry for every stored fence, even when its list is empty.
            stepPoints.put(fence.Id(), steps);
            routePoints.put(fence.Id(), points);
        }
        // Three tasks go to the database executor in this order: journey rows, then route point
        // sets (flag false), then step point sets (flag true). An empty fence list still submits
        // all three with empty data.
        manager.db.executor.execute(new JourneyUpsertTask(manager.db, journeys));
        manager.db.executor.execute(new JourneyPointsReplaceTask(manager.db, routePoints, false));
        manager.db.executor.execute(new JourneyPointsReplaceTask(manager.db, stepPoints, true));
    }

    public final void startTrip(Context context, Integer fleetId, double distanceMeters, long durationMs,
                          List<JourneyAddress> addresses, List<TLPoint> points,
                          CacheType source, TripCallback callback) {
        // Requires a known collection, at least two addresses and at least two route points;
        // otherwise failure is reported with null ids and nothing is uploaded.
        if (this.collectionId == null || (addresses.size() < 2 || points.size() < 2)) {
            if (callback != null) {
                ((TripResultListener) callback).onResult(false, null, null);
            }
            return;
        }
        // Holds the trip fence first, followed by one fence per address.
        final ArrayList<TLGeoFence> fences = new ArrayList<>();
        final long now = System.currentTimeMillis();
        // The fence name is "Journey-" followed by a numeric date, time and year of now in the
        // default zone.
        final String name = "Journey-" + DateUtils.formatDateTime(
                context,
                now,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
        // Each recorded TLPoint becomes one polyline vertex of the trip fence.
        final ArrayList<TLGeoFenceGeometry.Point> polyline = new ArrayList<>();
        for (final TLPoint point : points) {
            polyline.add(new TLGeoFenceGeometry.Point(point.Latitude(), point.Longitude()));
        }
        final TLGeoFenceGeometry geometry = new TLGeoFenceGeometry(new TLGeoFenceGeometry.Polyline(polyline, 0));
        // Links each address fence to the trip as parent and is returned to the callback as a
        // string.
        final UUID tripId = UUID.randomUUID();
        // The trip fence has order 0, no parent and no address, and carries the route's distance
        // and duration.
        fences.add(new TLGeoFence(
                tripId,
                name,
                TLGeoFence.Type.trip,
                0,
                this.collectionId,
                null,
                null,
                distanceMeters,
                durationMs,
                geometry));
        // Position decides the type: with three addresses the fences are start, stop and end with
        // orders 1, 2 and 3; with two, start and end.
        for (int i = 0, j = addresses.size(); i < j; i++) {
            final JourneyAddress address = addresses.get(i);
            TLGeoFence.Type type = TLGeoFence.Type.stop;
            if (i == 0) {
                type = TLGeoFence.Type.start;
            } else if (i == (j - 1)) {
                type = TLGeoFence.Type.end;
            }
            final LatLng location = address.getCoordinates();
            // Each address becomes a circle of radius 50 around its coordinates.
            final TLGeoFenceGeometry fenceGeometry = new TLGeoFenceGeometry(
                    new TLGeoFenceGeometry.Circle(new TLGeoFenceGeometry.Point(
                            location.latitude,
                            location.longitude),
                            50));
            // The address text falls back to the full text, and the fence name falls back to that
            // text when no primary text exists.
            final String fullText = address.getAddress() != null
                    ? address.getAddress()
                    : address.getFullText();
            final String primaryText = address.getPrimaryText() != null
                    ? address.getPrimaryText().toString()
                    : fullText;
            fences.add(new TLGeoFence(
                    UUID.randomUUID(),
                    primaryText,
                    type,
                    i + 1,
                    this.collectionId,
                    tripId,
                    fullText,
                    0,
                    0,
                    fenceGeometry));
        }
        // On success, the fences the service returns, not the locally built list, are stored with
        // the caller's source before the callback gets the collection and trip ids.
        TLKit.TLFleetManager().SetGeoFences(fleetId, fences, new TLQueryListener() {

            @Override
            public void Result(Object object) {
                final ArrayList<TLGeoFence> saved = (ArrayList<TLGeoFence>) object;
                JourneyManager.saveFences(
                        JourneyManager.this,
                        saved,
                        source);
                if (callback != null) {
                    ((TripResultListener) callback).onResult(true, collectionId, tripId.toString());
                }
            }

            // An upload failure reports false with null ids, and nothing is stored locally.
            @Override
            public void OnFail(int code, String message) {
                if (callback != null) {
                    ((TripResultListener) callback).onResult(false, null, null);
                }
            }

        });
    }

    // Builds the per-user collection name and forgets the collection id when the user changes.
    public final String buildCacheKey(Context context) {
        // For example, a user key of 42 gives the key Journeys42, which is also the collection's
        // name on the service.
        final String key = "Journeys" + SessionStore.getInstance(context).getUserKey();
        // A new key, including the first call after clear, clears collectionId so the collection
        // is looked up again for this user.
        if (!key.equals(this.cachedKey)) {
            this.collectionId = null;
            this.cachedKey = key;
        }
        return this.cachedKey;
    }

    public final void loadCollection(final Callback callback) {
        // Queries trip fences of the current collection only, asking for the first page with up to
        // 50 results, and stores them as the main cache.
        final ArrayList<String> collectionIds = new ArrayList<>();
        collectionIds.add(this.collectionId);
        final ArrayList<TLGeoFence.Type> types = new ArrayList<>();
        types.add(TLGeoFence.Type.trip);
        TLKit.TLFleetManager().QueryGeoFences(collectionIds, types, new ArrayList<>(), 1, 50, new TLQueryListenerPaginated() {

            @Override
            public void Result(int page, int pageCount, int count, Object object) {
                final ArrayList<TLGeoFence> fences = (ArrayList<TLGeoFence>) object;
                JourneyManager.saveFences(
                        JourneyManager.this,
                        fences,
                        CacheType.__main_cache__);
                // Success is reported once the writes are handed to the executor.
                if (callback != null) {
                    callback.onComplete(true);
                }
            }

            @Override
            public void OnFail(int code, String message) {
                if (callback != null) {
                    callback.onComplete(false);
                }
            }

        });
    }

    public void clear() {
        // Hands a JourneyDbRunnable to the executor and resets both fields, so the next
        // buildCacheKey call starts a fresh lookup.
        this.db.executor.execute(new JourneyDbRunnable(this.db));
        this.collectionId = null;
        this.cachedKey = null;
    }

}
