package com.mivaren.internal.rescue;

import android.content.Context;
import android.os.Build;

import androidx.work.WorkerParameters;

import com.mivaren.apis.util.TLDiag;
import com.mivaren.internal.EngineManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import collections.CollectionsKt;
import collections.EmptySet;

import concurrent.ListenableFuture;

import futures.CallbackFutures;

import work.Constraints;
import work.ExistingPeriodicWorkPolicy;
import work.ExistingWorkPolicy;
import work.ListenableWorker;
import work.NetworkType;
import work.OneTimeWorkRequest;
import work.OneTimeWorkRequestBuilder;
import work.PeriodicWorkRequest;
import work.PeriodicWorkRequestBuilder;
import work.WorkRequestBuilder;
import work.WorkResult;

import workmanager.WorkManagerImpl;

/**
 * Worker used as a wake-up: each run only pings the engine and always reports success.
 */
final public class RestartWorker extends ListenableWorker {
    public static final long ONE_MINUTE = 60 * 1000L;
    public static final long TEN_SECS = 10 * 1000L;
    private static final String LOG_AREA = "RestartWorker";
    private static final String RESTART_WORKER_NAME = "com.mivaren.worker.restart";
    private static final String RESTART_ONE_TIME_WORKER_NAME = "com.mivaren.worker.restart.onetime";

    public static void onEngineStarted(Context context) {
        TLDiag.d(LOG_AREA, "onEngineStarted");

        /* Enqueue a periodic wakeup heartbeat */
        WorkRequestBuilder builder = new PeriodicWorkRequestBuilder(RestartWorker.class, 30, TimeUnit.MINUTES);
        // The content URI trigger set is always empty. Below API 24 (N), the empty-set singleton
        // is passed instead.
        LinkedHashSet contentUriTriggers = new LinkedHashSet<>();
        Set triggers = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? CollectionsKt.toSet(contentUriTriggers) : EmptySet.INSTANCE;
        // No network type is required and every boolean constraint is false, so the work can run
        // whatever the device state.
        Constraints constraints = new Constraints(NetworkType.NOT_REQUIRED, false, false, false, false, -1, -1, triggers);
        builder.setConstraints(constraints);
        // The first run comes one full period after the engine starts rather than immediately: 30
        // minutes, then every 30 minutes.
        builder.setInitialDelay(30, TimeUnit.MINUTES);
        PeriodicWorkRequest workRequest = (PeriodicWorkRequest)builder.build();

        WorkManagerImpl instance = WorkManagerImpl.getInstance(context);

        /* Enqueue the periodic work, updating an already enqueued one */
        instance.enqueueUniquePeriodicWork(RESTART_WORKER_NAME, ExistingPeriodicWorkPolicy.UPDATE, workRequest);
    }

    public static void onEngineStopped(Context context) {
        TLDiag.d(LOG_AREA, "onEngineStopped");

        WorkManagerImpl instance = WorkManagerImpl.getInstance(context);

        // Only the periodic heartbeat is cancelled; a pending one-time restart stays scheduled.
        instance.cancelUniqueWork(RESTART_WORKER_NAME);
    }

    public static void scheduleRestart(Context context, long delay) {
        // delay is in milliseconds, and the log shows whole seconds: 60000 logs "60 s", 1500 logs
        // "1 s".
        TLDiag.d(LOG_AREA, "scheduleRestart in " + delay / 1000 + " s");

        WorkRequestBuilder builder = new OneTimeWorkRequestBuilder(RestartWorker.class);
        LinkedHashSet contentUriTriggers = new LinkedHashSet<>();
        Set triggers = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? CollectionsKt.toSet(contentUriTriggers) : EmptySet.INSTANCE;
        Constraints constraints = new Constraints(NetworkType.NOT_REQUIRED, false, false, false, false, -1, -1, triggers);
        builder.setConstraints(constraints);
        builder.setInitialDelay(delay, TimeUnit.MILLISECONDS);
        OneTimeWorkRequest workRequest = (OneTimeWorkRequest)builder.build();

        WorkManagerImpl instance = WorkManagerImpl.getInstance(context);

        // REPLACE drops any pending one-time restart, so only the most recent delay applies.
        instance.enqueueUniqueWork(RESTART_ONE_TIME_WORKER_NAME, ExistingWorkPolicy.REPLACE, Collections.singletonList(workRequest));
    }

    public static void cancelRestart(Context context) {
        TLDiag.d(LOG_AREA, "cancelRestart");

        WorkManagerImpl instance = WorkManagerImpl.getInstance(context);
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
    public ListenableFuture startWork() {
        TLDiag.i(LOG_AREA, "startWork " + LOG_AREA);

        /* Ping the engine and complete the returned future with a success result */
        return CallbackFutures.getFuture(completer -> {
            // Pings without asking for a start; the log area is passed as the action string.
            EngineManager.Instance().Ping(false, LOG_AREA);

            TLDiag.d(LOG_AREA, "work done " + LOG_AREA);

            // Success is reported regardless of what Ping did, so a periodic request stays
            // scheduled.
            completer.set(WorkResult.success());
            return null;
        });
    }
}
