/*
 * Stores the end of a forced monitoring period as a long in the app's settings preferences, and
 * checks it when run by WorkManager. While that time lies ahead, the worker asks to be retried.
 * Once it has passed, the worker removes the time and then switches monitoring back to automatic
 * through the application. Removing the time beforehand with cancelRestart makes the next run
 * finish without changing anything.
 */
package com.talvolia.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.core.MonitorMode;

import app.util.AppUtils;

import com.talvolia.common.BWApplication;

/**
 * Keeps the time until which drive monitoring stays as the user forced it, after which it is
 * restarted; cancelRestart forgets that time. As a worker (WorkManager) it restores automatic
 * monitoring once the time is up.
 */
public class MonitorModeWorker extends Worker {

    private static final String KEY_UNTIL = "monitor.until";

    /**
     * A monitoring change waiting for the user's confirmation.
     */
    public interface ConfirmCallback {
    }

    /**
     * The time (epoch milliseconds) the forced mode lasts until; 0 when none is set.
     */
    public static long getMonitorUntil(Context context) {
        // A missing key reads as the default 0, which doWork takes to mean there is nothing to
        // restore.
        return context.getSharedPreferences(AppUtils.SETTINGS, Context.MODE_PRIVATE).getLong(KEY_UNTIL, 0);
    }

    public static void setMonitorUntil(Context context, long until) {
        context.getSharedPreferences(AppUtils.SETTINGS, Context.MODE_PRIVATE).edit().putLong(KEY_UNTIL, until).apply();
    }

    public static void cancelRestart(Context context) {
        context.getSharedPreferences(AppUtils.SETTINGS, Context.MODE_PRIVATE).edit().remove(KEY_UNTIL).apply();
    }

    public MonitorModeWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Nothing to do when the restart was cancelled; too early, it retries later; else monitoring
     * goes back to automatic and the time is forgotten.
     */
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        long until = getMonitorUntil(context);
        if (until == 0) {
            return Result.success();
        }
        if (until > System.currentTimeMillis()) {
            // retry has WorkManager run the worker again after its backoff delay; a time equal to
            // now already counts as reached.
            return Result.retry();
        }
        // The time is removed before the mode change, so a repeated run finds 0 and does not
        // switch again.
        cancelRestart(context);
        ((BWApplication) context).changeMonitorMode(MonitorMode.State.AUTOMATIC, true, false, null);
        return Result.success();
    }
}
