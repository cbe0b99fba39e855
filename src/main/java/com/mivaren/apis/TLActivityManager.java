/*
 * Gives app code access to activity, trip and telematics features of a ContextEngine that is
 * reached only through an EngineExecutor. Each public instance method wraps its request in a small
 * task object and hands it to the executor: TLDoObject for getters, TLDoVoid for setters and
 * listener changes, TLQuery or TLDispatch for asynchronous results. Before queuing, asynchronous
 * methods capture HandlerUtils.currentHandler() on the calling thread. The static dispatch methods
 * receive a ContextEngine and forward to private do methods, which call the engine directly and
 * wrap listeners with that Handler. Listener registration and removal go through one per-instance
 * WrapperMapper, so the dispatchers for those take the manager explicitly.
 */
package com.mivaren.apis;

import android.os.Handler;

import com.mivaren.apis.listeners.TLActivityListener;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.listeners.TLTelematicsAlarmListener;
import com.mivaren.apis.listeners.TLTelematicsEventListener;
import com.mivaren.apis.objects.TLActivityRate;
import com.mivaren.apis.objects.TLActivityType;
import com.mivaren.apis.objects.TLDrivingScore;
import com.mivaren.apis.objects.TLTelematicsEvent;
import com.mivaren.apis.objects.TLTrip;
import com.mivaren.apis.objects.TLTripStateAggregate;
import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;
import com.mivaren.internal.util.HandlerUtils;
import com.mivaren.internal.wrappers.WrapperMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class TLActivityManager {
    /**
     * Every engine call goes through this executor. A false return from TLDoVoid is treated in the
     * Listen methods as the kit not being initialized.
     */
    private final EngineExecutor executor;
    /**
     * Per-instance map between caller listeners and the Handler-bound wrappers handed to the
     * engine. The stop methods look wrappers up here, so a listener can be removed only through
     * the manager that registered it.
     */
    private final WrapperMapper wrappers;

    public TLActivityManager(EngineExecutor engineExecutor) {
        executor = engineExecutor;
        wrappers = new WrapperMapper();
    }

    /**
     * Each static dispatcher only forwards to a private do method. The ContextEngine is supplied
     * by whoever calls it, not read from this class.
     */
    public static void dispatchTelematicsEventQuery(long eventId, TLQueryListener queryListener, Handler handler, ContextEngine contextEngine) {
        doQueryTelematicsEvent(eventId, queryListener, handler, contextEngine);
    }

    public static void dispatchTripQuery(UUID uuid, TLQueryListener queryListener, Handler handler, ContextEngine contextEngine) {
        doQueryTrip(uuid, queryListener, handler, contextEngine);
    }

    public static void dispatchTripTotalDistanceQuery(TLQueryListener queryListener, Handler handler, ContextEngine contextEngine) {
        doQueryTripTotalDistance(queryListener, handler, contextEngine);
    }

    /**
     * The delay is passed to the engine unchanged, with no range check here.
     */
    public static void dispatchTripUploadDelayUpdate(int delay, ContextEngine contextEngine) {
        doTripUpdateUploadDelay(delay, contextEngine);
    }

    public static void dispatchStopManualTrip(UUID uuid, ContextEngine contextEngine) {
        doStopManualTrip(uuid, contextEngine);
    }

    /**
     * Takes the manager explicitly because unregistration needs the wrapper stored in that
     * instance's mapper.
     */
    public static void dispatchStopListeningForTelematicsAlarms(TLActivityManager manager, TLTelematicsAlarmListener alarmListener, ContextEngine contextEngine) {
        manager.doStopListeningForTelematicsAlarms(alarmListener, contextEngine);
    }

    public static void dispatchStopListeningForTelematicsEvents(TLActivityManager manager, TLTelematicsEventListener eventListener, ContextEngine contextEngine) {
        manager.doStopListeningForTelematicsEvents(eventListener, contextEngine);
    }

    public static void dispatchTripTelematicsEventsQuery(String tripId, TLQueryListener queryListener, Handler handler, ContextEngine contextEngine) {
        doQueryTripTelematicsEvents(tripId, queryListener, handler, contextEngine);
    }

    public static void dispatchDrivingScoreQuery(UUID uuid, TLQueryListener queryListener, Handler handler, ContextEngine contextEngine) {
        doQueryDrivingScoreForTrip(uuid, queryListener, handler, contextEngine);
    }

    public static void dispatchTripWeeklyDistanceQuery(TLQueryListener queryListener, Handler handler, ContextEngine contextEngine) {
        doQueryTripWeeklyDistance(queryListener, handler, contextEngine);
    }

    public static void dispatchActivityRate(TLActivityRate activityRate, ContextEngine contextEngine) {
        doSetActivityRate(activityRate, contextEngine);
    }

    /**
     * Counterpart of doTripUpdateUploadDelay; the two differ only in which engine setter receives
     * the delay.
     */
    private static void doInitialTripUploadDelay(int delay, ContextEngine contextEngine) {
        contextEngine.InitialTripUploadDelay(delay);
    }

    /**
     * The engine receives the Handler-bound wrapper, not the caller's listener. If it rejects the
     * wrapper, the mapping is looked up through Unwrap and the caller's own listener gets
     * RegisterFailed(214) on the current thread, not via the Handler.
     */
    private void doListenForTelematicsAlarms(TLTelematicsAlarmListener alarmListener, Handler handler, ContextEngine contextEngine) {
        if (!contextEngine.RegisterTelematicsAlarmListener(this.wrappers.Wrap(TLTelematicsAlarmListener.class, alarmListener, handler))) {
            this.wrappers.Unwrap(alarmListener);
            alarmListener.RegisterFailed(214, "Listener registration failed");
        }
    }

    /**
     * Same register-or-report-214 pattern as the alarm variant, for telematics events.
     */
    private void doListenForTelematicsEvents(TLTelematicsEventListener eventListener, Handler handler, ContextEngine contextEngine) {
        if (!contextEngine.RegisterTelematicsEventListener(this.wrappers.Wrap(TLTelematicsEventListener.class, eventListener, handler))) {
            this.wrappers.Unwrap(eventListener);
            eventListener.RegisterFailed(214, "Listener registration failed");
        }
    }

    private void doListenForTripEvents(TLActivityListener activityListener, Handler handler, ContextEngine contextEngine) {
        // RegisterActivityListener also takes a fixed first argument of 34, which is not used by
        // the other register calls.
        if (!contextEngine.RegisterActivityListener(34, this.wrappers.Wrap(TLActivityListener.class, activityListener, handler))) {
            this.wrappers.Unwrap(activityListener);
            activityListener.RegisterFailed(214, "Listener registration failed");
        }
    }

    /**
     * Query wrappers come from the static WrapListener, so they never enter the instance mapper
     * and need no unregistering. uuid.toString() throws NullPointerException on a null UUID before
     * the engine is reached.
     */
    private static void doQueryDrivingScoreForTrip(UUID uuid, TLQueryListener queryListener, Handler handler, ContextEngine contextEngine) {
        contextEngine.GetTripScore(uuid.toString(), WrapperMapper.WrapListener(TLQueryListener.class, queryListener, handler));
    }

    private static void doQueryTelematicsEvent(long eventId, TLQueryListener queryListener, Handler handler, ContextEngine contextEngine) {
        contextEngine.GetTelematicsEvent(eventId, WrapperMapper.WrapListener(TLQueryListener.class, queryListener, handler));
    }

    private static void doQueryTrip(UUID uuid, TLQueryListener queryListener, Handler handler, ContextEngine contextEngine) {
        contextEngine.QueryTrip(uuid.toString(), WrapperMapper.WrapListener(TLQueryListener.class, queryListener, handler));
    }

    /**
     * Dates are converted to epoch milliseconds with getTime(). A null date fails here with
     * NullPointerException.
     */
    private static void doQueryTripStateAggregate(Date startDate, Date endDate, TLQueryListener queryListener, Handler handler, ContextEngine contextEngine) {
        contextEngine.GetTripStateAggregate(startDate.getTime(), endDate.getTime(), WrapperMapper.WrapListener(TLQueryListener.class, queryListener, handler));
    }

    private static void doQueryTripTelematicsEvents(String tripId, TLQueryListener queryListener, Handler handler, ContextEngine contextEngine) {
        contextEngine.GetTripTelematicsEvents(tripId, WrapperMapper.WrapListener(TLQueryListener.class, queryListener, handler));
    }

    private static void doQueryTripTotalDistance(TLQueryListener queryListener, Handler handler, ContextEngine contextEngine) {
        contextEngine.GetTripTotalDistance(WrapperMapper.WrapListener(TLQueryListener.class, queryListener, handler));
    }

    private static void doQueryTripWeeklyDistance(TLQueryListener queryListener, Handler handler, ContextEngine contextEngine) {
        contextEngine.GetTripWeeklyDistance(WrapperMapper.WrapListener(TLQueryListener.class, queryListener, handler));
    }

    /**
     * The limit is forwarded untouched; QueryTrips without a limit sends Integer.MAX_VALUE.
     */
    private static void doQueryTrips(Date startDate, Date endDate, int limit, TLQueryListener queryListener, Handler handler, ContextEngine contextEngine) {
        contextEngine.QueryTrips(startDate.getTime(), endDate.getTime(), limit, WrapperMapper.WrapListener(TLQueryListener.class, queryListener, handler));
    }

    private static void doSetActivityLabel(String label, ContextEngine contextEngine) {
        contextEngine.SetActivityLabel(label);
    }

    private static void doSetActivityRate(TLActivityRate activityRate, ContextEngine contextEngine) {
        // The engine receives the enum's ordinal. GetActivityRate decodes 1 as MEDIUM and 2 as
        // HIGH, so the two agree only while TLActivityRate's constant order matches those numbers.
        contextEngine.SetActivityRate(activityRate.ordinal());
    }

    /**
     * Sends an unregister only when the mapper yields a wrapper. A listener never registered
     * through this manager is silently ignored.
     */
    private void doStopListeningForTelematicsAlarms(TLTelematicsAlarmListener alarmListener, ContextEngine contextEngine) {
        TLTelematicsAlarmListener unwrapped = this.wrappers.Unwrap(alarmListener);
        if (unwrapped != null) {
            contextEngine.UnregisterTelematicsAlarmListener(unwrapped);
        }
    }

    private void doStopListeningForTelematicsEvents(TLTelematicsEventListener eventListener, ContextEngine contextEngine) {
        TLTelematicsEventListener unwrapped = this.wrappers.Unwrap(eventListener);
        if (unwrapped != null) {
            contextEngine.UnregisterTelematicsEventListener(unwrapped);
        }
    }

    /**
     * Same lookup-then-unregister pattern, for trip activity listeners.
     */
    private void doStopListeningForTripEvents(TLActivityListener activityListener, ContextEngine contextEngine) {
        TLActivityListener unwrapped = this.wrappers.Unwrap(activityListener);
        if (unwrapped != null) {
            contextEngine.UnregisterActivityListener(unwrapped);
        }
    }

    private static void doStopManualTrip(UUID uuid, ContextEngine contextEngine) {
        contextEngine.StopManualTrip(uuid.toString());
    }

    private static void doTagTrip(UUID uuid, String tag, TLCompletionListener completionListener, Handler handler, ContextEngine contextEngine) {
        // The completion listener is wrapped with the given Handler so its callback runs on that
        // Handler.
        contextEngine.TagTrip(uuid.toString(), tag, WrapperMapper.WrapListener(TLCompletionListener.class, completionListener, handler));
    }

    private static void doTripUpdateUploadDelay(int delay, ContextEngine contextEngine) {
        contextEngine.TripUpdateUploadDelay(delay);
    }

    public static void dispatchInitialTripUploadDelay(int delay, ContextEngine contextEngine) {
        doInitialTripUploadDelay(delay, contextEngine);
    }

    public static void dispatchTagTrip(UUID uuid, String tag, TLCompletionListener completionListener, Handler handler, ContextEngine contextEngine) {
        doTagTrip(uuid, tag, completionListener, handler, contextEngine);
    }

    public static void dispatchActivityLabel(String label, ContextEngine contextEngine) {
        doSetActivityLabel(label, contextEngine);
    }

    public static void dispatchTripStateAggregateQuery(Date startDate, Date endDate, TLQueryListener queryListener, Handler handler, ContextEngine contextEngine) {
        doQueryTripStateAggregate(startDate, endDate, queryListener, handler, contextEngine);
    }

    public static void dispatchStopListeningForTripEvents(TLActivityManager manager, TLActivityListener activityListener, ContextEngine contextEngine) {
        manager.doStopListeningForTripEvents(activityListener, contextEngine);
    }

    public static void dispatchListenForTelematicsAlarms(TLActivityManager manager, TLTelematicsAlarmListener alarmListener, Handler handler, ContextEngine contextEngine) {
        manager.doListenForTelematicsAlarms(alarmListener, handler, contextEngine);
    }

    public static void dispatchListenForTripEvents(TLActivityManager manager, TLActivityListener activityListener, Handler handler, ContextEngine contextEngine) {
        manager.doListenForTripEvents(activityListener, handler, contextEngine);
    }

    public static void dispatchListenForTelematicsEvents(TLActivityManager manager, TLTelematicsEventListener eventListener, Handler handler, ContextEngine contextEngine) {
        manager.doListenForTelematicsEvents(eventListener, handler, contextEngine);
    }

    /**
     * Unchecked cast of whatever task 5 returns. A null result from the executor reaches the
     * caller as null.
     */
    public ArrayList<TLTrip> ActiveManualTrips() {
        return (ArrayList) this.executor.TLDoObject(new EngineCall(5));
    }

    public TLActivityType CurrentActivityType() {
        // The engine reports the current activity type as an index into TLActivityType.values().
        Integer type = (Integer) this.executor.TLDoObject(new EngineCall(4));
        // No answer from the executor is reported as OTHER rather than null.
        if (type == null) {
            return TLActivityType.OTHER;
        }
        try {
            // An out-of-range index throws ArrayIndexOutOfBoundsException, which is caught below.
            // For example, with five constants an index of 5 or -1 yields OTHER.
            return TLActivityType.values()[type.intValue()];
        } catch (Exception e) {
            return TLActivityType.OTHER;
        }
    }

    public String GetActivityLabel() {
        return (String) this.executor.TLDoObject(new EngineCall(7));
    }

    public TLActivityRate GetActivityRate() {
        // The engine encodes the rate as an Integer, decoded below.
        Integer rate = (Integer) this.executor.TLDoObject(new EngineCall(6));
        if (rate == null) {
            return TLActivityRate.LOW;
        }
        int intValue = rate.intValue();
        // Decoding: null, 0 or any other unknown value gives LOW, 1 gives MEDIUM, and 2 falls
        // through the nested ifs to HIGH.
        if (intValue != 1) {
            if (intValue != 2) {
                return TLActivityRate.LOW;
            }
        } else {
            return TLActivityRate.MEDIUM;
        }
        return TLActivityRate.HIGH;
    }

    public void InitialTripUploadDelay(int delay) {
        // The second argument is 0 here and 1 in TripUpdateUploadDelay; that is the only
        // difference between the two setters.
        this.executor.TLDoVoid(new UploadDelayTask(delay, 0));
    }

    public void ListenForTelematicsAlarms(TLTelematicsAlarmListener alarmListener) {
        // Captured on the caller's thread before queuing, since the task may run on another
        // thread.
        Handler currentHandler = HandlerUtils.currentHandler();
        // ListenerOperation gets this manager, so registration uses this instance's mapper.
        // Selector 12 is alarms, 11 events and 13 trips. On false, RegisterFailed(421) is
        // delivered synchronously to the caller's listener.
        if (!this.executor.TLDoVoid(new callbacks.ListenerOperation(this, alarmListener, currentHandler, 12))) {
            alarmListener.RegisterFailed(421, "TLKit is not Initialized");
        }
    }

    public void ListenForTelematicsEvents(TLTelematicsEventListener eventListener) {
        Handler currentHandler = HandlerUtils.currentHandler();
        if (!this.executor.TLDoVoid(new callbacks.ListenerOperation(this, eventListener, currentHandler, 11))) {
            eventListener.RegisterFailed(421, "TLKit is not Initialized");
        }
    }

    public void ListenForTripEvents(TLActivityListener activityListener) {
        Handler currentHandler = HandlerUtils.currentHandler();
        if (!this.executor.TLDoVoid(new callbacks.ListenerOperation(this, activityListener, currentHandler, 13))) {
            activityListener.RegisterFailed(421, "TLKit is not Initialized");
        }
    }

    public void QueryDrivingScoreForTrip(UUID uuid, TLQueryListener<ArrayList<TLDrivingScore>> queryListener) {
        Handler currentHandler = HandlerUtils.currentHandler();
        // The listener goes both to TLQuery and into the TripQuery task. Selector 0 asks for
        // driving scores, while QueryTrip uses 1 on the same class.
        this.executor.TLQuery(queryListener, new TripQuery(uuid, queryListener, currentHandler, 0));
    }

    public void QueryTelematicsEvent(long eventId, final TLQueryListener<TLTelematicsEvent> queryListener) {
        final Handler currentHandler = HandlerUtils.currentHandler();
        // Adapts the engine's list result to a single-item listener. Failures pass through
        // unchanged.
        final TLQueryListener<ArrayList<TLTelematicsEvent>> singleResultListener = new TLQueryListener<ArrayList<TLTelematicsEvent>>() {

            @Override
            public void OnFail(int errorCode, String errorMessage) {
                queryListener.OnFail(errorCode, errorMessage);
            }

            @Override
            public void Result(ArrayList<TLTelematicsEvent> arrayList) {
                TLTelematicsEvent event;
                // An empty list means no match and is reported as a null event. Otherwise only the
                // first element is delivered and any further ones are dropped.
                if (arrayList.isEmpty()) {
                    event = null;
                } else {
                    event = arrayList.get(0);
                }
                queryListener.Result(event);
            }
        };
        // The adapter, not the caller's listener, is given to both the executor and the task, so
        // every outcome passes through it.
        this.executor.TLQuery(singleResultListener, new TelematicsEventQuery(eventId, singleResultListener, currentHandler, 0));
    }

    public void QueryTrip(UUID uuid, final TLQueryListener<TLTrip> queryListener) {
        final Handler currentHandler = HandlerUtils.currentHandler();
        final TLQueryListener<ArrayList<TLTrip>> singleResultListener = new TLQueryListener<ArrayList<TLTrip>>() {

            @Override
            public void OnFail(int errorCode, String errorMessage) {
                queryListener.OnFail(errorCode, errorMessage);
            }

            @Override
            public void Result(ArrayList<TLTrip> arrayList) {
                TLTrip trip;
                // An empty list gives a null trip; otherwise the first trip is delivered.
                if (arrayList.isEmpty()) {
                    trip = null;
                } else {
                    trip = arrayList.get(0);
                }
                queryListener.Result(trip);
            }
        };
        this.executor.TLQuery(singleResultListener, new TripQuery(uuid, singleResultListener, currentHandler, 1));
    }

    public void QueryTripStateAggregate(Date startDate, Date endDate, TLQueryListener<ArrayList<TLTripStateAggregate>> queryListener) {
        Handler currentHandler = HandlerUtils.currentHandler();
        // QueryOperation with selector 6 requests state aggregates. TagTrip reuses this class with
        // selector 5.
        this.executor.TLQuery(queryListener, new operations.QueryOperation(startDate, endDate, queryListener, currentHandler, 6));
    }

    public void QueryTripTelematicsEvents(String tripId, TLQueryListener<ArrayList<TLTelematicsEvent>> queryListener) {
        Handler currentHandler = HandlerUtils.currentHandler();
        this.executor.TLQuery(queryListener, new TripEventsQuery(tripId, queryListener, currentHandler, 0));
    }

    public void QueryTripTotalDistance(TLQueryListener<Double> queryListener) {
        Handler currentHandler = HandlerUtils.currentHandler();
        // DistanceQuery selector 1 asks for the total distance, and 0 in QueryTripWeeklyDistance
        // for the weekly one.
        this.executor.TLQuery(queryListener, new DistanceQuery(queryListener, currentHandler, 1));
    }

    public void QueryTripWeeklyDistance(TLQueryListener<Double> queryListener) {
        Handler currentHandler = HandlerUtils.currentHandler();
        this.executor.TLQuery(queryListener, new DistanceQuery(queryListener, currentHandler, 0));
    }

    public void QueryTrips(Date startDate, Date endDate, TLQueryListener<ArrayList<TLTrip>> queryListener) {
        // Integer.MAX_VALUE leaves the result count effectively unbounded.
        QueryTrips(startDate, endDate, Integer.MAX_VALUE, queryListener);
    }

    public void SetActivityLabel(String label) {
        // WorkResolver selector 0 carries a label; SetActivityRate uses 1 with the enum value.
        this.executor.TLDoVoid(new WorkResolver(0, label));
    }

    public void SetActivityRate(TLActivityRate activityRate) {
        this.executor.TLDoVoid(new WorkResolver(1, activityRate));
    }

    public UUID StartManualTrip() {
        String tripId = (String) this.executor.TLDoObject(new EngineCall(0));
        // A null id from the engine is reported as null. A non-null string not in UUID form makes
        // UUID.fromString throw IllegalArgumentException.
        if (tripId == null) {
            return null;
        }
        return UUID.fromString(tripId);
    }

    public UUID StartSingleManualTrip() {
        // Uses IndexedOperation(29), a different task class from the EngineCall used by
        // StartManualTrip.
        String tripId = (String) this.executor.TLDoObject(new support.IndexedOperation(29));
        if (tripId == null) {
            return null;
        }
        return UUID.fromString(tripId);
    }

    public void StopAllManualTrips() {
        // EngineCall 1 carries no trip id; the engine decides which trips stop.
        this.executor.TLDoVoid(new EngineCall(1));
    }

    public void StopListeningForTelematicsAlarms(TLTelematicsAlarmListener alarmListener) {
        // UnregisterOperation selectors are 11 for alarms, 12 for events and 10 for trips, a
        // different numbering from ListenerOperation. When the executor returns false, the mapper
        // lookup is still done here.
        if (!this.executor.TLDoVoid(new operations.UnregisterOperation(11, this, alarmListener))) {
            this.wrappers.Unwrap(alarmListener);
        }
    }

    public void StopListeningForTelematicsEvents(TLTelematicsEventListener eventListener) {
        if (!this.executor.TLDoVoid(new operations.UnregisterOperation(12, this, eventListener))) {
            this.wrappers.Unwrap(eventListener);
        }
    }

    public void StopListeningForTripEvents(TLActivityListener activityListener) {
        if (!this.executor.TLDoVoid(new operations.UnregisterOperation(10, this, activityListener))) {
            this.wrappers.Unwrap(activityListener);
        }
    }

    public void StopManualTrip(UUID uuid) {
        this.executor.TLDoVoid(new dispatch.IndexedTask(29, uuid));
    }

    public void TagTrip(UUID uuid, String tag, TLCompletionListener completionListener) {
        Handler currentHandler = HandlerUtils.currentHandler();
        // Uses TLDispatch rather than TLQuery because the result is a completion callback instead
        // of a query result.
        this.executor.TLDispatch(completionListener, new operations.QueryOperation(uuid, tag, completionListener, currentHandler, 5));
    }

    public void TripUpdateUploadDelay(int delay) {
        this.executor.TLDoVoid(new UploadDelayTask(delay, 1));
    }

    public Integer InitialTripUploadDelay() {
        // Getter overload; returns the engine's value or null, with no default.
        return (Integer) this.executor.TLDoObject(new EngineCall(3));
    }

    public void QueryTrips(final Date startDate, final Date endDate, int limit, final TLQueryListener<ArrayList<TLTrip>> queryListener) {
        final Handler currentHandler = HandlerUtils.currentHandler();
        // The lambda runs later with the executor's ContextEngine. All captured values, including
        // limit, are effectively final.
        this.executor.TLQuery(queryListener, contextEngine -> doQueryTrips(startDate, endDate, limit, queryListener, currentHandler, contextEngine));
    }

    public Integer TripUpdateUploadDelay() {
        // EngineCall 2 reads the update delay and EngineCall 3 reads the initial delay.
        return (Integer) this.executor.TLDoObject(new EngineCall(2));
    }
}
