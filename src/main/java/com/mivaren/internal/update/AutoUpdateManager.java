/*
 * Decides when the SDK may update itself, and whether its foreground service should stay suspended
 * while that happens. The latest update status is cached as JSON in shared preferences and is
 * refreshed through the executor at most once per six-hour window. Once the engine starts, a
 * broadcast receiver tracks charger plug and unplug events. Plugging in runs launch, which chains
 * preUpdateCheck and then autoUpdate. Together they gate on background state, a pending unlocked
 * version, power, network and a stationary activity before stepping the persisted attempt counter
 * held by AutoUpdateState. resumeForegroundService reads the same cached status and attempt state
 * to tell callers whether an update sequence is under way.
 */
package com.mivaren.internal.update;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;

import com.mivaren.apis.QueryRequest;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLActivityType;
import com.mivaren.apis.objects.TLKitUpdateStatus;
import com.mivaren.apis.util.TLDiag;
import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;
import com.mivaren.internal.EngineManager;
import com.mivaren.internal.util.HandlerUtils;
import com.mivaren.internal.util.Preferences;
import com.mivaren.internal.wrappers.WrapperMapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class AutoUpdateManager {
    private static final String LOG_AREA = "AutoUpdateManager";
    /**
     * Preferences key holding the cached update status as JSON, written by SetSdkUpdateStatus and
     * read back by GetSdkCurrentStatus.
     */
    private static final String PREF_SDK_UPDATE_STATUS_V1_KEY = "SDK_UPDATE_STATUS_V1_KEY";

    /**
     * Held weakly, so each method that needs a context first calls get() and returns early or
     * false when it is gone.
     */
    private final WeakReference<Context> wAppContext;
    private final SharedPreferences preferences;
    private final EngineExecutor executor;

    private BroadcastReceiver receiver;
    /**
     * Starts false and is flipped by the power receiver through setPowerConnected, so no charger
     * is assumed until a plug-in broadcast arrives.
     */
    private boolean isPowerConnected;

    /**
     * Wall-clock milliseconds of the last fetch that returned a status; 0 makes the next
     * CheckSdkUpdateStatus query instead of using the cache.
     */
    private long lastSdkUpdateStatus = 0;
    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms, the window in which CheckSdkUpdateStatus answers from
     * the cache.
     */
    private final long SdkUpdateStatusInterval = 6 * 60 * 60 * 1000L;

    public AutoUpdateManager(WeakReference<Context> wAppContext, EngineExecutor executor) {
        this.wAppContext = wAppContext;
        this.executor = executor;

        final Context context = wAppContext.get();
        preferences = Preferences.Instance(context);
    }

    /**
     * Passing null removes the key, so GetSdkCurrentStatus returns null until a new status is
     * stored.
     */
    private void SetSdkUpdateStatus(TLKitUpdateStatus status) {
        if (status == null) {
            preferences.edit().remove(PREF_SDK_UPDATE_STATUS_V1_KEY).apply();
        } else {
            preferences.edit().putString(PREF_SDK_UPDATE_STATUS_V1_KEY, status.ToJsonStr()).apply();
        }
    }

    /**
     * Unlike CheckSdkUpdateStatus, this skips the local cache and hands the listener, wrapped
     * together with the given handler, to the engine's own status check.
     */
    public static void queryEngineSdkUpdateStatus(TLQueryListener listener,
                                                  Handler handler,
                                                  ContextEngine engine)
    {
        checkSdkUpdateStatusOnEngine(listener, handler, engine);
    }


    /**
     * Result of the connectivity probe: eWifi needs a network that has both internet capability
     * and a wifi transport, and eNone means no usable network was found.
     */
    public enum ConnectivityStatus {
        eNone,
        eWifi,
        eOther
    }
    /**
     * Returns true once an attempt step has been taken for the cached minimal version, and false
     * when any gate fails. The gates are: context alive, optional precheck, charger, some network,
     * stationary activity and a stored status.
     */
    private boolean autoUpdate(boolean checkPrecondition) {
        final Context context = wAppContext.get();
        if (context == null) return false;

        // launch passes false because it has already run preUpdateCheck just before.
        if (checkPrecondition && !preUpdateCheck()) {
            TLDiag.d(LOG_AREA, "autoUpdate: aborted -> precheck");
            return false;
        }

        if (!isPowerConnected()) {
            TLDiag.d(LOG_AREA, "autoUpdate: aborted -> no power source");
            return false;
        }

        final ConnectivityStatus connectivity = connectivity(context);
        if (connectivity == ConnectivityStatus.eNone) {
            TLDiag.d(LOG_AREA, "autoUpdate: aborted -> no connectivity");
            return false;
        }

        if (EngineManager.Instance().ActivityManager().CurrentActivityType() != TLActivityType.STATIONARY) {
            TLDiag.d(LOG_AREA, "autoUpdate: aborted -> not stationary: " +
                    EngineManager.Instance().ActivityManager().CurrentActivityType());
            return false;
        }

        final TLKitUpdateStatus currentStatus = GetSdkCurrentStatus();
        if (currentStatus == null) {
            TLDiag.d(LOG_AREA, "autoUpdate: aborted -> no current status");
            return false;
        }

        final String currentVersion = currentStatus.MinimalTLKitVersion();
        final AutoUpdateState autoUpdateState = AutoUpdateState.getInstance(context);

        // check attempt count
        autoUpdateState.updateAttempt(currentVersion);
        // updateAttempt has just run, so the count is 0 for a new version. It rises by one only
        // when the previous attempt is more than 36 hours old, so repeated calls inside that
        // window land in the same case. Example: the first charge with version X gives 0; charging
        // again 40 h later gives 1; charging again after another 36 h or more gives 2.
        switch (autoUpdateState.attemptCount()) {
            case 0: {
                TLDiag.d(LOG_AREA, "autoUpdate: first attempt");
                // On count 0, only wifi leads to suspension. Because the count holds at 0 for 36
                // hours, a later launch on wifi within that window still takes this path.
                if (connectivity == ConnectivityStatus.eWifi) {
                    TLDiag.d(LOG_AREA, "autoUpdate: first attempt Success (wifi connectivity) -> suspendForegroundService");
                    suspendForegroundService();
                } else {
                    TLDiag.d(LOG_AREA, "autoUpdate: first attempt Failure (no wifi connectivity)");
                }
                break;
            }
            case 1: {
                TLDiag.d(LOG_AREA, "autoUpdate: second attempt -> suspendForegroundService");
                suspendForegroundService();
                break;
            }
            // Count 2 or more locks this version. preUpdateCheck and resumeForegroundService then
            // treat it as locked until a different minimal version is stored.
            default: {
                TLDiag.d(LOG_AREA, "autoUpdate: third attempt -> lock attempt for this version");
                autoUpdateState.lockAttempt();
                break;
            }
        }

        return true;
    }

    /**
     * Static setters take the manager explicitly, so the anonymous receiver and listener can call
     * them with AutoUpdateManager.this.
     */
    public static void setPowerConnected(AutoUpdateManager manager, boolean connected) {
        manager.isPowerConnected = connected;
    }

    public static void setLastSdkUpdateStatus(AutoUpdateManager manager, long timestamp) {
        manager.lastSdkUpdateStatus = timestamp;
    }

    private ConnectivityStatus connectivity(Context context) {
        // From API 23 the active network is inspected; on older levels the probe walks every
        // network.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? connectivity23(context) : connectivityPre23(context);
    }

    /**
     * API >= 23; needs ACCESS_NETWORK_STATE permission
     * @param context context
     * @return ConnectivityStatus
     */
    private ConnectivityStatus connectivity23(Context context) {
        final ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network network = cm.getActiveNetwork();
            if (network == null) return ConnectivityStatus.eNone;
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities == null) return ConnectivityStatus.eNone;
            // An active network whose capabilities are present but lack internet, or that is not
            // wifi, still reports eOther rather than eNone.
            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return ConnectivityStatus.eWifi;
            }

            return ConnectivityStatus.eOther;
        }

        return ConnectivityStatus.eNone;
    }

    @SuppressWarnings({"deprecation"})
    private ConnectivityStatus connectivityPre23(Context context) {
        final ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            final Network[] networks = cm.getAllNetworks();
            // The first network with internet capability decides the result, so array order
            // matters: if a non-wifi network with internet comes first, the result is eOther even
            // when wifi is also up.
            for (Network n : networks) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(n);
                if (networkCapabilities == null) continue;
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return ConnectivityStatus.eWifi;
                    } else {
                        return ConnectivityStatus.eOther;
                    }
                }
            }
        }

        return ConnectivityStatus.eNone;
    }

    public static void storeSdkUpdateStatus(AutoUpdateManager manager, TLKitUpdateStatus status) {
        manager.SetSdkUpdateStatus(status);
    }

    public static void launchAutoUpdate(AutoUpdateManager manager) {
        manager.launch();
    }

    private boolean isForeground() {
        // getMyMemoryState fills in this process's importance; both FOREGROUND and VISIBLE count
        // as being in the foreground.
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    private boolean isPowerConnected() {
        return isPowerConnected;
    }

    private static void checkSdkUpdateStatusOnEngine(final TLQueryListener listener, Handler handler, ContextEngine engine) {
        engine.CheckSdkUpdateStatus(WrapperMapper.WrapListener(TLQueryListener.class, listener, handler));
    }

    private void launch() {
        Context context = wAppContext.get();
        if (context == null) return;

        // Failing the precheck ends here, so autoUpdate never runs for a foreground app, a stopped
        // engine, a missing version or a locked version.
        if (!preUpdateCheck()) return;

        // Main part of the checks
        autoUpdate(false);
    }

    /**
     * Returns true only when the app is not in the foreground, the engine is initialized, the
     * cached status reports an available or mandatory update with a non-empty minimal version, and
     * that version is not locked.
     */
    private boolean preUpdateCheck() {
        final Context context = wAppContext.get();
        if (context == null) return false;

        if (isForeground()) {
            TLDiag.d(LOG_AREA, "preUpdateCheck: Failure -> app in foreground");
            return false;
        }

        if (!EngineManager.Instance().IsInitialized()) {
            TLDiag.d(LOG_AREA, "preUpdateCheck: Failure -> TLKit already stopped");
            return false;
        }

        final TLKitUpdateStatus updateStatus = GetSdkCurrentStatus();

        // Did we find a new SDK to update?
        if (updateStatus == null || (!updateStatus.UpdateAvailable() && !updateStatus.UpdateMandatory())) {
            TLDiag.d(LOG_AREA, "preUpdateCheck: Failure -> No update available/mandatory (reset attempt)" );
            // Clears version, count, timestamp and lock, so a later update starts again from count
            // 0 and unlocked.
            AutoUpdateState.getInstance(context).removeAttempt();
            return false;
        }

        final String minimalVersion = updateStatus.MinimalTLKitVersion();
        // The check is needed because the persisted state defaults to an empty version string, so
        // an empty minimal version would be compared against that default.
        if (minimalVersion == null || minimalVersion.isEmpty()) {
            TLDiag.d(LOG_AREA, "preUpdateCheck: Failure -> No update version available");
            return false;
        }

        // Did the current update version already fail 3 times
        if (AutoUpdateState.getInstance(context).attemptLocked(minimalVersion)) {
            TLDiag.d(LOG_AREA, "preUpdateCheck: Failure -> attempt locked, will not re-try with this version");
            return false;
        }

        TLDiag.d(LOG_AREA, "preUpdateCheck: Success");
        return true;
    }

    private void registerBatteryState() {
        TLDiag.d(LOG_AREA, "registerBatteryState");

        // The null guard keeps repeated engine starts from registering a second receiver.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action == null) return;

                    if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                        TLDiag.i(LOG_AREA,"ACTION_POWER_CONNECTED");
                        // The flag is set before launching because autoUpdate reads it to decide
                        // whether to proceed.
                        setPowerConnected(AutoUpdateManager.this, true);
                        launchAutoUpdate(AutoUpdateManager.this);

                    } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                        TLDiag.i(LOG_AREA,"ACTION_POWER_DISCONNECTED");
                        setPowerConnected(AutoUpdateManager.this, false);

                        // Unplugging does not call launch; it only clears the flag and pings the
                        // engine with the action name as the reason.
                        EngineManager.Instance().Ping(true, "ACTION_POWER_DISCONNECTED");
                    }
                }
            };

            try {
                Context context = wAppContext.get();
                if (context == null) return;
                IntentFilter ifilter = new IntentFilter();
                ifilter.addAction(Intent.ACTION_POWER_CONNECTED);
                ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                // Registered on the application context, which is also where
                // unregisterBatteryState removes it.
                context.getApplicationContext().registerReceiver(receiver, ifilter);
            } catch (Exception e) {
                TLDiag.d(LOG_AREA, "registerBatteryState error: " + e);
            }
        }
    }

    private void suspendForegroundService() {
        TLDiag.d(LOG_AREA, "suspendForegroundService: will try auto update");
        EngineManager.Instance().suspendForegroundService();
    }

    private void unregisterBatteryState() {
        TLDiag.d(LOG_AREA, "unregisterBatteryState");
        final Context context = wAppContext.get();
        if (context == null) return;

        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                TLDiag.d(LOG_AREA, "unregisterBatteryState error: " + e);
            }
            // Cleared even if unregistering threw, so the next registerBatteryState builds and
            // registers a fresh receiver.
            receiver = null;
        }
    }

    /*
        ====================
        PUBLIC METHODS
        ====================
    */

    public void CheckSdkUpdateStatus(final TLQueryListener<TLKitUpdateStatus> listener) {
        // Example: with the last fetch at time T, a call at T+5h returns the cached status, which
        // may be null, while a call at T+7h queries again. A value of 0, from construction or a
        // reset, always queries.
        if ((System.currentTimeMillis() - this.lastSdkUpdateStatus) < SdkUpdateStatusInterval) {
            listener.Result(this.GetSdkCurrentStatus());
            return;
        }

        final Handler handler = HandlerUtils.currentHandler();
        final TLQueryListener<ArrayList<TLKitUpdateStatus>> internalListener = new TLQueryListener<ArrayList<TLKitUpdateStatus>>() {
            @Override
            public void Result(ArrayList<TLKitUpdateStatus> value) {
                TLKitUpdateStatus sdkUpdateStatus = null;
                // Only the first element is used. An empty list leaves the cache and timestamp
                // unchanged, so the listener gets null and the next call queries again.
                if (!value.isEmpty()) {
                    sdkUpdateStatus = value.get(0);
                    storeSdkUpdateStatus(AutoUpdateManager.this, sdkUpdateStatus);
                    setLastSdkUpdateStatus(AutoUpdateManager.this, System.currentTimeMillis());
                }
                listener.Result(sdkUpdateStatus);
            }

            @Override
            public void OnFail(final int errCode, final String errStr) {
                listener.OnFail(errCode, errStr);
            }
        };

        QueryRequest request = new QueryRequest(internalListener, handler, 15);
        // The same listener object serves as both the request's callback and the query callback.
        this.executor.TLQuery(internalListener, request);
    }

    public TLKitUpdateStatus GetSdkCurrentStatus() {
        final String jsonStatus = preferences.getString(PREF_SDK_UPDATE_STATUS_V1_KEY, null);
        // A missing or empty value short-circuits to null before any JSON parsing.
        if (jsonStatus == null || jsonStatus.isEmpty()) return null;
        return new TLKitUpdateStatus(jsonStatus);
    }

    public void onEngineStarted() {
        registerBatteryState();
    }

    public void onEngineStopped() {
        // Clears the cached status and the fetch time, so the first check after a restart queries
        // afresh.
        resetSdkUpdateStatus();
        unregisterBatteryState();
    }

    public void resetSdkUpdateStatus() {
        SetSdkUpdateStatus(null);
        this.lastSdkUpdateStatus = 0;
    }

    /**
     * Returns:
     *  true  | if foreground service can be resumed/started.
     *  false | if there are precondition not met to suspend the foreground service
     *        |     (in this case, auto update expects another launch,
     *        |      e.g. when battery power is connected)
     */
    public boolean resumeForegroundService(boolean highPriority, String origin) {
        // Callers passing highPriority always get true. Otherwise false comes back only when all of these
        // hold: an update is pending for an unlocked version, the attempt is under 36 h old, a
        // charger is connected and some network is up.
        final Context context = wAppContext.get();
        // Without a context this returns false even when highPriority is true.
        if (context == null) {
            return false;
        } else if (highPriority) {
            return true;
        }

        // The state is read fresh from preferences on each call, so it reflects writes from
        // autoUpdate and preUpdateCheck.
        AutoUpdateState autoUpdateState = AutoUpdateState.getInstance(context);

        // Check last attempt start time reach 36 hours
        if (autoUpdateState.attemptExpired()) {
            // A timestamp of 0 counts as expired. That value comes from the initial default, from
            // removeAttempt and from lockAttempt, so having no attempt or a locked attempt both
            // return true here.
            TLDiag.d(LOG_AREA, "resumeForegroundService: YES -> attempt expired");
            return true; // resume foreground service automatically, let's see what happens
        }

        final TLKitUpdateStatus updateStatus = GetSdkCurrentStatus();
        if (updateStatus == null || (!updateStatus.UpdateAvailable() && !updateStatus.UpdateMandatory())) {
            AutoUpdateState.getInstance(context).removeAttempt();
            return true; // Try to start/resume foreground service, lets see what happens
        }

        final String minimalVersion = updateStatus.MinimalTLKitVersion();
        if (minimalVersion == null || minimalVersion.isEmpty()) {
            TLDiag.d(LOG_AREA, "resumeForegroundService: YES -> No update version available");
            return true; // Try to start/resume foreground service, lets see what happens
        }

        // Did the current update version already fail 3 times
        if (autoUpdateState.attemptLocked(minimalVersion)) {
            TLDiag.d(LOG_AREA, "resumeForegroundService: YES -> attempt locked, will not re-try with this version");
            return true; // resume foreground service automatically, let's see what happens
        }

        // Not connected to charger -> lets the caller handle that
        if (!isPowerConnected()) {
            TLDiag.d(LOG_AREA, "resumeForegroundService: YES -> no power source");
            return true; // While power is not connected we can't do anything
        }

        // No connectivity at all -> let the caller handle that
        if (connectivity(context) == ConnectivityStatus.eNone) {
            TLDiag.d(LOG_AREA, "resumeForegroundService: YES -> no connectivity");

            return true; // Try to start/resume foreground service, lets see what happens
        }

        // Reaching this line means an unexpired attempt exists for an unlocked pending version
        // while charging with some network, so the suspension is kept.
        TLDiag.d(LOG_AREA, "resumeForegroundService: NO");
        return false; // Do not resume foreground service, we have an auto update sequence running
    }
}
