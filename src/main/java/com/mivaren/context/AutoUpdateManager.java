/*
 * Restarts the engine to pick up an SDK update only when all of these hold: the app is in the
 * background, the service state is not Stopped, an update is available or mandatory for a version
 * that is not locked, the battery is charging or full, a network is up and the current activity is
 * stationary. A battery receiver registered by onEngineStarted calls launch on each broadcast
 * while powered. If a check after the precheck fails, launch queues RetryWorker to try again ten
 * minutes later. AutoUpdateState's attempt count picks the action, and shouldLockRestart answers
 * true under the same update, power and network conditions unless forced or expired.
 */
package com.mivaren.context;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

/**
 * Tries to perform an SDK auto update (by destroying the engine) when an update
 * is available or mandatory, the phone is charging, connected and stationary.
 */
public class AutoUpdateManager {
    private static final String LOG_AREA = "AutoUpdateManager";

    /**
     * Derived by connectivity(). eNone covers no manager, no active network, or a disconnected
     * one; eWifi is given only for a connected TYPE_WIFI network.
     */
    public enum ConnectivityStatus { eNone, eWifi, eOther };

    /**
     * Runs the checks in order and returns false as soon as one fails, which makes launch schedule
     * a retry. It returns true once an action is decided, including a first attempt without Wi-Fi,
     * so no retry is queued then. From launch, byWorker is false because launch has just run
     * preUpdateCheck; the worker passes true to run those checks again.
     */
    private static boolean autoUpdate(@NonNull Context ctx, boolean byWorker) {
        /*
        * check update available/mandatory for min SDK version
        * */
        if ( byWorker && !preUpdateCheck(ctx))
        {
            Diag.d(LOG_AREA, "autoUpdate: aborted -> precheck");
            return false;
        }
        /*
        * check power on
        * */
        if ( !isPowerConnected(ctx))
        {
            Diag.d(LOG_AREA, "autoUpdate: aborted -> no power source");
            return false;
        }
        /*
         * check connectivity
         * */
        ConnectivityStatus connStatus = connectivity(ctx);
        if (connStatus == ConnectivityStatus.eNone)
        {
            Diag.d(LOG_AREA, "autoUpdate: aborted -> no connectivity");
            return false;
        }
        /*
        *  only update while stationary
        */
        if (Engine.CurrentActivityType() != Engine.ActivityType.STATIONARY)
        {
            Diag.d(LOG_AREA, "autoUpdate: aborted -> not stationary: " + Engine.CurrentActivityType());
            return false;
        }

        // The attempt count below is read after updateAttempt(minSdkVersion), so the switch sees
        // whatever that call changed.
        String minSdkVersion = ContextService.GetSdkCurrentStatus(ctx).MinimalSdkVersion();
        AutoUpdateState attempt = AutoUpdateState.getInstance(ctx);
        attempt.updateAttempt( minSdkVersion);

        // At count 0 on mobile data nothing is destroyed and true is returned. At count 1 the
        // engine is destroyed on any connection. At 2 or above the attempt is locked, after which
        // preUpdateCheck and shouldLockRestart refuse that version.
        switch (attempt.attemptCount()) {
          case 0: {
              Diag.d(LOG_AREA, "autoUpdate: first attempt");
              if (connStatus == ConnectivityStatus.eWifi)
              {
                  Diag.d(LOG_AREA, "autoUpdate: first attempt Success (wifi connectivity) -> destroyEngine" );
                  destroyEngine(ctx);
                  break;
              } else {
                  Diag.d(LOG_AREA, "autoUpdate: first attempt Failure (no wifi connectivity)");
                  return true;
              }
          }
          case 1: {
              Diag.d(LOG_AREA, "autoUpdate: second attempt -> destroyEngine");
              destroyEngine(ctx);
              break;
          }
          default:  // third or later attempt
          {
              Diag.d(LOG_AREA, "autoUpdate: third attempt -> lock attempt for this version");
              attempt.lockAttempt();
          }
        }
        return true;
    }

    /**
     * Returns true only when all of these hold: not forced, the attempt has not expired, an update
     * is available or mandatory with a non-empty version that is not locked, power is connected
     * and a network is up. force returns before any state is read.
     */
    public static boolean shouldLockRestart(@NonNull Context ctx, boolean force, @NonNull String reason)
    {
        AutoUpdateState attempt = AutoUpdateState.getInstance(ctx);
        Diag.d(LOG_AREA, "shouldLockRestart: reason -> " + reason);
        if ( force )
        {
            Diag.d(LOG_AREA, "shouldLockRestart: NO -> high priority");
            return false;
        }

        if ( attempt.attemptExpired() )
        {
            Diag.d(LOG_AREA, "shouldLockRestart: NO -> attempt expired");
            return false;
        }

        SdkUpdateStatus st = ContextService.GetSdkCurrentStatus(ctx);
        if (st != null && (st.UpdateAvailable() || st.UpdateMandatory()) )
        {
            String verStr = st.MinimalSdkVersion();

            if ( verStr == null || verStr.isEmpty())
            {
                Diag.d(LOG_AREA, "shouldLockRestart: NO -> No update version available");
                return false;
            }
            if ( attempt.attemptLocked(verStr) )
            {
                Diag.d(LOG_AREA, "shouldLockRestart: NO -> attempt locked, will not re-try with this version");
                return false;
            }
            if ( !isPowerConnected(ctx) )
            {
                Diag.d(LOG_AREA, "shouldLockRestart: NO -> no power source");
                return false;
            }

            ConnectivityStatus connectivityStatus = connectivity(ctx);
            if (connectivityStatus == ConnectivityStatus.eNone)
            {
                Diag.d(LOG_AREA, "shouldLockRestart: NO -> no connectivity" );
                return false;
            }
            Diag.d(LOG_AREA, "shouldLockRestart: YES");
            return true;
        }
        else
        {
            // new update not available remove state
            Diag.d(LOG_AREA, "shouldLockRestart: NO -> No update available/mandatory (reset attempt)");
            // Side effect: with no pending update, the stored attempt state is removed.
            AutoUpdateState.getInstance(ctx).removeAttempt();
            return false;
        }
    }

    /**
     * Entry point from the battery receiver. A failed precheck ends here with no retry, while a
     * failure in autoUpdate's later checks queues RetryWorker.
     */
    private static void launch(@NonNull Context ctx) {
        Diag.d(LOG_AREA, "launch");
        if ( !preUpdateCheck(ctx))
        {
            return;
        }
        if ( !autoUpdate(ctx, false) )
        {
            // retry later via worker
            RetryWorker.startWorker(ctx);
        }
    }

    private static @NonNull ConnectivityStatus connectivity(@NonNull Context ctx) {
        ConnectivityStatus r = ConnectivityStatus.eNone;

        ConnectivityManager connectivityManager =
            (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            if (ni != null) {
                boolean isConnected = ni.isConnected();


                if ( isConnected ) {
                    int nType = ni.getType();

                    if (nType == ConnectivityManager.TYPE_WIFI) {
                        r = ConnectivityStatus.eWifi;
                    } else {
                        r = ConnectivityStatus.eOther;
                    }
                } else {
                    r = ConnectivityStatus.eNone;
                }
            } else {
                r = ConnectivityStatus.eNone;
            }
        }
        return r;
    }

    private static boolean isPowerConnected(@NonNull Context ctx)
    {
        // Passing a null receiver registers nothing and returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if there is none.
        Intent ifilter = ctx.registerReceiver(
            null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // health holds the battery status extra. It is -1 when there is no intent or no extra,
        // which counts as not powered.
        int health = (ifilter != null) ? ifilter.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;

        boolean ret =
            health == BatteryManager.BATTERY_STATUS_CHARGING ||
                health == BatteryManager.BATTERY_STATUS_FULL;

        return ret;
    }

    private static void destroyEngine(@NonNull Context ctx)
    {
        Diag.d(LOG_AREA, "destroyEngine: will try auto update");
        // The outcome is ignored because both callbacks are empty, so autoUpdate returns without
        // waiting for or checking the result.
        EngineManager.Destroy(ctx, true, new CompletionListener() {
            @Override
            public void OnSuccess() {
            }
            @Override
            public void OnFail(int code, @NonNull String message) {
            }
        });
    }

    /**
     * Try to perform auto update when phone is on charger and
     * Engine is running.
     */
    private static BroadcastReceiver receiver = null;


    /**
     * Creates and registers the receiver only while none exists, so repeated engine starts keep
     * one registration. Because ACTION_BATTERY_CHANGED is sticky, registering delivers the current
     * battery state at once, so launch may run immediately if the device is powered.
     */
    private static void registerBatteryState(@Nullable Context context)
    {
        Diag.d(LOG_AREA, "registerBatteryState");

        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                // Whether the last battery broadcast showed a power source.
                private boolean charging = false;

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action == null) return;
                    if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                        // Every powered broadcast calls launch, not just the change from
                        // unpowered. RetryWorker's REPLACE policy still keeps at most one retry
                        // pending.
                        if (isPowerConnected(context))
                        {
                            charging = true;
                            launch(context);
                        }
                        else if (charging)
                        {
                            // Losing power asks for a forced restart, once, which shouldLockRestart
                            // never blocks. Later battery ticks while unplugged restart nothing.
                            charging = false;
                            ContextService.Restart(context, true, "ACTION_BATTERY_CHANGED:  not charging");
                        }
                    }
                }
            };

            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                // Registered on the application context, which lives as long as the process. A
                // failure is only logged and receiver stays set, so later calls do not try to
                // register again.
                context.getApplicationContext().registerReceiver(receiver, intentFilter);
            } catch (Exception e) {
                Diag.d(LOG_AREA, "registerBatteryState error: " + e.toString());
            }
        }
    }

    private static void unregisterBatteryState(@Nullable Context context)
    {
        Diag.d(LOG_AREA, "unregisterBatteryState");

        // Clears the field even when unregistering throws, so the next registerBatteryState builds
        // a new receiver.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                Diag.d(LOG_AREA, "unregisterBatteryState error: " + e.toString());
            }
            receiver = null;
        }
    }

    /**
     * A stop caused by auto update keeps the battery receiver registered; any other stop removes
     * it.
     */
    public static void onEngineStopped(@Nullable Context context, boolean byAutoUpdate)
    {
        if ( byAutoUpdate )
        {
        } else {
            unregisterBatteryState(context);
        }
    }

    public static void onEngineStarted(@Nullable Context context)
    {
        registerBatteryState(context);
    }

    public static class RetryWorker extends Worker {
        private static final String LOG_AREA = "AutoUpdateRetryWorker";
        private static final String RETRY_UPDATE_WORKER_NAME =
            "com.mivaren.worker.autoupdate.retry";

        public RetryWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        /**
         * Enqueues unique work with REPLACE, so calling again cancels the pending request and
         * restarts the ten-minute delay, and at most one retry waits. No WorkManager constraints
         * are set; the conditions are checked when the work runs.
         */
        public static void startWorker(@NonNull Context ctx) {
            Diag.d(LOG_AREA, "startWorker");
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(RetryWorker.class);
            builder.setConstraints(new Constraints.Builder().build());

            OneTimeWorkRequest retryRequest =
                    builder.
                    setInitialDelay(10, TimeUnit.MINUTES).
                    build();
            WorkManager.getInstance(ctx).
                enqueueUniqueWork(RETRY_UPDATE_WORKER_NAME, ExistingWorkPolicy.REPLACE, retryRequest);
        }
        public static void stopWorker(@NonNull Context ctx) {
            Diag.d(LOG_AREA, "stopWorker");
            WorkManager.getInstance(ctx).cancelUniqueWork(RETRY_UPDATE_WORKER_NAME);
        }

        /**
         * Runs autoUpdate with the full precheck and always reports success, so WorkManager does
         * not re-run it. Only a later launch can queue another retry.
         */
        @NonNull
        @Override
        public Result doWork() {
            Diag.d(LOG_AREA, "doWork");
            autoUpdate(getApplicationContext(),true);
            return Result.success();
        }
    }
    /**
     * getMyMemoryState fills in this process's importance. Both foreground and visible count, so
     * an app that is visible but not focused also blocks the update.
     */
    private static boolean isForeground() {
        ActivityManager.RunningAppProcessInfo myProcess =
            new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        return myProcess.importance
            == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            || myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /**
     * Checks shared by launch and the worker path. Besides refusing, it removes the stored attempt
     * state when no update is available or mandatory, as shouldLockRestart does.
     */
    private static boolean preUpdateCheck(@NonNull Context ctx)
    {
        String verStr;
        if ( isForeground() )
        {
            Diag.d(LOG_AREA, "preUpdateCheck: Failure -> app in foreground");
            return false;
        }
        // engine started
        if ( ContextService.State() == ContextService.State.Stopped )
        {
            Diag.d(LOG_AREA, "preUpdateCheck: Failure -> Engine already stopped");
            return false;
        }

        SdkUpdateStatus st = ContextService.GetSdkCurrentStatus(ctx);
        if (st != null && (st.UpdateAvailable() || st.UpdateMandatory()) )
        {
            verStr = st.MinimalSdkVersion();

            if ( verStr == null || verStr.isEmpty())
            {
                Diag.d(LOG_AREA, "preUpdateCheck: Failure -> No update version available");
                return false;
            }
            // check if attempt locked for the version
            if ( AutoUpdateState.getInstance(ctx).attemptLocked(verStr) )
            {
                Diag.d(LOG_AREA, "preUpdateCheck: Failure -> attempt locked, will not re-try with this version");
                return false;
            }
        }
        else
        {
            // new update not available remove state
            Diag.d(LOG_AREA, "preUpdateCheck: Failure -> No update available/mandatory (reset attempt)");
            AutoUpdateState.getInstance(ctx).removeAttempt();
            return false;
        }
        Diag.d(LOG_AREA, "preUpdateCheck: Success");
        return true;
    }
}
