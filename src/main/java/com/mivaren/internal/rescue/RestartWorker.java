/*
 * Keeps the engine pinged through WorkManager: a uniquely named periodic request fires about every
 * 30 minutes while the engine runs, and a uniquely named one-time request fires once after a
 * chosen delay. Both requests run this worker class, whose startWork pings the engine and reports
 * success. onEngineStarted and onEngineStopped act only on the periodic name, and scheduleRestart
 * and cancelRestart only on the one-time name, so neither pair disturbs the other's work.
 */
package com.mivaren.internal.rescue;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import com.mivaren.apis.util.TLDiag;
import com.mivaren.internal.EngineManager;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import com.google.common.util.concurrent.ListenableFuture;

final public class RestartWorker extends ListenableWorker {
    /**
     * Durations in milliseconds, the unit scheduleRestart expects; ONE_MINUTE is 60 * 1000 =
     * 60000.
     */
    public static final long ONE_MINUTE = 60 * 1000L;
    public static final long TEN_SECS = 10 * 1000L;
    private static final String LOG_AREA = "RestartWorker";
    /**
     * Unique work names; a later enqueue or cancel under the same name reaches the work enqueued
     * earlier under it.
     */
    private static final String RESTART_WORKER_NAME = "com.mivaren.worker.restart";
    private static final String RESTART_ONE_TIME_WORKER_NAME = "com.mivaren.worker.restart.onetime";

    public static void onEngineStarted(Context context) {
        TLDiag.d(LOG_AREA, "onEngineStarted");

        /* Enqueue a periodic wakeup heartbeat */
        WorkRequest.Builder builder = new PeriodicWorkRequest.Builder(RestartWorker.class, 30, TimeUnit.MINUTES);
        // No network type is required, every boolean constraint is false and there is no content
        // URI trigger, so the work can run whatever the device state.
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_REQUIRED).build();
        builder.setConstraints(constraints);
        // The first run comes 30 minutes after enqueueing, not right after the engine starts.
        builder.setInitialDelay(30, TimeUnit.MINUTES);
        PeriodicWorkRequest workRequest = (PeriodicWorkRequest)builder.build();

        WorkManager instance = WorkManager.getInstance(context);

        /* Enqueue the periodic work, keeping an already enqueued one (its request is the same) */
        instance.enqueueUniquePeriodicWork(RESTART_WORKER_NAME, ExistingPeriodicWorkPolicy.KEEP, workRequest);
    }

    /**
     * Cancels only the periodic heartbeat; a pending one-time restart stays enqueued until
     * cancelRestart.
     */
    public static void onEngineStopped(Context context) {
        TLDiag.d(LOG_AREA, "onEngineStopped");

        WorkManager instance = WorkManager.getInstance(context);

        instance.cancelUniqueWork(RESTART_WORKER_NAME);
    }

    /**
     * delay is in milliseconds; the log uses integer division by 1000, so 60000 prints as "60 s"
     * and 1500 as "1 s".
     */
    public static void scheduleRestart(Context context, long delay) {
        TLDiag.d(LOG_AREA, "scheduleRestart in " + delay / 1000 + " s");

        WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(RestartWorker.class);
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_REQUIRED).build();
        builder.setConstraints(constraints);
        builder.setInitialDelay(delay, TimeUnit.MILLISECONDS);
        OneTimeWorkRequest workRequest = (OneTimeWorkRequest)builder.build();

        WorkManager instance = WorkManager.getInstance(context);

        // REPLACE cancels any pending one-time restart, so a second call restarts the countdown
        // from that call.
        instance.enqueueUniqueWork(RESTART_ONE_TIME_WORKER_NAME, ExistingWorkPolicy.REPLACE, Collections.singletonList(workRequest));
    }

    public static void cancelRestart(Context context) {
        TLDiag.d(LOG_AREA, "cancelRestart");

        WorkManager instance = WorkManager.getInstance(context);
        instance.cancelUniqueWork(RESTART_ONE_TIME_WORKER_NAME);
    }

    public RestartWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public void onStopped() {
        TLDiag.i(LOG_AREA, "onStopped");
    }

    @Override
    public ListenableFuture<Result> startWork() {
        TLDiag.i(LOG_AREA, "startWork " + LOG_AREA);

        /* Ping the engine and complete the returned future with a success result */
        return CallbackToFutureAdapter.getFuture(completer -> {
            // false asks for no start, and the log area is passed where KeepAlive passes the
            // intent action.
            EngineManager.Instance().Ping(false, LOG_AREA);

            TLDiag.d(LOG_AREA, "work done " + LOG_AREA);

            // The work is reported as succeeded as soon as Ping returns.
            completer.set(Result.success());
            return null;
        });
    }
}
