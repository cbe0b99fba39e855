/*
 * Runs the SDK's lifecycle as one shared instance. Init checks Google Play Services, builds the
 * helper managers and a Pal, then creates a ContextEngine asynchronously; the creation callback
 * gives the engine to the shared EngineExecutor and starts listeners and services. The volatile
 * EngineState gates each entry point: Init proceeds only from Destroyed, Destroy only from
 * Initialized, and Ping only while Initialized. Destroy asks the engine to log out and does all
 * teardown in the logout callback, ending with the executor reset and the state back at Destroyed.
 * The activity, fleet and location managers and EngineUtils all hold the same executor, so each
 * reaches whatever engine is currently set on it.
 */
package com.mivaren.internal;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mivaren.apis.TLActivityManager;
import com.mivaren.apis.TLFleetManager;
import com.mivaren.apis.TLLocationManager;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLDeviceCapabilityListener;
import com.mivaren.apis.listeners.TLKitDestroyListener;
import com.mivaren.apis.listeners.TLKitSyncListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLDeviceCapability;
import com.mivaren.apis.objects.TLKitUpdateStatus;
import com.mivaren.apis.objects.TLLaunchOptions;
import com.mivaren.apis.objects.TLMonitoringMode;
import com.mivaren.apis.util.TLDiag;
import com.mivaren.apis.util.auth.TLAuthenticationManager;
import com.mivaren.internal.alarm.NativeAlarmManager;
import com.mivaren.internal.geo.FenceEvent;
import com.mivaren.internal.http.NativeHttpClient;
import com.mivaren.internal.listeners.LogoutListener;
import com.mivaren.internal.listeners.PalListener;
import com.mivaren.internal.motion.ActivityRecognitionService;
import com.mivaren.internal.objects.TLData;
import com.mivaren.internal.pal.Pal;
import com.mivaren.internal.rescue.RestartWorker;
import com.mivaren.internal.rescue.UncaughtExceptionHndlr;
import com.mivaren.internal.update.AutoUpdateManager;
import com.mivaren.internal.util.HandlerUtils;
import com.mivaren.internal.wrappers.WrapperMapper;

import java.lang.ref.WeakReference;

public class EngineManager extends PalListener implements TLKitSyncListener {

    private final static String TAG = "EngineManager";

    /**
     * Volatile so a state written in an engine or handler callback is seen by threads that later
     * call Init, Destroy, Ping or IsInitialized.
     */
    private volatile EngineState state = EngineState.Destroyed;

    /**
     * Starts empty, so a Destroy before any Init finds no context and only reports OnDestroyed.
     */
    private WeakReference<Context> wAppContext = new WeakReference<>(null);

    /**
     * Single executor shared with every manager below; the engine is set on it in the Init success
     * callback and cleared in Destroy.
     */
    private final EngineExecutor engineExecutor = new EngineExecutor();

    private Pal pal;

    private volatile ContextEngine engine;

    private TLAuthenticationManager authManager;

    private TLMonitoringMode monitoringMode;

    private final EngineUtils engineUtils = new EngineUtils(engineExecutor);

    private EngineSyncManager syncManager;

    private AutoUpdateManager autoUpdateManager;

    private ExternalEventsManager externalEventsManager;

    private TLDeviceCapabilityListener capabilityListener;
    private TLKitSyncListener syncListener;

    private final TLActivityManager activityManager = new TLActivityManager(engineExecutor);
    private final TLFleetManager fleetManager = new TLFleetManager(engineExecutor);
    private final TLLocationManager locationManager = new TLLocationManager(engineExecutor);

    private static final EngineManager INSTANCE = new EngineManager();

    private EngineManager() {}

    public static EngineManager Instance() {
        return INSTANCE;
    }

    /**
     * The caller's handler is captured here, before dispatch, so the engine's reply comes back on
     * the caller's thread. On success the account deletion chains into Destroy and reports
     * OnSuccess only after teardown; a failure is passed straight through and the engine stays up.
     */
    public void DeleteAccount(TLCompletionListener listener) {
        Handler handler = HandlerUtils.currentHandler();
        TLCompletionListener deleteListener = new TLCompletionListener() {
            @Override
            public void OnSuccess() {
                Destroy(listener::OnSuccess);
            }

            @Override
            public void OnFail(int errorCode, String errorMessage) {
                listener.OnFail(errorCode, errorMessage);
            }
        };
        engineExecutor.TLDispatch(deleteListener, engine -> deleteAccountOnEngine(deleteListener, handler, engine));
    }

    private static void deleteAccountOnEngine(final TLCompletionListener listener, Handler handler, ContextEngine engine) {
        engine.DeleteAccount(WrapperMapper.WrapListener(TLCompletionListener.class, listener, handler));
    }

    /**
     * When there is no context or the state is not Initialized, OnDestroyed is reported at once
     * with nothing torn down.
     */
    public void Destroy(TLKitDestroyListener listener) {

        TLDiag.i(TAG, "Destroy");

        Context context = wAppContext.get();

        if (context == null) {
            TLDiag.e(TAG, "No context");
            listener.OnDestroyed();
            return;
        }

        if (state != EngineState.Initialized) {
            TLDiag.e(TAG, "Can't destroy TLKit in state: " + state.toString());
            listener.OnDestroyed();
            return;
        }

        // Set before the asynchronous logout, so a second Destroy or an Init arriving meanwhile is
        // rejected by the state checks.
        state = EngineState.Destroying;

        // Services and listeners are stopped before engine.Destroy. resetEngine runs before the
        // state returns to Destroyed, so the executor no longer holds the released engine once
        // Init is allowed again.
        LogoutListener logoutListener = () -> {
            ActivityRecognitionService.onEngineStopped(context);
            RestartWorker.onEngineStopped(context);
            RestartWorker.cancelRestart(context);
            autoUpdateManager.onEngineStopped();
            externalEventsManager.stopListening();
            syncManager.stopListening();
            ForegroundService.stop();

            engine.Destroy();
            engine = null;
            pal.OnDestroy();
            pal = null;

            externalEventsManager = null;
            syncManager = null;
            autoUpdateManager = null;

            syncListener = null;
            capabilityListener = null;
            monitoringMode = null;

            authManager.OnDestroy();
            authManager = null;

            engineExecutor.resetEngine();

            state = EngineState.Destroyed;

            TLDiag.i(TAG, "Destroy Success");

            listener.OnDestroyed();
        };

        // Teardown happens only when the engine invokes the logout callback, which is posted to
        // the handler of the thread calling Destroy.
        engine.LoggedOut(WrapperMapper.WrapListener(LogoutListener.class, logoutListener,
                HandlerUtils.currentHandler()));
    }

    public TLActivityManager ActivityManager() {
        return activityManager;
    }

    public NativeAlarmManager AlarmManager() {
        // Reads pal once into a local so the null check and the use see the same value even if
        // Destroy clears the field between them.
        Pal mgr = this.pal;
        return mgr != null ? mgr.alarmMgr : null;
    }

    public TLAuthenticationManager AuthenticationManager() {
        return authManager;
    }

    public void CheckSdkUpdateStatus(TLQueryListener<TLKitUpdateStatus> listener) {
        AutoUpdateManager mgr = autoUpdateManager;
        // Before Init or after Destroy there is no manager, and the listener is never called.
        if (mgr == null) {
            return;
        }
        mgr.CheckSdkUpdateStatus(listener);
    }

    public EngineUtils EngineUtils() {
        return engineUtils;
    }

    public TLFleetManager FleetManager() {
        return fleetManager;
    }

    public void Init(Context appContext,
                     String reason,
                     TLAuthenticationManager userAuth,
                     TLMonitoringMode monitoringMode,
                     TLLaunchOptions launchOptions,
                     TLDeviceCapabilityListener capabilityListener,
                     TLKitSyncListener syncListener,
                     TLCompletionListener listener) {

        // Only the application context is kept, and only weakly. userAuth is dereferenced in the
        // log line below before the state check, so it must be non-null even for a call that will
        // be rejected.
        final Context context = appContext.getApplicationContext();

        wAppContext = new WeakReference<>(context);

        TLDiag.i(TAG, "Init -> "
                + " user: " + userAuth.User()
                + ", monitoring: " + monitoringMode
                + ", reason: " + reason);

        // Rejects Init while already initialized or mid-transition, reporting error code 0.
        if (state != EngineState.Destroyed) {
            String message = "Can't initialize TLKit in state: " + state.toString();
            TLDiag.e(TAG, message);
            listener.OnFail(0, message);
            return;
        }

        // Any result but SUCCESS aborts with error code 0 before any state changes.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            TLDiag.e(TAG, "Can't initialize TLKit without Google play Services");
            listener.OnFail(0, "Can't initialize TLKit without Google play Services");
            return;
        }

        // The crash handler is installed before the state changes, so a crash during the rest of
        // Init is already covered.
        UncaughtExceptionHndlr.Set(context.getApplicationContext());

        state = EngineState.Initializing;

        this.authManager = userAuth;
        this.monitoringMode = monitoringMode;
        this.capabilityListener = capabilityListener;
        this.syncListener = syncListener;

        // The helper managers are built before ContextEngine.Create because the creation callbacks
        // use them.
        autoUpdateManager = new AutoUpdateManager(wAppContext, engineExecutor);

        syncManager = new EngineSyncManager(engineExecutor, new WeakReference<>(this));

        externalEventsManager = new ExternalEventsManager(wAppContext);

        // In monitored modes the foreground service starts before the engine exists; the failure
        // callback stops it again.
        if (monitoringMode != TLMonitoringMode.UNMONITORED)
            ForegroundService.start(context);

        NativeHttpClient.InitDefaultHttpClient(context);
        pal = new Pal(context, NativeHttpClient.DefaultHttpClient(), new WeakReference<>(this));

        TLData dataMapper = new TLData(context, launchOptions);

        ContextEngine.CreateCallback engineCallback = new ContextEngine.CreateCallback() {
            @Override
            public void OnSuccess(ContextEngine contextEngine) {
                engine = contextEngine;
                // The engine is set on the executor first so that the listener registration
                // startListening routes through the executor has an engine to run on.
                engineExecutor.setEngine(engine);

                syncManager.startListening();

                if (monitoringMode != TLMonitoringMode.UNMONITORED) {
                    externalEventsManager.startListening();
                    autoUpdateManager.onEngineStarted();
                    RestartWorker.onEngineStarted(context);
                    ActivityRecognitionService.onEngineStarted(context);
                }

                TLDiag.i(TAG, "Init Success");
                // The state becomes Initialized before OnSuccess, so the caller can already use
                // the SDK and IsInitialized returns true inside its callback.
                state = EngineState.Initialized;
                listener.OnSuccess();
                CheckDeviceCapability();
            }

            @Override
            public void OnFail(int errorCode, String errorMessage) {
                if (monitoringMode != TLMonitoringMode.UNMONITORED)
                    ForegroundService.stop();

                String message = "Init failure: " + errorMessage;
                TLDiag.e(TAG, message);
                // Returning to Destroyed lets Init be retried. Fields assigned earlier in Init
                // stay set until the next Init replaces them.
                state = EngineState.Destroyed;
                listener.OnFail(errorCode, message);
            }
        };

        ContextEngine.Create(context.getClassLoader(), pal, dataMapper, userAuth, monitoringMode, engineCallback);
    }

    public boolean IsInitialized() {
        // Reads the shared instance's state, which is the same object as this.
        return INSTANCE.state == EngineState.Initialized;
    }

    public TLLocationManager LocationManager() {
        return locationManager;
    }

    public void Ping(boolean highPriority, String reason) {

        TLDiag.i(TAG, "Ping: highPriority "+highPriority+" | reason: " + reason);

        EngineManager mgr = INSTANCE;

        // Pings are logged but otherwise ignored unless the engine is Initialized.
        if (mgr.state != EngineState.Initialized)
            return;

        if (mgr.monitoringMode != TLMonitoringMode.UNMONITORED) {
            // In monitored modes the foreground service is restarted only when the update manager
            // reports it should resume for this priority and reason.
            if (autoUpdateManager.resumeForegroundService(highPriority, reason)) {
                Context context = wAppContext.get();
                if (context != null)
                    ForegroundService.start(context);
            }
        }

        // Re-sends any stored push token; a token that failed earlier is retried on every ping.
        EngineUtils().CheckPushToken(wAppContext.get());

        mgr.CheckDeviceCapability();

        // Runs the update check for its side effects only; both outcomes are ignored.
        mgr.CheckSdkUpdateStatus(new TLQueryListener<TLKitUpdateStatus>() {
            @Override
            public void Result(TLKitUpdateStatus status) {
                // Do nothing
            }

            @Override
            public void OnFail(int errorCode, String errorMessage) {
                // Do nothing
            }
        });
    }

    public void ResetSdkUpdateStatus() {
        AutoUpdateManager mgr = autoUpdateManager;
        if (mgr == null) {
            return;
        }
        mgr.resetSdkUpdateStatus();
    }

    @Override
    public void onCapabilityUpdate(TLDeviceCapability capability) {

        TLDiag.i(TAG, "onCapabilityUpdate -> " + capability.missingPermissions());

        if (monitoringMode != TLMonitoringMode.UNMONITORED) {
            Context context = wAppContext.get();
            if (context != null) {
                // A granted location permission restarts the foreground service, and the
                // activity-permission state is passed on in either case; both happen only in
                // monitored modes while the context is alive.
                if (capability.locationPermissionGranted) {
                    ForegroundService.start(context);
                }
                ActivityRecognitionService.onPermissionChanged(context, capability.activityPermissionGranted);
            }
        }

        capabilityListener.onCapabilityUpdate(capability);
    }

    @Override
    public void onEngineSynchronized() {

        TLDiag.i(TAG, "onEngineSynchronized");

        // Copies the listener into a local so that a Destroy clearing the field between the null
        // check and the call cannot affect the call.
        TLKitSyncListener slistener = syncListener;

        if (slistener == null)
            return;

        slistener.onEngineSynchronized();
    }

    @Override
    public void onFenceEvent(FenceEvent event) {
        // Every geofence event counts as a high-priority ping.
        Ping(true,"Geofence event: " + event.toString());
    }

    /**
     * Stops the foreground service without changing the engine state; a later Ping can start it
     * again when the update manager allows.
     */
    public void suspendForegroundService() {
        TLDiag.i(TAG, "suspendForegroundService");
        ForegroundService.stop();
    }

    private void CheckDeviceCapability() {
        Pal mgr = this.pal;
        if (mgr != null)
            mgr.capMgr.checkCapability();
    }
}
