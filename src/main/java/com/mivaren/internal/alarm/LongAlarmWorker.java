/*
 * Schedules, runs and cancels WorkManager one-time jobs that fire native alarms whose delay is too
 * long for the in-process timer. scheduleLongAlarm packs the label, native id, handle, process id
 * and manager start time into input Data and enqueues unique work named by the label;
 * cancelLongAlarm cancels by that same name. When the job runs, startWork wraps doWork in a
 * future, and doWork calls Expire on the current NativeAlarmManager only if its pid and start time
 * match the stored ones. Either way the future completes with success five seconds later on the
 * current handler.
 */
package com.mivaren.internal.alarm;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.mivaren.apis.util.TLDiag;
import com.mivaren.internal.EngineManager;
import com.mivaren.internal.util.HandlerUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * A worker class used to service native alarm requests that extend beyond one minute.
 */
public final class LongAlarmWorker extends ListenableWorker {
    private static final String LOG_AREA = "LongAlarmWorker";
    /**
     * Input Data keys; scheduleLongAlarm writes and doWork reads these exact strings, so changing
     * one makes already enqueued work read defaults.
     */
    private static final String ALARM_LABEL = "com.tourmalinelabs.AlarmLabel";
    private static final String NATIVE_ID = "com.tourmalinelabs.NativeId";
    private static final String NATIVE_HANDLE = "com.tourmalinelabs.NativeHandle";
    private static final String MGR_PID = "com.tourmalinelabs.MgrPID";
    private static final String MGR_START = "com.tourmalinelabs.MgrStart";

    public LongAlarmWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableFuture<Result> startWork() {
        TLDiag.i(LOG_AREA, "startWork LongAlarmWorker");
        // getFuture invokes doWork synchronously with the completer; the returned future stays
        // pending until finishWork sets it.
        return CallbackToFutureAdapter.getFuture(completer -> doWork(completer));
    }

    @Override
    public void onStopped() {
        // Only logs; the delayed finishWork posted by doWork is not removed here.
        TLDiag.i(LOG_AREA, "onStopped");
    }

    private Object doWork(CallbackToFutureAdapter.Completer<Result> completer) {
        Data data = getInputData();
        // Each value is read with a type check, so a missing or wrongly typed entry becomes null
        // or 0, and a handle of 0 skips expiry below.
        String label = data.getKeyValueMap().get(ALARM_LABEL) instanceof String ? (String) data.getKeyValueMap().get(ALARM_LABEL) : null;
        String id = data.getKeyValueMap().get(NATIVE_ID) instanceof String ? (String) data.getKeyValueMap().get(NATIVE_ID) : null;
        long handle = data.getKeyValueMap().get(NATIVE_HANDLE) instanceof Long ? (long) data.getKeyValueMap().get(NATIVE_HANDLE) : 0;
        int pid = data.getKeyValueMap().get(MGR_PID) instanceof Integer ? (int) data.getKeyValueMap().get(MGR_PID) : 0;
        long start = data.getKeyValueMap().get(MGR_START) instanceof Long ? (long) data.getKeyValueMap().get(MGR_START) : 0;

        TLDiag.d(LOG_AREA, "doWork: " + label + " (pid:" + pid + ", start:" + start +
                ", nativeId:" + id + ", nativeHandle:" + handle + ")");

        final NativeAlarmManager mgr = EngineManager.Instance().AlarmManager();
        // Pid and start identify one manager instance: work enqueued before a process restart
        // carries a different pid, so it completes without firing anything.
        if (mgr != null && pid == mgr.pid && start == mgr.start && handle != 0) {
            mgr.Expire(id, handle);
        }
        // release the work after continuing to service the alarm for a bit

        HandlerUtils.currentHandler().postDelayed(() -> finishWork(completer), 5000);
        // The attach function's return value only tags the future for debugging in
        // CallbackToFutureAdapter, so null is acceptable.
        return null;
    }

    private static void finishWork(CallbackToFutureAdapter.Completer<Result> completer) {
        TLDiag.d(LOG_AREA, "work done LongAlarmWorker");
        // Success is reported even when Expire was skipped, so WorkManager does not retry the job.
        completer.set(Result.success());
    }

    /**
     * Schedules the worker to run after the given delay, replacing any pending work with the same label.
     */
    public static void scheduleLongAlarm(Context context, String label, String id, long handle, int pid, long start, long ms) {
        // A null label or zero handle schedules nothing and gives no error.
        if (label != null && handle != 0) {
            TLDiag.d(LOG_AREA, "scheduleLongAlarm: " + label + " (pid:" + pid + ", start:" + start +
                    ", nativeId:" + id + ", nativeHandle:" + handle + ")");
            HashMap<String, Object> map = new HashMap<>();
            map.put(ALARM_LABEL, label);
            map.put(NATIVE_ID, id);
            map.put(NATIVE_HANDLE, handle);
            // Pid goes in as Integer and handle and start as Long, matching the instanceof checks
            // in doWork.
            map.put(MGR_PID, pid);
            map.put(MGR_START, start);
            Data data = new Data(map);
            Data.toByteArrayInternal(data);
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(LongAlarmWorker.class);
            // ensure condition of always firing
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_REQUIRED).build();
            builder.setConstraints(constraints);
            OneTimeWorkRequest.Builder timed = builder.setInitialDelay(ms, TimeUnit.MILLISECONDS);
            timed.setInputData(data);
            OneTimeWorkRequest worker = timed.build();
            // The label is the unique work name, so scheduling the same label again replaces the
            // pending request instead of adding a second one.
            WorkManager.getInstance(context).enqueueUniqueWork(label, ExistingWorkPolicy.REPLACE, Collections.singletonList(worker));
        }
    }

    /**
     * Cancels the pending worker scheduled under the given label.
     */
    public static void cancelLongAlarm(Context context, String label) {
        TLDiag.d(LOG_AREA, "cancelLongAlarm: " + label);
        WorkManager.getInstance(context).cancelUniqueWork(label);
    }


}
