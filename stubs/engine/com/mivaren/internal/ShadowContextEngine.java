/*
 * A successful CreateNtvEng is the only place that sets acc and puts the instance into the static
 * engines map under a new handle, so the other instance methods need it to have run first. The map
 * lets the static entry points reach live engines: onToken by handle, telematics by user, and
 * onLocation on every engine. Every query reads the user's Account under its lock and turns the
 * JSON it holds into SDK objects through list() and make(). A missing id always goes through
 * notFound() and fail(), which pick the failure callback from the listener's type. Trip paths and
 * distances are built from PalStore's location samples with the great-circle distance(), and
 * DestroyNtvEng stops PalDriver, removes the handle and drops all listeners.
 */
package com.mivaren.internal;

import static com.mivaren.internal.EngineStore.array;
import static com.mivaren.internal.EngineStore.copy;
import static com.mivaren.internal.EngineStore.items;
import static com.mivaren.internal.EngineStore.list;
import static com.mivaren.internal.EngineStore.make;
import static com.mivaren.internal.EngineStore.obj;
import static com.mivaren.internal.EngineStore.parse;
import static com.mivaren.internal.EngineStore.put;
import static com.mivaren.internal.EngineStore.refId;
import static com.mivaren.internal.EngineStore.setItems;

import android.util.Log;

import androidx.core.util.Pair;

import com.mivaren.apis.listeners.TLActivityListener;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLLocationListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.listeners.TLQueryListenerPaginated;
import com.mivaren.apis.listeners.TLTelematicsAlarmListener;
import com.mivaren.apis.listeners.TLTelematicsEventListener;
import com.mivaren.apis.objects.TLActivityEvent;
import com.mivaren.apis.objects.TLAttachment;
import com.mivaren.apis.objects.TLChatContact;
import com.mivaren.apis.objects.TLChatToken;
import com.mivaren.apis.objects.TLClientConfig;
import com.mivaren.apis.objects.TLComment;
import com.mivaren.apis.objects.TLDrivingScore;
import com.mivaren.apis.objects.TLDrivingScoreReport;
import com.mivaren.apis.objects.TLFeeaEvent;
import com.mivaren.apis.objects.TLFuelTransaction;
import com.mivaren.apis.objects.TLGeoFence;
import com.mivaren.apis.objects.TLGeoFenceCollection;
import com.mivaren.apis.objects.TLGroup;
import com.mivaren.apis.objects.TLId;
import com.mivaren.apis.objects.TLIdentityField;
import com.mivaren.apis.objects.TLIdentityFieldConfig;
import com.mivaren.apis.objects.TLIdentityHuman;
import com.mivaren.apis.objects.TLIdentityPersonal;
import com.mivaren.apis.objects.TLIdentityVehicle;
import com.mivaren.apis.objects.TLIvmsScoreGroup;
import com.mivaren.apis.objects.TLIvmsScorePersonal;
import com.mivaren.apis.objects.TLJob;
import com.mivaren.apis.objects.TLJobLink;
import com.mivaren.apis.objects.TLJobLog;
import com.mivaren.apis.objects.TLJobTemplate;
import com.mivaren.apis.objects.TLKitUpdateStatus;
import com.mivaren.apis.objects.TLLocation;
import com.mivaren.apis.objects.TLMonitoringMode;
import com.mivaren.apis.objects.TLOrgField;
import com.mivaren.apis.objects.TLOrganization;
import com.mivaren.apis.objects.TLRegion;
import com.mivaren.apis.objects.TLRoute;
import com.mivaren.apis.objects.TLSchedule;
import com.mivaren.apis.objects.TLScheduleOverride;
import com.mivaren.apis.objects.TLTelematicsAlarmRule;
import com.mivaren.apis.objects.TLTelematicsEvent;
import com.mivaren.apis.objects.TLTimeZone;
import com.mivaren.apis.objects.TLTrip;
import com.mivaren.apis.objects.TLTripStateAggregate;
import com.mivaren.apis.objects.TLVehicle;
import com.mivaren.apis.objects.TLVehicleClass;
import com.mivaren.apis.objects.TLVehicleMake;
import com.mivaren.apis.util.auth.TLAuthenticationManager;
import com.mivaren.internal.auth.NativeAuthClient;
import com.mivaren.internal.listeners.EngineEventListener;
import com.mivaren.internal.listeners.LogListener;
import com.mivaren.internal.listeners.LogoutListener;
import com.mivaren.internal.objects.EngineEvent;
import com.mivaren.internal.objects.TLData;
import com.mivaren.internal.pal.Pal;
import com.mivaren.internal.pal.PalDriver;
import com.mivaren.internal.pal.PalStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native library "engine" (not in the repository and not to be had): a Robolectric
 * shadow of ContextEngine's native methods. The engine is the trip engine and the fleet cloud client
 * in one, so it is not rebuilt; this stand-in lets the project's code run. Creation needs a
 * signed-in user; the engine then asks the auth manager for a token and, in a monitored mode,
 * registers with the phone through Pal (PalDriver). It keeps in memory (EngineStore) what the app
 * sends, and what the fleet cloud's administrators set up as FleetCloud gives it, and answers every
 * query from that, page by page as asked (pages count from 1); a query on an id it does not hold
 * answers OnFail with 404. It invents no data. Listeners are called at once;
 * the SDK's wrappers post them to the caller's thread.
 */
@Implements(ContextEngine.class)
public class ShadowContextEngine {

    static final int BAD_REQUEST = 400;
    static final int NO_USER = 401;
    static final int NOT_FOUND = 404;

    private static final long WEEK_MS = 7 * 24 * 60 * 60 * 1000L;

    private static final List<LogListener> diagListeners = new CopyOnWriteArrayList<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, ShadowContextEngine> engines = new ConcurrentHashMap<>();

    private long handle;
    private Pal pal;
    private int monitoringMode;
    private volatile boolean alive;
    private volatile Boolean monitorTrips;
    private EngineStore.Account acc;

    private final List<TLActivityListener> activityListeners = new CopyOnWriteArrayList<>();
    private final List<TLTelematicsEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<TLTelematicsAlarmListener> alarmListeners = new CopyOnWriteArrayList<>();
    private final List<TLLocationListener> locationListeners = new CopyOnWriteArrayList<>();
    private final List<EngineEventListener> engineListeners = new CopyOnWriteArrayList<>();

    /** Replaces the static block that loads the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void NtvLog(char level, String area, String message) {
        switch (level) {
            case 'E': Log.e(area, message); break;
            case 'W': Log.w(area, message); break;
            case 'I': Log.i(area, message); break;
            case 'V': Log.v(area, message); break;
            default: Log.d(area, message);
        }
        for (LogListener lis : diagListeners) {
            lis.OnMsg(level + "/" + area + ": " + message);
        }
    }

    @Implementation
    protected static void RegisterDiagListener(LogListener lis) {
        diagListeners.add(lis);
    }

    @Implementation
    protected static void UnregisterDiagListener(LogListener lis) {
        diagListeners.remove(lis);
    }

    /** NativeAuthClient hands over the token the auth manager retrieved for engine hndl. */
    public static void onToken(long hndl, int identityId, String user, String token) {
        ShadowContextEngine engine = engines.get(hndl);
        if (engine != null && engine.alive) {
            engine.acc.token = token;
            engine.acc.identityId(identityId);
        }
    }

    /**
     * A location fix reached the engine (from the platform layer's listener): the live location
     * listeners receive it.
     */
    public static void onLocation(long time, double lat, double lng, double alt, double bearing,
                                  double speed, double accuracy) {
        if (time == 0) {
            return; // the sample that says no location is to be had
        }
        TLLocation location = new TLLocation(lat, lng, alt, bearing, speed, accuracy,
                activityType(), time, TLTimeZone.ParseTz("", time), "");
        for (ShadowContextEngine engine : engines.values()) {
            for (TLLocationListener lis : engine.locationListeners) {
                lis.OnLocationUpdated(location);
            }
        }
    }

    // Lifecycle

    @Implementation
    protected void CreateNtvEng(ClassLoader cl, Pal pal, TLData data, TLAuthenticationManager authManager,
                                int monitoringMode, TLCompletionListener cb) {
        String user = authManager.User();
        if (user == null || user.isEmpty()) {
            cb.OnFail(NO_USER, "No signed-in user");
            return;
        }
        this.pal = pal;
        this.monitoringMode = monitoringMode;
        this.acc = EngineStore.account(user);
        this.handle = nextHandle.getAndIncrement();
        this.alive = true;
        engines.put(handle, this);
        authManager.RetrieveToken(new NativeAuthClient(handle));
        if (monitored()) {
            PalDriver.start(pal);
        }
        cb.OnSuccess();
    }

    @Implementation
    protected void DestroyNtvEng() {
        if (!alive) {
            return;
        }
        alive = false;
        if (monitored()) {
            PalDriver.stop(pal);
        }
        engines.remove(handle);
        activityListeners.clear();
        eventListeners.clear();
        alarmListeners.clear();
        locationListeners.clear();
        engineListeners.clear();
    }

    private boolean monitored() {
        return monitoringMode != TLMonitoringMode.UNMONITORED.ordinal();
    }

    @Implementation
    protected boolean LockActivation() {
        return alive;
    }

    @Implementation
    protected void UnlockActivation() {
    }

    @Implementation
    protected void LoggedIn() {
    }

    @Implementation
    protected void LoggedOut(LogoutListener lis) {
        acc.token = null;
        lis.onLoggedOut();
    }

    @Implementation
    protected void DeleteAccount(TLCompletionListener listener) {
        EngineStore.delete(acc.user);
        listener.OnSuccess();
    }

    @Implementation
    protected void SimulateCrash() {
        throw new IllegalStateException("Simulated engine crash");
    }

    // Engine events and utilities

    @Implementation
    protected void RegisterEngineEvent(EngineEventListener lis) {
        engineListeners.add(lis);
        // Everything is kept here, so the engine is in step with its store from the start.
        lis.OnEvent(EngineEvent.Type.EngineSynchronized.ordinal());
    }

    @Implementation
    protected void UnregisterEngineEvent(EngineEventListener lis) {
        engineListeners.remove(lis);
    }

    @Implementation
    protected boolean IsSynchronized() {
        return alive;
    }

    @Implementation
    protected void MonitorTrips(boolean doIt) {
        monitorTrips = doIt;
    }

    @Implementation
    protected boolean IsMonitoringTrips() {
        Boolean set = monitorTrips;
        return set != null ? set : monitoringMode == TLMonitoringMode.AUTOMATIC.ordinal();
    }

    @Implementation
    protected void PutPushToken(String token, TLCompletionListener listener) {
        acc.pushToken = token;
        listener.OnSuccess();
    }

    @Implementation
    protected void QueryClientConfigs(TLQueryListener<ArrayList<TLClientConfig>> listener) {
        listener.Result(list(TLClientConfig.class, FleetCloud.given(acc, "clientConfig")));
    }

    @Implementation
    protected void CheckSdkUpdateStatus(TLQueryListener<ArrayList<TLKitUpdateStatus>> listener) {
        listener.Result(list(TLKitUpdateStatus.class, FleetCloud.given(acc, "sdkUpdateStatus")));
    }

    @Implementation
    protected void GetRegionList(TLQueryListener<ArrayList<TLRegion>> listener) {
        listener.Result(new ArrayList<>());
    }

    // Activity settings (device settings)

    @Implementation
    protected int CurrentActivityType() {
        return activityType();
    }

    /** The TLActivityType ordinal of the latest motion the platform layer reported. */
    private static int activityType() {
        if (PalStore.motions.isEmpty()) {
            return 0;
        }
        switch (PalStore.motions.get(PalStore.motions.size() - 1).motionType) {
            case 1: case 2: case 3: return 3;   // stationary, tilting, standing
            case 4: case 5: return 2;           // walking, running
            case 7: return 1;                   // automotive
            default: return 0;
        }
    }

    @Implementation
    protected int GetActivityRate() {
        return EngineStore.activityRate;
    }

    @Implementation
    protected void SetActivityRate(int rate) {
        EngineStore.activityRate = rate;
    }

    @Implementation
    protected String GetActivityLabel() {
        return EngineStore.activityLabel;
    }

    @Implementation
    protected void SetActivityLabel(String label) {
        EngineStore.activityLabel = label;
    }

    @Implementation
    protected int InitialTripUploadDelay() {
        return EngineStore.initialTripUploadDelay;
    }

    @Implementation
    protected void InitialTripUploadDelay(int delay) {
        EngineStore.initialTripUploadDelay = delay;
    }

    @Implementation
    protected int TripUpdateUploadDelay() {
        return EngineStore.tripUpdateUploadDelay;
    }

    @Implementation
    protected void TripUpdateUploadDelay(int delay) {
        EngineStore.tripUpdateUploadDelay = delay;
    }

    @Implementation
    protected int WifiUploadDelay() {
        return EngineStore.wifiUploadDelay;
    }

    @Implementation
    protected void WifiUploadDelay(int delay) {
        EngineStore.wifiUploadDelay = delay;
    }

    // Live listeners

    @Implementation
    protected boolean RegisterActivityListener(int activityTypes, TLActivityListener lis) {
        activityListeners.add(lis);
        lis.RegisterSucceeded();
        return true;
    }

    @Implementation
    protected boolean UnregisterActivityListener(TLActivityListener lis) {
        return activityListeners.remove(lis);
    }

    @Implementation
    protected boolean RegisterTelematicsEventListener(TLTelematicsEventListener lis) {
        eventListeners.add(lis);
        lis.RegisterSucceeded();
        return true;
    }

    @Implementation
    protected boolean UnregisterTelematicsEventListener(TLTelematicsEventListener lis) {
        return eventListeners.remove(lis);
    }

    @Implementation
    protected boolean RegisterTelematicsAlarmListener(TLTelematicsAlarmListener lis) {
        alarmListeners.add(lis);
        lis.RegisterSucceeded();
        return true;
    }

    @Implementation
    protected boolean UnregisterTelematicsAlarmListener(TLTelematicsAlarmListener lis) {
        return alarmListeners.remove(lis);
    }

    @Implementation
    protected boolean RegisterLomaListener(TLLocationListener lis) {
        locationListeners.add(lis);
        lis.RegisterSucceeded();
        return true;
    }

    @Implementation
    protected boolean UnregisterLomaListener(TLLocationListener lis) {
        return locationListeners.remove(lis);
    }

    // Locations

    @Implementation
    protected void QueryLocations(long startTime, long endTime, int limit, TLQueryListener<ArrayList<TLLocation>> listener) {
        ArrayList<TLLocation> result = new ArrayList<>();
        for (PalStore.LocationSample s : samples(startTime, endTime)) {
            if (result.size() >= limit) {
                break;
            }
            result.add(new TLLocation(s.latitude, s.longitude, s.altitude, s.bearing, s.speed, s.accuracy,
                    0, s.time, TLTimeZone.ParseTz("", s.time), ""));
        }
        listener.Result(result);
    }

    /** The location fixes received between two times, oldest first. */
    private static List<PalStore.LocationSample> samples(long from, long to) {
        List<PalStore.LocationSample> list = new ArrayList<>();
        for (PalStore.LocationSample s : PalStore.locations) {
            boolean fix = s.time != 0 || s.latitude != 0 || s.longitude != 0;
            if (fix && s.time >= from && s.time <= to) {
                list.add(s);
            }
        }
        list.sort(Comparator.comparingLong(s -> s.time));
        return list;
    }

    // Trips

    @Implementation
    protected String StartManualTrip() {
        String id = UUID.randomUUID().toString();
        JSONObject trip = obj("id", id, "startTime", System.currentTimeMillis(), "endTime", 0,
                "state", "InProgress", "analysisState", "Pending", "mapPoints", new JSONArray());
        synchronized (acc) {
            acc.trips.put(id, trip);
            acc.activeManualTrips.add(id);
        }
        tripEvent(TLActivityEvent.ACTIVITY_STARTED, trip);
        return id;
    }

    @Implementation
    protected String StartSingleManualTrip() {
        synchronized (acc) {
            if (!acc.activeManualTrips.isEmpty()) {
                return acc.activeManualTrips.iterator().next();
            }
        }
        return StartManualTrip();
    }

    @Implementation
    protected void StopManualTrip(String uuid) {
        JSONObject trip;
        synchronized (acc) {
            if (!acc.activeManualTrips.remove(uuid)) {
                return;
            }
            trip = acc.trips.get(uuid);
            long end = System.currentTimeMillis();
            put(trip, "endTime", end);
            put(trip, "state", "Complete");
            put(trip, "analysisState", "Succeeded");
            route(trip, trip.optLong("startTime"), end);
        }
        tripEvent(TLActivityEvent.ACTIVITY_STOPPED, trip);
    }

    @Implementation
    protected void StopAllManualTrips() {
        List<String> active;
        synchronized (acc) {
            active = new ArrayList<>(acc.activeManualTrips);
        }
        for (String id : active) {
            StopManualTrip(id);
        }
    }

    @Implementation
    protected ArrayList<TLTrip> QueryActiveManualTrips() {
        List<JSONObject> trips = new ArrayList<>();
        synchronized (acc) {
            for (String id : acc.activeManualTrips) {
                JSONObject trip = acc.trips.get(id);
                route(trip, trip.optLong("startTime"), System.currentTimeMillis());
                trips.add(trip);
            }
        }
        return list(TLTrip.class, trips);
    }

    /** The path and distance of a trip: the location fixes received while it ran. */
    private static void route(JSONObject trip, long from, long to) {
        JSONArray points = new JSONArray();
        double meters = 0;
        PalStore.LocationSample last = null;
        for (PalStore.LocationSample s : samples(from, to)) {
            points.put(new JSONArray(List.of(s.latitude, s.longitude)));
            if (last != null) {
                meters += distance(last.latitude, last.longitude, s.latitude, s.longitude);
            }
            last = s;
        }
        put(trip, "mapPoints", points);
        put(trip, "distanceMeters", meters);
    }

    private void tripEvent(int type, JSONObject trip) {
        TLActivityEvent event = new TLActivityEvent(type, make(TLTrip.class, trip));
        for (TLActivityListener lis : activityListeners) {
            lis.OnEvent(event);
        }
    }

    @Implementation
    protected void PutTrip(String tripId, TLCompletionListener listener) {
        JSONObject trip = parse(tripId);
        if (trip == null || trip.optString("id", "").isEmpty()) {
            listener.OnFail(BAD_REQUEST, "Not a trip");
            return;
        }
        synchronized (acc) {
            acc.trips.put(trip.optString("id"), trip);
        }
        listener.OnSuccess();
    }

    @Implementation
    protected void QueryTrips(long startTime, long endTime, int limit, TLQueryListener<ArrayList<TLTrip>> listener) {
        List<JSONObject> trips = new ArrayList<>();
        synchronized (acc) {
            for (JSONObject trip : acc.trips.values()) {
                long start = trip.optLong("startTime");
                if (start >= startTime && start <= endTime) {
                    trips.add(trip);
                }
            }
        }
        trips.sort(Comparator.comparingLong(t -> t.optLong("startTime")));
        // The most recent trips, up to limit.
        listener.Result(list(TLTrip.class, trips.subList(Math.max(trips.size() - Math.max(limit, 0), 0), trips.size())));
    }

    @Implementation
    protected void QueryTrip(String tripId, TLQueryListener<ArrayList<TLTrip>> listener) {
        JSONObject trip = trip(tripId, listener);
        if (trip != null) {
            listener.Result(list(TLTrip.class, List.of(trip)));
        }
    }

    /** The trip held under tripId; otherwise the listener fails and the answer is null. */
    private JSONObject trip(String tripId, Object listener) {
        synchronized (acc) {
            JSONObject trip = acc.trips.get(tripId);
            if (trip == null) {
                notFound(listener, "trip " + tripId);
            }
            return trip;
        }
    }

    @Implementation
    protected void TagTrip(String tripId, String tag, TLCompletionListener listener) {
        JSONObject trip = trip(tripId, listener);
        if (trip != null) {
            put(trip, "tripCategoryId", tag);
            listener.OnSuccess();
        }
    }

    @Implementation
    protected void GetTripScore(String tripId, TLQueryListener<ArrayList<TLDrivingScore>> cb) {
        JSONObject trip = trip(tripId, cb);
        if (trip != null) {
            JSONObject score = trip.optJSONObject("score");
            cb.Result(list(TLDrivingScore.class, score == null ? List.of() : List.of(score)));
        }
    }

    @Implementation
    protected void GetTripTelematicsEvents(String tripId, TLQueryListener<ArrayList<TLTelematicsEvent>> listener) {
        // Telematics events come from the cloud's analysis of sensor data, given through FleetCloud.
        if (trip(tripId, listener) != null) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject e : FleetCloud.given(acc, "telematicsEvent")) {
                if (tripId.equals(e.optString("tripId"))) {
                    found.add(e);
                }
            }
            listener.Result(list(TLTelematicsEvent.class, found));
        }
    }

    @Implementation
    protected void GetTelematicsEvent(long id, TLQueryListener<ArrayList<TLTelematicsEvent>> listener) {
        given("telematicsEvent", id, TLTelematicsEvent.class, listener);
    }

    /** A live telematics event, or alarm with its rule, reaches the listeners registered with the user's engines. */
    static void telematics(String user, JSONObject event, JSONObject alarmRule) {
        for (ShadowContextEngine engine : engines.values()) {
            if (!engine.acc.user.equals(user)) {
                continue;
            }
            if (alarmRule == null) {
                for (TLTelematicsEventListener lis : engine.eventListeners) {
                    lis.OnEvent(make(TLTelematicsEvent.class, event));
                }
            } else {
                for (TLTelematicsAlarmListener lis : engine.alarmListeners) {
                    lis.OnEvent(make(TLTelematicsEvent.class, event), make(TLTelematicsAlarmRule.class, alarmRule));
                }
            }
        }
    }

    @Implementation
    protected void GetTripWeeklyDistance(TLQueryListener<Double> listener) {
        listener.Result(tripDistance(System.currentTimeMillis() - WEEK_MS));
    }

    @Implementation
    protected void GetTripTotalDistance(TLQueryListener<Double> listener) {
        listener.Result(tripDistance(Long.MIN_VALUE));
    }

    private double tripDistance(long since) {
        double meters = 0;
        synchronized (acc) {
            for (JSONObject trip : acc.trips.values()) {
                if (trip.optLong("startTime") >= since) {
                    meters += trip.optDouble("distanceMeters", 0);
                }
            }
        }
        return meters;
    }

    @Implementation
    protected void GetTripStateAggregate(long since, long until, TLQueryListener<ArrayList<TLTripStateAggregate>> listener) {
        Map<String, Double> byRegion = new LinkedHashMap<>();
        synchronized (acc) {
            for (JSONObject trip : acc.trips.values()) {
                long start = trip.optLong("startTime");
                if (start >= since && start <= until) {
                    String region = trip.optString("regionId", "");
                    byRegion.merge(region, trip.optDouble("distanceMeters", 0), Double::sum);
                }
            }
        }
        ArrayList<TLTripStateAggregate> result = new ArrayList<>();
        for (Map.Entry<String, Double> e : byRegion.entrySet()) {
            result.add(new TLTripStateAggregate(e.getKey(), e.getKey(), e.getValue()));
        }
        listener.Result(result);
    }

    @Implementation
    protected void PutTripVehiclePersonal(String tripId, String identityVehRefId, TLCompletionListener listener) {
        JSONObject trip = trip(tripId, listener);
        if (trip == null) {
            return;
        }
        JSONObject vehicle = acc.vehicles.get(identityVehRefId);
        if (vehicle == null) {
            notFound(listener, "vehicle " + identityVehRefId);
            return;
        }
        put(trip, "vehiclePersonal", obj("id", identityVehRefId,
                "vehicleClassId", vehicle.optString("vehicleClassId", "")));
        listener.OnSuccess();
    }

    @Implementation
    protected void DelTripVehiclePersonal(String tripId, String identityVehRefId, TLCompletionListener listener) {
        JSONObject trip = trip(tripId, listener);
        if (trip == null) {
            return;
        }
        if (!identityVehRefId.equals(refId(trip, "vehiclePersonal"))) {
            notFound(listener, "vehicle " + identityVehRefId + " of trip " + tripId);
            return;
        }
        trip.remove("vehiclePersonal");
        listener.OnSuccess();
    }

    // Jobs

    @Implementation
    protected void CreateJob(int templateId, long dueTime, long startTimeEstimate, String timeZone,
                             TLQueryListener<Integer> cb) {
        int id = acc.nextId();
        long now = System.currentTimeMillis();
        JSONObject job = obj("id", id, "jobTemplateId", templateId, "jobTypeId", "job",
                "jobProgressId", TLJob.ProgressId(TLJob.Progress.backlog),
                "jobStateId", TLJob.StateId(TLJob.State.active),
                "createdAt", now, "updatedAt", now, "creatorIdentity", me());
        if (dueTime != 0) {
            put(job, "dueDate", dueTime);
            put(job, "dueDateTimeZone", timeZone);
        }
        if (startTimeEstimate != 0) {
            put(job, "startTimeEstimate", startTimeEstimate);
            put(job, "startTimeZoneEstimate", timeZone);
            put(job, "hasTimeEstimate", true);
        }
        synchronized (acc) {
            acc.jobs.put(id, job);
            log(job, "Created", null, null);
        }
        cb.Result(id);
    }

    /** The user's own identity as a job or comment refers to it. */
    private JSONObject me() {
        return obj("id", acc.me.optInt("id"), "__typename", "IdentityHuman");
    }

    /** The job held under jobId; otherwise the listener fails and the answer is null. */
    private JSONObject job(long jobId, Object listener) {
        synchronized (acc) {
            JSONObject job = acc.jobs.get((int) jobId);
            if (job == null) {
                notFound(listener, "job " + jobId);
            }
            return job;
        }
    }

    /** Records a change of a job in its log. */
    private void log(JSONObject job, String type, JSONObject before, JSONObject after) {
        synchronized (acc) {
            acc.jobLogs.add(obj("id", acc.nextId(), "jobLogTypeId", type, "time", System.currentTimeMillis(),
                    "job", obj("id", job.optInt("id"), "title", job.opt("title")),
                    "signedInIdentity", me(), "valueBefore", before, "valueAfter", after));
        }
    }

    /** Sets one field of a job, logging the change under logType; a null value clears it. */
    private void updateJob(int jobId, String logType, TLCompletionListener listener, Object... keysAndValues) {
        JSONObject job = job(jobId, listener);
        if (job == null) {
            return;
        }
        synchronized (acc) {
            JSONObject before = new JSONObject();
            JSONObject after = new JSONObject();
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                String key = (String) keysAndValues[i];
                put(before, key, job.opt(key));
                put(after, key, keysAndValues[i + 1]);
                put(job, key, keysAndValues[i + 1]);
            }
            put(job, "updatedAt", System.currentTimeMillis());
            log(job, logType, before, after);
        }
        listener.OnSuccess();
    }

    @Implementation
    protected void UpdateJobDueDate(int jobId, long dueTime, String timeZoneName, TLCompletionListener cb) {
        updateJob(jobId, "DueDateSet", cb, "dueDate", dueTime, "dueDateTimeZone", timeZoneName);
    }

    @Implementation
    protected void UpdateJobEndTime(int jobId, long endTime, String endTimeZone, TLCompletionListener cb) {
        updateJob(jobId, "EndTimeSet", cb, "endTime", endTime, "endTimeZone", endTimeZone);
    }

    @Implementation
    protected void UpdateJobEndTimeEstimate(int jobId, long endTime, String endTimeZone, TLCompletionListener cb) {
        updateJob(jobId, "EndTimeEstimateSet", cb, "endTimeEstimate", endTime, "endTimeZoneEstimate", endTimeZone);
    }

    @Implementation
    protected void UpdateJobStartTime(int jobId, long startTime, String startTimeZone, TLCompletionListener cb) {
        updateJob(jobId, "StartTimeSet", cb, "startTime", startTime, "startTimeZone", startTimeZone);
    }

    @Implementation
    protected void UpdateJobStartTimeEstimate(int jobId, long startTime, String startTimeZone, TLCompletionListener cb) {
        updateJob(jobId, "StartTimeEstimateSet", cb, "startTimeEstimate", startTime,
                "startTimeZoneEstimate", startTimeZone);
    }

    @Implementation
    protected void UpdateJobIsView(int jobId, boolean isView, TLCompletionListener cb) {
        updateJob(jobId, "Updated", cb, "isView", isView);
    }

    @Implementation
    protected void UpdateJobState(int jobId, String state, TLCompletionListener cb) {
        updateJob(jobId, "Updated", cb, "jobStateId", state);
    }

    @Implementation
    protected void UpdateJobProgress(int jobId, String progress, TLCompletionListener cb) {
        updateJob(jobId, "ProgressChanged", cb, "jobProgressId", progress);
    }

    @Implementation
    protected void UpdateJobCustomer(int jobId, Long customerId, TLCompletionListener cb) {
        JSONObject customer = customerId == null ? null : identityRef(customerId);
        updateJob(jobId, customerId == null ? "CustomerRemoved" : "CustomerAdded", cb,
                "customerIdentity", customer, "hasCustomer", customerId != null);
    }

    @Implementation
    protected void UpdateJobVehicle(int jobId, int vehicle, TLCompletionListener cb) {
        updateJob(jobId, "EntityAdded", cb, "entityIdentity", identityRef(vehicle), "hasEntity", true);
    }

    /** An identity as a job refers to it: the one held, else just its id. */
    private JSONObject identityRef(long id) {
        synchronized (acc) {
            JSONObject identity = acc.identity(id);
            return identity != null ? copy(identity) : obj("id", id);
        }
    }

    @Implementation
    protected void UpdateJobAssignees(int jobId, List<Integer> assignees, TLCompletionListener cb) {
        JSONObject job = job(jobId, cb);
        if (job == null) {
            return;
        }
        synchronized (acc) {
            List<Integer> before = new ArrayList<>();
            for (JSONObject a : items(job, "jobAssignees")) {
                before.add(a.optJSONObject("identity").optInt("id"));
            }
            List<JSONObject> after = new ArrayList<>();
            for (Integer id : assignees) {
                after.add(obj("identity", identityRef(id)));
                if (!before.contains(id)) {
                    log(job, "AssigneeAdded", null, obj("id", id));
                }
            }
            for (Integer id : before) {
                if (!assignees.contains(id)) {
                    log(job, "AssigneeRemoved", obj("id", id), null);
                }
            }
            setItems(job, "jobAssignees", after);
            put(job, "updatedAt", System.currentTimeMillis());
        }
        cb.OnSuccess();
    }

    /** Sets the value of a job's task, adding the task to the job when it has none with that id. */
    private void updateTask(int jobId, int taskId, String label, String type, Object value, String timeZone,
                            TLCompletionListener cb) {
        JSONObject job = job(jobId, cb);
        if (job == null) {
            return;
        }
        synchronized (acc) {
            JSONObject task = null;
            for (JSONObject t : items(job, "tasks")) {
                if (t.optInt("id") == taskId) {
                    task = t;
                }
            }
            if (task == null) {
                task = obj("id", taskId, "jobTaskTypeId", type);
                array(job, "tasks").put(task);
            }
            JSONObject before = copy(task);
            put(task, "title", label);
            put(task, "value", value);
            put(task, "valueTimeZone", timeZone);
            put(job, "updatedAt", System.currentTimeMillis());
            log(job, value == null ? "TaskValueCleared" : "TaskValueSet", before, copy(task));
        }
        cb.OnSuccess();
    }

    @Implementation
    protected void UpdateJobTaskText(int jobId, int taskID, String label, String value, TLCompletionListener cb) {
        updateTask(jobId, taskID, label, "Text", value, null, cb);
    }

    @Implementation
    protected void UpdateJobTaskNumber(int jobId, int taskID, String label, Double value, TLCompletionListener cb) {
        updateTask(jobId, taskID, label, "Number", value, null, cb);
    }

    @Implementation
    protected void UpdateJobTaskBool(int jobId, int taskID, String label, boolean value, TLCompletionListener cb) {
        updateTask(jobId, taskID, label, "Boolean", value, null, cb);
    }

    @Implementation
    protected void UpdateJobTaskDate(int jobId, int taskID, String label, long value, String valueTimeZone,
                                     TLCompletionListener cb) {
        updateTask(jobId, taskID, label, "Date", value, valueTimeZone, cb);
    }

    @Implementation
    protected void DeleteJob(int jobId, TLCompletionListener cb) {
        JSONObject job = job(jobId, cb);
        if (job != null) {
            synchronized (acc) {
                acc.jobs.remove(jobId);
                acc.jobComments.remove(jobId);
                log(job, "Deleted", null, null);
            }
            cb.OnSuccess();
        }
    }

    @Implementation
    protected void SetJobLink(int jobId, int jobLinkId, String linkTaskId, int linkTypeId, TLCompletionListener cb) {
        JSONObject job = job(jobId, cb);
        JSONObject other = job == null ? null : job(jobLinkId, cb);
        if (other == null) {
            return;
        }
        TLJobLink.LinkType[] types = TLJobLink.LinkType.values();
        String type = TLJobLink.LinkTypeId(linkTypeId >= 0 && linkTypeId < types.length
                ? types[linkTypeId] : TLJobLink.LinkType.unknown);
        synchronized (acc) {
            JSONArray links = array(job, "jobLinks");
            JSONObject link = obj("subjectJob", obj("id", jobId, "title", job.opt("title")),
                    "objectJob", obj("id", jobLinkId, "title", other.opt("title")),
                    "jobLinkTypeId", type, "order", links.length(), "linkTaskId", linkTaskId);
            links.put(link);
            // both jobs list the link; each reads its direction from the subject and object
            array(other, "jobLinks").put(copy(link));
            log(job, "LinkAdded", null, copy(link));
        }
        cb.OnSuccess();
    }

    @Implementation
    protected void GetJobs(List<Long> jobIds, String text, Boolean isActive, Boolean isUrgent, Boolean isOverdue,
                           List<Long> assigneeIds, List<String> progress, List<String> priority, String sort,
                           Boolean ascending, int page, int pageSize, TLQueryListenerPaginated<ArrayList<TLJob>> listener) {
        long now = System.currentTimeMillis();
        String term = text == null ? "" : text.toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        synchronized (acc) {
            for (JSONObject job : acc.jobs.values()) {
                String progressId = job.optString("jobProgressId");
                boolean overdue = job.optLong("dueDate") != 0 && job.optLong("dueDate") < now
                        && !progressId.equals(TLJob.ProgressId(TLJob.Progress.done));
                if (!empty(jobIds) && !jobIds.contains((long) job.optInt("id"))
                        || !term.isEmpty() && !(job.optString("title") + "\n" + job.optString("description"))
                                .toLowerCase(Locale.ROOT).contains(term)
                        || isActive != null && isActive != !"Archived".equals(job.optString("jobStateId"))
                        || isUrgent != null && isUrgent != "High".equals(job.optString("jobPriorityId"))
                        || isOverdue != null && isOverdue != overdue
                        || !empty(assigneeIds) && !assigned(job, assigneeIds)
                        || !empty(progress) && !progress.contains(progressId)
                        || !empty(priority) && !priority.contains(job.optString("jobPriorityId", "Low"))) {
                    continue;
                }
                found.add(job);
            }
        }
        if (sort != null) {
            Comparator<JSONObject> order = Comparator.comparingLong(j -> j.optLong(sort));
            found.sort(Boolean.TRUE.equals(ascending) ? order : order.reversed());
        }
        page(listener, TLJob.class, found, page, pageSize);
    }

    private static boolean assigned(JSONObject job, List<Long> ids) {
        for (JSONObject a : items(job, "jobAssignees")) {
            if (ids.contains((long) a.optJSONObject("identity").optInt("id"))) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected void GetJobsUndoneCount(TLQueryListener<Integer> listener) {
        int count = 0;
        synchronized (acc) {
            for (JSONObject job : acc.jobs.values()) {
                if (!"Done".equals(job.optString("jobProgressId")) && !"Archived".equals(job.optString("jobStateId"))) {
                    count++;
                }
            }
        }
        listener.Result(count);
    }

    @Implementation
    protected void GetJobTemplates(ArrayList<Integer> orgId, ArrayList<Integer> jobTemplateId, Boolean isDeleted,
                                   int offset, int limit, TLQueryListenerPaginated<ArrayList<TLJobTemplate>> listener) {
        // Templates are made in the fleet's web console and given through FleetCloud.
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : FleetCloud.given(acc, "jobTemplate")) {
            JSONObject org = t.optJSONObject("org");
            int templateOrg = org != null ? org.optInt("id") : t.optInt("orgId");
            if ((empty(orgId) || orgId.contains(templateOrg)) && (empty(jobTemplateId) || jobTemplateId.contains(t.optInt("id")))
                    && (isDeleted == null || isDeleted == t.optBoolean("isDeleted"))) {
                found.add(t);
            }
        }
        page(listener, TLJobTemplate.class, found, offset, limit);
    }

    @Implementation
    protected void GetJobLogs(ArrayList<Integer> ids, ArrayList<Integer> groups, int offset, int limit,
                              TLQueryListenerPaginated<ArrayList<TLJobLog>> listener) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (acc) {
            for (JSONObject log : acc.jobLogs) {
                int type = make(TLJobLog.class, log).Type().ordinal();
                if ((empty(ids) || ids.contains(log.optJSONObject("job").optInt("id")))
                        && (empty(groups) || groups.contains(type))) {
                    found.add(log);
                }
            }
        }
        page(listener, TLJobLog.class, found, offset, limit);
    }

    // Comments

    /** A comment by the signed-in user, now. */
    private JSONObject comment(String message) {
        return obj("id", acc.nextId(), "body", message, "time", System.currentTimeMillis(),
                "creatorIdentityId", acc.me.optInt("id"), "creatorIdentity", me(), "isResolved", false);
    }

    @Implementation
    protected void PostJobComment(int jobId, String message, TLCompletionListener cb) {
        JSONObject job = job(jobId, cb);
        if (job != null) {
            synchronized (acc) {
                JSONObject comment = comment(message);
                acc.jobComments.computeIfAbsent(jobId, k -> new ArrayList<>()).add(comment);
                log(job, "CommentAdded", null, obj("body", message));
            }
            cb.OnSuccess();
        }
    }

    @Implementation
    protected void GetJobComments(int jobId, int offset, int limit, TLQueryListenerPaginated<ArrayList<TLComment>> cb) {
        if (job(jobId, cb) != null) {
            List<JSONObject> comments;
            synchronized (acc) {
                comments = new ArrayList<>(acc.jobComments.getOrDefault(jobId, List.of()));
            }
            page(cb, TLComment.class, comments, offset, limit);
        }
    }

    /** The identity held under id; otherwise the listener fails and the answer is null. */
    private JSONObject identity(long id, Object listener) {
        synchronized (acc) {
            JSONObject identity = acc.identity(id);
            if (identity == null) {
                notFound(listener, "identity " + id);
            }
            return identity;
        }
    }

    @Implementation
    protected void PostIdentityComment(int identityId, int commentType, String message, TLCompletionListener cb) {
        if (identity(identityId, cb) != null) {
            synchronized (acc) {
                JSONObject comment = comment(message);
                put(comment, "subjectIdentityId", identityId);
                put(comment, "subjectIdentity", obj("id", identityId));
                put(comment, "commentTypeId", commentType);
                acc.identityComments.add(comment);
            }
            cb.OnSuccess();
        }
    }

    @Implementation
    protected void GetIdentityComments(int identityId, int commentType, int offset, int limit,
                                       TLQueryListenerPaginated<ArrayList<TLComment>> cb) {
        if (identity(identityId, cb) != null) {
            List<JSONObject> found = new ArrayList<>();
            synchronized (acc) {
                for (JSONObject c : acc.identityComments) {
                    if (c.optInt("subjectIdentityId") == identityId && c.optInt("commentTypeId") == commentType) {
                        found.add(c);
                    }
                }
            }
            page(cb, TLComment.class, found, offset, limit);
        }
    }

    // Attachments

    /** Attaches a file to a job or identity and answers the new attachment. */
    private void attach(JSONObject owner, String title, String url, String contentType,
                        TLQueryListener<ArrayList<TLAttachment>> listener) {
        JSONObject file;
        synchronized (acc) {
            file = obj("id", String.valueOf(acc.nextId()), "title", title, "url", url, "contentType", contentType);
            array(owner, "files").put(obj("file", file));
            if (acc.jobs.containsValue(owner)) {
                log(owner, "FileAdded", null, obj("file", copy(file)));
            }
        }
        listener.Result(list(TLAttachment.class, List.of(file)));
    }

    /** Removes an attachment from a job or identity. */
    private void detach(JSONObject owner, int attachmentId, TLCompletionListener listener) {
        synchronized (acc) {
            List<JSONObject> files = items(owner, "files");
            boolean removed = files.removeIf(f -> f.optJSONObject("file").optInt("id") == attachmentId);
            setItems(owner, "files", files);
            if (!removed) {
                notFound(listener, "attachment " + attachmentId);
                return;
            }
        }
        listener.OnSuccess();
    }

    @Implementation
    protected void SetFileJob(String fileName, String fileUrl, String mimeType, int jobId,
                              TLQueryListener<ArrayList<TLAttachment>> listener) {
        JSONObject job = job(jobId, listener);
        if (job != null) {
            attach(job, fileName, fileUrl, mimeType, listener);
        }
    }

    @Implementation
    protected void SetFileIdentity(String fileName, String fileUrl, String mimeType, int identityId,
                                   TLQueryListener<ArrayList<TLAttachment>> listener) {
        JSONObject identity = identity(identityId, listener);
        if (identity != null) {
            attach(identity, fileName, fileUrl, mimeType, listener);
        }
    }

    @Implementation
    protected void DeleteFileJob(TLId refId, int attachmentId, TLCompletionListener listener) {
        JSONObject job = job(refId.IntValue(), listener);
        if (job != null) {
            detach(job, attachmentId, listener);
        }
    }

    @Implementation
    protected void DeleteFileIdentity(TLId refId, int attachmentId, TLCompletionListener listener) {
        JSONObject identity = identity(refId.IntValue(), listener);
        if (identity != null) {
            detach(identity, attachmentId, listener);
        }
    }

    // Schedules and overrides

    @Implementation
    protected void PutSchedule(String json, TLCompletionListener listener) {
        JSONObject schedule = parse(json);
        if (schedule == null || schedule.optString("id", "").isEmpty()) {
            listener.OnFail(BAD_REQUEST, "Not a schedule");
            return;
        }
        synchronized (acc) {
            acc.schedules.put(schedule.optString("id"), schedule);
        }
        listener.OnSuccess();
    }

    @Implementation
    protected void DelSchedule(String id, TLCompletionListener listener) {
        JSONObject removed;
        synchronized (acc) {
            removed = acc.schedules.remove(id);
        }
        if (removed == null) {
            notFound(listener, "schedule " + id);
        } else {
            listener.OnSuccess();
        }
    }

    @Implementation
    protected void QuerySchedules(TLQueryListener<ArrayList<TLSchedule>> listener) {
        listener.Result(list(TLSchedule.class, snapshot(acc.schedules.values())));
    }

    @Implementation
    protected void QueryExpectedSchedules(TLQueryListener<ArrayList<TLSchedule>> listener) {
        List<JSONObject> active = new ArrayList<>();
        for (JSONObject s : snapshot(acc.schedules.values())) {
            if (s.optBoolean("isActive")) {
                active.add(s);
            }
        }
        listener.Result(list(TLSchedule.class, active));
    }

    @Implementation
    protected void OverrideSchedule(int orgId, String reason, TLCompletionListener listener) {
        synchronized (acc) {
            acc.overrides.put(orgId, obj("id", UUID.randomUUID().toString(), "orgs",
                    new JSONArray().put(obj("orgId", orgId)), "time", System.currentTimeMillis(),
                    "eventTypeId", reason));
        }
        listener.OnSuccess();
    }

    @Implementation
    protected void ClearScheduleOverride(int orgId, TLCompletionListener listener) {
        JSONObject removed;
        synchronized (acc) {
            removed = acc.overrides.remove(orgId);
        }
        if (removed == null) {
            notFound(listener, "override of org " + orgId);
        } else {
            listener.OnSuccess();
        }
    }

    @Implementation
    protected void QueryOverrides(TLQueryListener<ArrayList<TLScheduleOverride>> listener) {
        listener.Result(list(TLScheduleOverride.class, snapshot(acc.overrides.values())));
    }

    @Implementation
    protected void GetOverrides(Map<Integer, String> map) {
        synchronized (acc) {
            for (Map.Entry<Integer, JSONObject> e : acc.overrides.entrySet()) {
                map.put(e.getKey(), e.getValue().optString("eventTypeId"));
            }
        }
    }

    @Implementation
    protected void QueryScheduleStates(Map<Integer, String> map) {
        synchronized (acc) {
            for (JSONObject s : acc.schedules.values()) {
                int orgId = s.optInt("orgId");
                String state = acc.overrides.containsKey(orgId) ? "Overridden"
                        : s.optBoolean("isActive") ? "Active" : "Inactive";
                if (!"Active".equals(map.get(orgId))) {
                    map.put(orgId, state);
                }
            }
        }
    }

    // Geofences and collections

    @Implementation
    protected void SetGeoFenceCollection(String collectionId, String name,
                                         TLQueryListener<ArrayList<TLGeoFenceCollection>> listener) {
        JSONObject collection;
        synchronized (acc) {
            long now = System.currentTimeMillis();
            collection = acc.collections.get(collectionId);
            if (collection == null) {
                collection = obj("id", collectionId, "createdAt", now, "owner", String.valueOf(acc.me.optInt("id")));
                acc.collections.put(collectionId, collection);
            }
            put(collection, "name", name);
            put(collection, "updatedAt", now);
        }
        listener.Result(list(TLGeoFenceCollection.class, List.of(collection)));
    }

    @Implementation
    protected void GetGeoFenceCollections(int offset, int limit,
                                          TLQueryListenerPaginated<ArrayList<TLGeoFenceCollection>> listener) {
        page(listener, TLGeoFenceCollection.class, snapshot(acc.collections.values()), offset, limit);
    }

    @Implementation
    protected void SetGeoFences(Integer orgId, ArrayList<TLGeoFence> fences, TLQueryListener<ArrayList<TLGeoFence>> listener) {
        List<JSONObject> saved = new ArrayList<>();
        synchronized (acc) {
            for (TLGeoFence fence : fences) {
                JSONObject json = copy(fence.ToJson());
                String collection = refId(json, "collection");
                if (json.optString("id", "").isEmpty()) {
                    listener.OnFail(BAD_REQUEST, "Geofence without id");
                    return;
                }
                if (!collection.isEmpty() && !acc.collections.containsKey(collection)) {
                    notFound(listener, "geofence collection " + collection);
                    return;
                }
                saved.add(json);
            }
            long now = System.currentTimeMillis();
            for (JSONObject json : saved) {
                JSONObject old = acc.fences.get(json.optString("id"));
                put(json, "createdAt", old != null ? old.optLong("createdAt") : now);
                put(json, "updatedAt", now);
                put(json, "orgId", orgId);
                acc.fences.put(json.optString("id"), json);
            }
            // The answer holds the fences that are not nested in another one saved here, each with its children.
            List<String> ids = new ArrayList<>();
            saved.forEach(json -> ids.add(json.optString("id")));
            saved.removeIf(json -> ids.contains(refId(json, "nestedIn")));
            saved.replaceAll(this::withChildren);
        }
        listener.Result(list(TLGeoFence.class, saved));
    }

    @Implementation
    protected void GetGeoFences(List<String> collectionIds, List<String> typeIds, List<String> ids, int offset, int limit,
                                TLQueryListenerPaginated<ArrayList<TLGeoFence>> listener) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject fence : snapshot(acc.fences.values())) {
            if (matches(collectionIds, refId(fence, "collection"))
                    && matches(typeIds, fence.optString("geoFenceType"))
                    && matches(ids, fence.optString("id"))) {
                found.add(withChildren(fence));
            }
        }
        page(listener, TLGeoFence.class, found, offset, limit);
    }

    /** A copy of the fence with the fences nested in it under "children". */
    private JSONObject withChildren(JSONObject fence) {
        JSONObject copy = copy(fence);
        JSONArray children = array(copy, "children");
        for (JSONObject child : snapshot(acc.fences.values())) {
            if (refId(child, "nestedIn").equals(fence.optString("id"))) {
                children.put(child);
            }
        }
        return copy;
    }

    /** A filter without values lets everything through. */
    private static boolean matches(List<String> filter, String value) {
        if (filter == null) {
            return true;
        }
        boolean any = false;
        for (String f : filter) {
            if (f != null) {
                any = true;
                if (f.equals(value)) {
                    return true;
                }
            }
        }
        return !any;
    }

    @Implementation
    protected void GetGeoFence(String id, TLQueryListener<ArrayList<TLGeoFence>> listener) {
        JSONObject fence;
        synchronized (acc) {
            fence = acc.fences.get(id);
        }
        if (fence == null) {
            notFound(listener, "geofence " + id);
        } else {
            listener.Result(list(TLGeoFence.class, List.of(withChildren(fence))));
        }
    }

    // Scores

    @Implementation
    protected void QueryScores(TLQueryListener<ArrayList<TLDrivingScoreReport>> listener) {
        // Score reports come from the cloud's analysis of trips, given through FleetCloud.
        listener.Result(list(TLDrivingScoreReport.class, FleetCloud.given(acc, "scoreReport")));
    }

    @Implementation
    protected void QueryIvmsScoresPersonal(int offset, int limit,
                                           TLQueryListenerPaginated<ArrayList<TLIvmsScorePersonal>> listener) {
        page(listener, TLIvmsScorePersonal.class, FleetCloud.given(acc, "ivmsPersonal"), offset, limit);
    }

    @Implementation
    protected void QueryIvmsScoresGroup(String accessCode, TLQueryListener<ArrayList<TLIvmsScoreGroup>> listener) {
        if (group(accessCode) == null) {
            notFound(listener, "group " + accessCode);
        } else {
            listener.Result(list(TLIvmsScoreGroup.class, FleetCloud.given(acc, "ivmsGroup/" + accessCode)));
        }
    }

    // Vehicles

    @Implementation
    protected void AddVehicle(String vehicleJson, TLCompletionListener listener) {
        JSONObject vehicle = parse(vehicleJson);
        if (vehicle == null || vehicle.optString("id", "").isEmpty()) {
            listener.OnFail(BAD_REQUEST, "Not a vehicle");
            return;
        }
        synchronized (acc) {
            acc.vehicles.put(vehicle.optString("id"), vehicle);
        }
        listener.OnSuccess();
    }

    @Implementation
    protected void DelVehicle(String vehicle, TLCompletionListener listener) {
        JSONObject json = parse(vehicle);
        String id = json != null ? json.optString("id") : vehicle;
        JSONObject removed;
        synchronized (acc) {
            removed = acc.vehicles.remove(id);
        }
        if (removed == null) {
            notFound(listener, "vehicle " + id);
        } else {
            listener.OnSuccess();
        }
    }

    @Implementation
    protected void SetCurrVehicle(String vehicleJson, TLCompletionListener listener) {
        JSONObject json = parse(vehicleJson);
        String id = json != null ? json.optString("id") : vehicleJson;
        synchronized (acc) {
            if (json != null && !id.isEmpty()) {
                acc.vehicles.put(id, json); // the vehicle as sent, with its class
            }
            if (!acc.vehicles.containsKey(id)) {
                notFound(listener, "vehicle " + id);
                return;
            }
            for (JSONObject v : acc.vehicles.values()) {
                put(v, "isDefault", v.optString("id").equals(id));
            }
        }
        listener.OnSuccess();
    }

    @Implementation
    protected void QueryVehicles(TLQueryListener<ArrayList<TLVehicle>> tlQueryListener) {
        tlQueryListener.Result(list(TLVehicle.class, snapshot(acc.vehicles.values())));
    }

    @Implementation
    protected void QueryVehicleClasses(TLQueryListener<ArrayList<TLVehicleClass>> listener) {
        // Vehicle classes are the cloud's reference data, given through FleetCloud.
        listener.Result(list(TLVehicleClass.class, FleetCloud.given(acc, "vehicleClass")));
    }

    @Implementation
    protected void PostVehicleType(String vehicleType, TLCompletionListener cb) {
        JSONObject type = parse(vehicleType);
        if (type == null) {
            cb.OnFail(BAD_REQUEST, "Not a vehicle type");
            return;
        }
        synchronized (acc) {
            acc.vehicleTypes.add(type);
        }
        cb.OnSuccess();
    }

    @Implementation
    protected void GetVehicleMakeList(String name, TLQueryListener<ArrayList<TLVehicleMake>> listener) {
        Map<String, JSONObject> makes = new LinkedHashMap<>();
        String term = name == null ? "" : name.toLowerCase(Locale.ROOT);
        for (JSONObject type : snapshot(acc.vehicleTypes)) {
            String make = type.optString("make", "");
            if (!make.isEmpty() && make.toLowerCase(Locale.ROOT).contains(term)) {
                makes.putIfAbsent(make, obj("make", make, "language", type.optString("language", "")));
            }
        }
        listener.Result(list(TLVehicleMake.class, makes.values()));
    }

    // Organizations and groups

    @Implementation
    protected void PutMyJobTitle(int orgId, String jobTitle, TLCompletionListener cb) {
        synchronized (acc) {
            JSONObject profile = orgProfile(orgId);
            if (profile == null) {
                profile = obj("org", obj("id", orgId));
                array(acc.me, "orgProfiles").put(profile);
            }
            put(profile, "jobTitle", jobTitle);
        }
        cb.OnSuccess();
    }

    private JSONObject orgProfile(int orgId) {
        for (JSONObject p : items(acc.me, "orgProfiles")) {
            if (p.optJSONObject("org").optInt("id") == orgId) {
                return p;
            }
        }
        return null;
    }

    @Implementation
    protected void GetOrganizations(TLQueryListener<ArrayList<TLOrganization>> listener) {
        // The organizations the user has a profile in.
        List<JSONObject> orgs = new ArrayList<>();
        synchronized (acc) {
            for (JSONObject p : items(acc.me, "orgProfiles")) {
                orgs.add(copy(p.optJSONObject("org")));
            }
        }
        listener.Result(list(TLOrganization.class, orgs));
    }

    @Implementation
    protected void LeaveOrg(int id, TLCompletionListener listener) {
        synchronized (acc) {
            List<JSONObject> profiles = items(acc.me, "orgProfiles");
            if (!profiles.removeIf(p -> p.optJSONObject("org").optInt("id") == id)) {
                notFound(listener, "organization " + id);
                return;
            }
            setItems(acc.me, "orgProfiles", profiles);
        }
        listener.OnSuccess();
    }

    private JSONObject group(String accessCode) {
        synchronized (acc) {
            for (JSONObject g : acc.groups.values()) {
                if (g.optString("accessCode").equals(accessCode)) {
                    return g;
                }
            }
            return null;
        }
    }

    @Implementation
    protected void JoinGroup(String accessCode, TLCompletionListener cb) {
        if (accessCode == null || accessCode.isEmpty()) {
            cb.OnFail(BAD_REQUEST, "No access code");
            return;
        }
        synchronized (acc) {
            // Only a group that the fleet's administrators set up (given through FleetCloud) is joined.
            JSONObject group = null;
            for (JSONObject g : FleetCloud.given(acc, "fleetGroup")) {
                if (g.optString("accessCode").equals(accessCode)) {
                    group = copy(g);
                    break;
                }
            }
            if (group == null) {
                notFound(cb, "group " + accessCode);
                return;
            }
            acc.groups.put(group.optInt("id"), group);
            // The user becomes a member of the group's organization, which is known by its name.
            JSONObject profile = orgProfile(group.optInt("orgId"));
            if (profile == null) {
                profile = obj("org", obj("id", group.optInt("orgId")));
                array(acc.me, "orgProfiles").put(profile);
            }
            put(profile.optJSONObject("org"), "name", group.optString("organization"));
        }
        cb.OnSuccess();
    }

    @Implementation
    protected void LeaveGroup(int id, TLCompletionListener cb) {
        JSONObject removed;
        synchronized (acc) {
            removed = acc.groups.remove(id);
        }
        if (removed == null) {
            notFound(cb, "group " + id);
        } else {
            cb.OnSuccess();
        }
    }

    @Implementation
    protected void GetGroups(TLQueryListener<ArrayList<TLGroup>> listener) {
        listener.Result(list(TLGroup.class, snapshot(acc.groups.values())));
    }

    // Identities

    @Implementation
    protected void GetMyIdentity(ArrayList<Integer> orgIds, Boolean isLegacy, TLQueryListener<ArrayList<TLIdentityHuman>> cb) {
        cb.Result(list(TLIdentityHuman.class, snapshot(List.of(acc.me))));
    }

    @Implementation
    protected void UpdateMyIdentity(String firstName, String lastName, String phoneNumber, String email, String companyName,
                                    String imagePath, TLCompletionListener completionListener) {
        synchronized (acc) {
            String[] keys = {"firstName", "lastName", "phoneNumber", "email", "companyName", "imagePath"};
            String[] values = {firstName, lastName, phoneNumber, email, companyName, imagePath};
            for (int i = 0; i < keys.length; i++) {
                if (values[i] != null) {
                    put(acc.me, keys[i], values[i]);
                }
            }
        }
        completionListener.OnSuccess();
    }

    @Implementation
    protected void SetMyIdentityPhone(String label, String phoneType, String phone, boolean isPrimary,
                                      TLCompletionListener completionListener) {
        synchronized (acc) {
            List<JSONObject> phones = items(acc.me, "phones");
            phones.removeIf(p -> p.optString("identityPhoneType").equals(phoneType));
            phones.add(obj("label", label, "identityPhoneType", phoneType, "phone", phone, "isPrimary", isPrimary));
            setItems(acc.me, "phones", phones);
        }
        completionListener.OnSuccess();
    }

    @Implementation
    protected void DeleteMyIdentityPhone(String phone, TLCompletionListener completionListener) {
        synchronized (acc) {
            List<JSONObject> phones = items(acc.me, "phones");
            if (!phones.removeIf(p -> p.optString("identityPhoneType").equals(phone) || p.optString("phone").equals(phone))) {
                notFound(completionListener, "phone " + phone);
                return;
            }
            setItems(acc.me, "phones", phones);
        }
        completionListener.OnSuccess();
    }

    private static JSONObject address(int id, String type, String line1, String line2, String city, String state,
                                      String zip, String country, String phone) {
        return obj("id", id, "addressType", type, "line1", line1, "line2", line2, "city", city, "state", state,
                "postalCode", zip, "countryId", country, "phone", phone);
    }

    @Implementation
    protected void CreateMyIdentityAddress(int identityId, String type, String line1, String line2, String city, String state,
                                           String zip, String country, String phone, TLQueryListener<Integer> listener) {
        int id;
        synchronized (acc) {
            id = acc.nextId();
            array(acc.me, "addresses").put(obj("address",
                    address(id, type, line1, line2, city, state, zip, country, phone)));
        }
        listener.Result(id);
    }

    @Implementation
    protected void UpdateMyIdentityAddress(int id, String type, String line1, String line2, String city, String state,
                                           String zip, String country, String phone, TLCompletionListener completionListener) {
        synchronized (acc) {
            for (JSONObject a : items(acc.me, "addresses")) {
                if (a.optJSONObject("address").optInt("id") == id) {
                    put(a, "address", address(id, type, line1, line2, city, state, zip, country, phone));
                    completionListener.OnSuccess();
                    return;
                }
            }
        }
        notFound(completionListener, "address " + id);
    }

    @Implementation
    protected void DeleteMyIdentityAddress(int addressId, TLCompletionListener completionListener) {
        synchronized (acc) {
            List<JSONObject> addresses = items(acc.me, "addresses");
            if (!addresses.removeIf(a -> a.optJSONObject("address").optInt("id") == addressId)) {
                notFound(completionListener, "address " + addressId);
                return;
            }
            setItems(acc.me, "addresses", addresses);
        }
        completionListener.OnSuccess();
    }

    @Implementation
    protected void CreateIdentityHuman(String firstName, String lastName, String phoneNumber, String email,
                                       ArrayList<Integer> orgIds, boolean init, TLQueryListener<ArrayList<TLIdentityHuman>> listener) {
        JSONObject human;
        synchronized (acc) {
            int id = acc.nextId();
            human = obj("id", id, "__typename", "IdentityHuman", "firstName", firstName, "lastName", lastName,
                    "email", email, "isPending", init, "createdAt", System.currentTimeMillis());
            JSONArray phones = array(human, "phones");
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                phones.put(obj("phone", phoneNumber, "isPrimary", true));
            }
            JSONArray profiles = array(human, "orgProfiles");
            for (Integer orgId : orgIds == null ? List.<Integer>of() : orgIds) {
                profiles.put(obj("org", obj("id", orgId)));
            }
            acc.identities.put(id, human);
        }
        listener.Result(list(TLIdentityHuman.class, List.of(human)));
    }

    @Implementation
    protected void SearchHumanIdentity(ArrayList<Long> orgId, ArrayList<Long> groupId, String searchTerm, Boolean isPending,
                                       Boolean isDeleted, int offset, int limit,
                                       TLQueryListenerPaginated<ArrayList<TLIdentityHuman>> listener) {
        String term = searchTerm == null ? "" : searchTerm.toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        List<JSONObject> all = new ArrayList<>();
        synchronized (acc) {
            all.add(acc.me);
            all.addAll(acc.identities.values());
        }
        for (JSONObject h : all) {
            String text = (h.optString("firstName") + " " + h.optString("lastName") + " " + h.optString("email"))
                    .toLowerCase(Locale.ROOT);
            if ("IdentityHuman".equals(h.optString("__typename"))
                    && (empty(orgId) || inOrgs(h, orgId))
                    && empty(groupId)
                    && text.contains(term)
                    && (isPending == null || isPending == h.optBoolean("isPending"))
                    && (isDeleted == null || !isDeleted)) {
                found.add(h);
            }
        }
        page(listener, TLIdentityHuman.class, found, offset, limit);
    }

    private static boolean inOrgs(JSONObject identity, List<? extends Number> orgIds) {
        List<Long> ids = new ArrayList<>();
        for (Number n : orgIds) {
            ids.add(n.longValue());
        }
        JSONObject org = identity.optJSONObject("org");
        if (org != null && ids.contains(org.optLong("id"))) {
            return true;
        }
        for (JSONObject p : items(identity, "orgProfiles")) {
            if (ids.contains(p.optJSONObject("org").optLong("id"))) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected void CreateIdentityVehicle(int orgId, String make, String model, String year, String licensePlate, String color,
                                         String details, Integer identityId,
                                         TLQueryListener<ArrayList<TLIdentityVehicle>> listener) {
        JSONObject vehicle;
        synchronized (acc) {
            int id = acc.nextId();
            vehicle = obj("id", id, "__typename", "IdentityVehicle", "org", obj("id", orgId), "make", make,
                    "model", model, "licensePlate", licensePlate, "exteriorColor", color, "details", details,
                    "ownerIdentityId", identityId, "createdAt", System.currentTimeMillis());
            try {
                put(vehicle, "year", Integer.parseInt(year));
            } catch (NumberFormatException e) {
                put(vehicle, "year", year);
            }
            acc.identities.put(id, vehicle);
        }
        listener.Result(list(TLIdentityVehicle.class, List.of(vehicle)));
    }

    @Implementation
    protected void SearchVehicleIdentity(String term, ArrayList<Integer> orgId, int offset, int limit,
                                         TLQueryListenerPaginated<ArrayList<TLIdentityVehicle>> listener) {
        String t = term == null ? "" : term.toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject v : snapshot(acc.identities.values())) {
            String text = (v.optString("make") + " " + v.optString("model") + " " + v.optString("licensePlate") + " "
                    + v.optString("label")).toLowerCase(Locale.ROOT);
            if ("IdentityVehicle".equals(v.optString("__typename")) && text.contains(t)
                    && (empty(orgId) || inOrgs(v, orgId))) {
                found.add(v);
            }
        }
        page(listener, TLIdentityVehicle.class, found, offset, limit);
    }

    @Implementation
    protected TLIdentityVehicle GetDefaultIdentityVehicle(long vehicleID) {
        JSONObject vehicle;
        synchronized (acc) {
            // The one set last at or before that time.
            Map.Entry<Long, JSONObject> set = acc.defaultVehicles.floorEntry(vehicleID);
            vehicle = set == null ? null : set.getValue();
        }
        return vehicle == null ? null : make(TLIdentityVehicle.class, vehicle);
    }

    @Implementation
    protected void SetDefaultIdentityVehicle(TLIdentityVehicle identityVehicle, long vehicleID) {
        synchronized (acc) {
            acc.defaultVehicles.put(vehicleID, identityVehicle == null ? null : copy(identityVehicle.ToJson()));
        }
    }

    @Implementation
    protected void GetPersonalInfo(Map<Long, List<String>> refIDsAndFields, TLQueryListener<ArrayList<TLIdentityPersonal>> cb) {
        List<JSONObject> result = new ArrayList<>();
        for (Map.Entry<Long, List<String>> e : refIDsAndFields.entrySet()) {
            JSONObject identity = identity(e.getKey(), cb);
            if (identity == null) {
                return;
            }
            List<String> fields = empty(e.getValue())
                    ? List.of("firstName", "lastName", "title", "username") : e.getValue();
            JSONObject personal = obj("id", e.getKey());
            for (String f : fields) {
                put(personal, f, identity.opt(f));
            }
            result.add(personal);
        }
        cb.Result(list(TLIdentityPersonal.class, result));
    }

    // Profile fields

    @Implementation
    protected void PutIdentityFields(List<TLIdentityField> fields, TLCompletionListener cb) {
        synchronized (acc) {
            for (TLIdentityField field : fields) {
                acc.identityFields.put(field.IdentityFieldConfigId(), copy(field.ToJson()));
            }
        }
        cb.OnSuccess();
    }

    @Implementation
    protected void GetIdentityFields(TLQueryListener<ArrayList<TLIdentityField>> listener) {
        listener.Result(list(TLIdentityField.class, snapshot(acc.identityFields.values())));
    }

    @Implementation
    protected void GetIdentityFieldConfigs(TLQueryListener<ArrayList<TLIdentityFieldConfig>> listener) {
        // Field configurations are set up in the fleet's web console; none is made through the app.
        listener.Result(new ArrayList<>());
    }

    /** Sets the value of an org field of an identity, adding the field when it has none with that id. */
    private void setOrgField(long identityId, int fieldId, String type, Object value, String timeZone,
                             TLCompletionListener listener) {
        JSONObject identity = identity(identityId, listener);
        if (identity == null) {
            return;
        }
        synchronized (acc) {
            JSONObject field = null;
            for (JSONObject f : items(identity, "orgFields")) {
                if (f.optJSONObject("identityOrgFieldConfig").optInt("id") == fieldId) {
                    field = f;
                }
            }
            if (field == null) {
                field = obj("identityOrgFieldConfig", obj("id", fieldId, "customFieldTypeId", type));
                array(identity, "orgFields").put(field);
            }
            put(field, "value", obj("data", value, "timeZone", timeZone));
        }
        listener.OnSuccess();
    }

    @Implementation
    protected void SetIdentityOrgFieldBool(int id, int fieldId, boolean data, TLCompletionListener cb) {
        setOrgField(id, fieldId, "Boolean", data, null, cb);
    }

    @Implementation
    protected void SetIdentityOrgFieldDate(int id, int fieldId, long dateUnix, String date, TLCompletionListener cb) {
        setOrgField(id, fieldId, "Date", dateUnix, date, cb);
    }

    @Implementation
    protected void SetIdentityOrgFieldNumber(int id, int fieldId, double data, TLCompletionListener cb) {
        setOrgField(id, fieldId, "Number", data, null, cb);
    }

    @Implementation
    protected void SetIdentityOrgFieldText(int id, int fieldId, String data, TLCompletionListener cb) {
        setOrgField(id, fieldId, "Text", data, null, cb);
    }

    @Implementation
    protected void SetMyIdentityOrgFieldText(int orgFieldId, String text, TLCompletionListener completionListener) {
        setOrgField(acc.me.optInt("id"), orgFieldId, "Text", text, null, completionListener);
    }

    @Implementation
    protected void SetMyIdentityOrgFieldNumber(int orgFieldId, double number, TLCompletionListener completionListener) {
        setOrgField(acc.me.optInt("id"), orgFieldId, "Number", number, null, completionListener);
    }

    @Implementation
    protected void SetMyIdentityOrgFieldDate(int orgFieldId, long unixDate, String localTimeStr,
                                             TLCompletionListener completionListener) {
        setOrgField(acc.me.optInt("id"), orgFieldId, "Date", unixDate, localTimeStr, completionListener);
    }

    @Implementation
    protected void SetMyIdentityOrgFieldBool(int orgFieldId, boolean isChecked, TLCompletionListener completionListener) {
        setOrgField(acc.me.optInt("id"), orgFieldId, "Boolean", isChecked, null, completionListener);
    }

    @Implementation
    protected void GetIdentityOrgFieldConfigs(ArrayList<Integer> orgIds, Boolean isOptional, Boolean isLibrary,
                                              Boolean isDeleted, Boolean isVehicleFields, int offset, int limit,
                                              TLQueryListenerPaginated<ArrayList<TLOrgField>> listener) {
        // The org fields the user's identity holds values for.
        List<JSONObject> found = new ArrayList<>();
        synchronized (acc) {
            for (JSONObject f : items(acc.me, "orgFields")) {
                JSONObject org = f.optJSONObject("identityOrgFieldConfig").optJSONObject("org");
                if (empty(orgIds) || org != null && orgIds.contains(org.optInt("id"))) {
                    found.add(f);
                }
            }
        }
        page(listener, TLOrgField.class, found, offset, limit);
    }

    // Directions, chat, alerts, fuel transactions and FEEA events

    @Implementation
    protected void GetDirections(ArrayList<Pair<Double, Double>> waypoints, TLQueryListener<ArrayList<TLRoute>> listener) {
        if (waypoints == null || waypoints.size() < 2) {
            listener.OnFail(BAD_REQUEST, "Directions need two waypoints or more");
            return;
        }
        // The straight legs between the waypoints: the stand-in has no road map.
        JSONArray points = new JSONArray();
        JSONArray segments = new JSONArray();
        double length = 0;
        double north = -90, south = 90, east = -180, west = 180;
        for (int i = 0; i < waypoints.size(); i++) {
            double lat = waypoints.get(i).first, lng = waypoints.get(i).second;
            points.put(new JSONArray(List.of(lat, lng)));
            north = Math.max(north, lat);
            south = Math.min(south, lat);
            east = Math.max(east, lng);
            west = Math.min(west, lng);
            if (i + 1 < waypoints.size()) {
                double leg = distance(lat, lng, waypoints.get(i + 1).first, waypoints.get(i + 1).second);
                segments.put(obj("startLoc", new JSONArray(List.of(lat, lng)), "length", leg));
                length += leg;
            }
        }
        JSONObject route = obj("length", length, "duration", Math.round(length / SPEED * 1000), "mapLocations", points, "segments", segments,
                "north", north, "south", south, "east", east, "west", west);
        listener.Result(list(TLRoute.class, List.of(route)));
    }

    /** The speed a route is driven at, in meters per second (50 km/h; the stand-in knows no roads or traffic): a route's
     *  duration, in milliseconds (as the app takes it), is its length at this speed. */
    private static final double SPEED = 50 / 3.6;

    /** Great-circle distance in meters. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
    }

    @Implementation
    protected void GetChatToken(TLQueryListener<ArrayList<TLChatToken>> tlQueryListener) {
        // Chat sessions are issued by the chat service, which the stand-in does not run.
        tlQueryListener.Result(new ArrayList<>());
    }

    @Implementation
    protected void GetChatContacts(TLQueryListener<ArrayList<TLChatContact>> tlQueryListener) {
        tlQueryListener.Result(new ArrayList<>());
    }

    @Implementation
    protected void SendAlert(String title, String alert, TLCompletionListener cb) {
        synchronized (acc) {
            acc.alerts.add(obj("title", title, "alert", alert, "time", System.currentTimeMillis()));
        }
        cb.OnSuccess();
    }

    @Implementation
    protected void GetFuelTransaction(long id, TLQueryListener<ArrayList<TLFuelTransaction>> listener) {
        // Fuel transactions come from fuel card providers, given through FleetCloud.
        given("fuelTransaction", id, TLFuelTransaction.class, listener);
    }

    @Implementation
    protected void GetFeeaEvent(long id, TLQueryListener<ArrayList<TLFeeaEvent>> listener) {
        // FEEA events come from vehicle cameras, given through FleetCloud.
        given("feeaEvent", id, TLFeeaEvent.class, listener);
    }

    /** Answers the item of a kind given through FleetCloud under id; a query on another id fails. */
    private <T> void given(String kind, long id, Class<T> cls, TLQueryListener<ArrayList<T>> listener) {
        JSONObject item = FleetCloud.given(acc, kind, id);
        if (item == null) {
            notFound(listener, kind + " " + id);
        } else {
            listener.Result(list(cls, List.of(item)));
        }
    }

    // Helpers

    private static boolean empty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    private List<JSONObject> snapshot(Collection<JSONObject> items) {
        synchronized (acc) {
            return new ArrayList<>(items);
        }
    }

    /** Answers one page (counted from 1) of items, with the page count and the total count. */
    private static <T> void page(TLQueryListenerPaginated<ArrayList<T>> listener, Class<T> cls, List<JSONObject> items,
                                 int page, int pageSize) {
        int size = pageSize > 0 ? pageSize : Math.max(items.size(), 1);
        int pageCount = Math.max(1, (items.size() + size - 1) / size);
        int p = Math.max(page, 1);
        int from = Math.min((p - 1) * size, items.size());
        int to = Math.min(from + size, items.size());
        listener.Result(p, pageCount, items.size(), list(cls, items.subList(from, to)));
    }

    private static void notFound(Object listener, String what) {
        fail(listener, NOT_FOUND, "Not found: " + what);
    }

    private static void fail(Object listener, int code, String message) {
        if (listener instanceof TLCompletionListener) {
            ((TLCompletionListener) listener).OnFail(code, message);
        } else if (listener instanceof TLQueryListener) {
            ((TLQueryListener<?>) listener).OnFail(code, message);
        } else if (listener instanceof TLQueryListenerPaginated) {
            ((TLQueryListenerPaginated<?>) listener).OnFail(code, message);
        }
    }
}
