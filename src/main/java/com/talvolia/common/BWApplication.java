/*
 * Starts and stops the app's services and the TLKit engine for the whole process. onCreate sets up
 * the ServiceRegistry and, when a session is stored, calls startServices. startServices schedules
 * the periodic SyncWorker, then initializes TLKit with credentials from SessionStore, and its
 * completion records the running mode in engineMode. changeMonitorMode and logout go through
 * TLKit.Destroy before restarting or clearing. Every public operation reports to an optional
 * ServiceCallback through succeed and fail, and fail also logs a warning.
 */
package com.talvolia.common;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.core.MonitorMode;
import app.core.SessionStore;
import app.fleet.AppConfig;
import app.fleet.ServiceRegistry;
import app.fleet.SyncManager;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLDeviceCapabilityListener;
import com.mivaren.apis.listeners.TLKitSyncListener;
import com.mivaren.apis.objects.TLDeviceCapability;
import com.mivaren.apis.objects.TLLaunchOptions;
import com.mivaren.apis.objects.TLMonitoringMode;
import com.mivaren.apis.util.TLDiag;
import com.mivaren.apis.util.auth.TLAuthenticationManager;
import com.mivaren.apis.util.auth.TLDefaultAuthenticationManager;
import com.talvolia.workers.SyncWorker;

import java.util.concurrent.TimeUnit;

/**
 * The application: the process-wide start of the app's services and of the SDK. The services are
 * created when the app starts; the SDK's engine runs while somebody is signed in, in the monitoring
 * mode the user chose.
 */
public class BWApplication extends Application implements Configuration.Provider {

    private static final String TAG = "BWApplication";

    /**
     * Told how starting the services, changing the monitoring mode or signing out ended.
     */
    public interface ServiceCallback {
        void onSuccess();

        void onFailure(String message);
    }

    /**
     * The mode the running engine was started in; null while it is not running.
     */
    private volatile TLMonitoringMode engineMode;

    /**
     * When the application started, in epoch milliseconds.
     */
    public long startTime;

    /**
     * WorkManager starts on first use with this configuration (no library manifest registers it); it
     * schedules work in the app's default process, the one named after the package.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
        ServiceRegistry.getInstance(this);
        // At process start only the engine is started, without push registration and with no
        // callback to receive the outcome.
        if (SessionStore.getInstance(this).isLoggedIn()) {
            startServices(true, false, null);
        }
    }

    /**
     * Starts the services of the signed-in account: with startSensing the SDK's engine, in the
     * stored monitoring mode, and with startReg the push token's registration with it.
     */
    public void startServices(boolean startSensing, final boolean startReg, final ServiceCallback callback) {
        SessionStore session = SessionStore.getInstance(this);
        if (!session.isLoggedIn()) {
            fail(callback, "Not signed in");
            return;
        }
        // KEEP leaves an already enqueued SyncWorker as it is, so repeated calls (every launch,
        // every mode change) do not restart its period.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("SyncWorker", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(SyncWorker.class, PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS,
                        TimeUnit.MILLISECONDS).build());
        // A running engine is not restarted here even when the stored mode differs;
        // changeMonitorMode destroys it first for that case.
        if (!startSensing || TLKit.IsInitialized()) {
            succeed(callback);
            return;
        }
        // Read from storage, so a new mode must be stored before this call, as changeMonitorMode
        // does.
        final TLMonitoringMode mode = engineMode(MonitorMode.getState(this));
        TLAuthenticationManager authManager;
        // A RuntimeException while fetching the config or building the manager reaches the
        // callback as a failure instead of propagating.
        try {
            AppConfig config = (AppConfig) ServiceRegistry.getInstance(this).getService(29);
            authManager = new TLDefaultAuthenticationManager(this, session.getApiKey(), config.area,
                    session.getIdentity(), session.getPassword(),
                    result -> TLDiag.i(TAG, "Authentication: " + result.state + " " + result.message));
        } catch (RuntimeException e) {
            fail(callback, "Can't start TLKit: " + e.getMessage());
            return;
        }
        TLDiag.i(TAG, "Starting TLKit in mode " + mode);
        // The outcome arrives in the completion listener, and only there are engineMode set and
        // the callback told.
        TLKit.Init(this, "startServices", authManager, mode, new TLLaunchOptions(),
                new TLDeviceCapabilityListener() {
                    @Override
                    public void onCapabilityUpdate(TLDeviceCapability capability) {
                        TLDiag.i(TAG, "Missing permissions: " + capability.missingPermissions());
                    }
                },
                new TLKitSyncListener() {
                    // Each engine synchronization starts a sync of the SyncManager service with no
                    // callback, so the outcome of that sync is not reported.
                    @Override
                    public void onEngineSynchronized() {
                        ((SyncManager) ServiceRegistry.getInstance(BWApplication.this).getService(24)).sync(null);
                    }
                },
                new TLCompletionListener() {
                    @Override
                    public void OnSuccess() {
                        // Recorded only on success; changeMonitorMode compares against it to
                        // decide whether a restart is needed.
                        engineMode = mode;
                        if (startReg) {
                            TLKit.EngineUtils().CheckPushToken(BWApplication.this);
                        }
                        succeed(callback);
                    }

                    @Override
                    public void OnFail(int errorCode, String errorMessage) {
                        fail(callback, errorMessage);
                    }
                });
    }

    /**
     * Stores the mode and, when the running engine monitors otherwise, restarts it in the new one.
     */
    public void changeMonitorMode(MonitorMode.State state, final boolean startSensing,
                                  final boolean startReg, final ServiceCallback callback) {
        MonitorMode.setState(this, state);
        TLMonitoringMode mode = engineMode(state);
        // Example: the engine runs in AUTOMATIC and the new state maps to UNMONITORED. The two
        // differ, so the engine is destroyed and startServices starts it again in UNMONITORED. A
        // state that maps to AUTOMATIC again skips Destroy, and startServices succeeds at once
        // because TLKit is still initialized. With startSensing false, a destroyed engine stays
        // stopped.
        if (TLKit.IsInitialized() && engineMode != mode) {
            TLKit.Destroy(() -> {
                engineMode = null;
                startServices(startSensing, startReg, callback);
            });
        } else {
            startServices(startSensing, startReg, callback);
        }
    }

    /**
     * Stops the engine and forgets the session and what the services hold of it.
     */
    public void logout(final ServiceCallback callback) {
        // The clearing runs in Destroy's completion, after the engine has stopped; logout has no
        // failure path, so the callback only ever sees success.
        TLKit.Destroy(() -> {
            engineMode = null;
            SessionStore.getInstance(this).clear();
            journey.sync.JourneyManager.getInstance(this).clear();
            MonitorMode.setState(this, MonitorMode.State.AUTOMATIC);
            ServiceRegistry.getInstance(this).reset();
            succeed(callback);
        });
    }

    /**
     * The monitoring mode the user chose. Asked of the engine too, a monitoring mode in which the
     * engine is not monitoring trips (off duty) reads as MUTED.
     */
    public MonitorMode.State getTrackingState(boolean askEngine) {
        MonitorMode.State state = MonitorMode.getState(this);
        // Example: the stored state monitors trips, but the engine reports IsMonitoringTrips false
        // (off duty), so MUTED is returned. Without askEngine, or with the engine stopped, the
        // stored state is returned unchanged.
        if (askEngine && TLKit.IsInitialized() && MonitorMode.isMonitoring(state)
                && !TLKit.EngineUtils().IsMonitoringTrips()) {
            return MonitorMode.State.MUTED;
        }
        return state;
    }

    /**
     * After an on-duty change: with sync, brings the account's state (schedules) up to date; with
     * apply, tells the engine again whether the user's mode monitors trips.
     */
    public void refreshOnDutyState(boolean sync, final boolean apply, final ServiceCallback callback) {
        // Fails up front when there is no engine, even when only a sync was asked for.
        if (!TLKit.IsInitialized()) {
            fail(callback, "TLKit is not initialized");
            return;
        }
        // Shared by both paths. After a requested sync it runs only on success, so a failed sync
        // leaves the engine's trip monitoring untouched.
        final Runnable applyMode = () -> {
            if (apply) {
                TLKit.EngineUtils().MonitorTrips(MonitorMode.isMonitoring(MonitorMode.getState(this)));
            }
            succeed(callback);
        };
        if (!sync) {
            applyMode.run();
            return;
        }
        ((SyncManager) ServiceRegistry.getInstance(this).getService(24)).sync(new SyncManager.Callback() {
            @Override
            public void onSuccess() {
                applyMode.run();
            }

            @Override
            public void onFailure(String error) {
                fail(callback, error);
            }
        });
    }

    /**
     * The engine's mode for the app's: MUTED is not monitored either.
     */
    private static TLMonitoringMode engineMode(MonitorMode.State state) {
        // Manual is checked first, so a manual state maps to MANUAL whatever isMonitoring says of
        // it. Of the other states, monitoring ones map to AUTOMATIC and the rest to UNMONITORED.
        if (MonitorMode.isManual(state)) {
            return TLMonitoringMode.MANUAL;
        }
        return MonitorMode.isMonitoring(state) ? TLMonitoringMode.AUTOMATIC : TLMonitoringMode.UNMONITORED;
    }

    private static void succeed(ServiceCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private static void fail(ServiceCallback callback, String message) {
        TLDiag.w(TAG, message);
        if (callback != null) {
            callback.onFailure(message);
        }
    }
}
