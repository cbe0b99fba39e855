package com.mivaren.internal.alarm;

import android.content.Context;
import android.os.Build;

import androidx.concurrent.futures.k_2;
import androidx.work.WorkerParameters;

import com.mivaren.apis.util.TLDiag;
import com.mivaren.internal.EngineManager;
import com.mivaren.internal.util.HandlerUtils;

import e2.f_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import k6.a_2;

import v1.e_2;
import v1.h_2;
import v1.j_2;
import v1.k0_2;
import v1.s_2;
import v1.t_2;
import v1.v_2;
import v1.x_2;
import v1.y_2;

import w1.g0_2;

import z9.m_2;
import z9.q;

/**
 * A worker class used to service native alarm requests that extend beyond one minute.
 */
public final class LongAlarmWorker extends t_2 {
    /**
     * These keys are shared by scheduleLongAlarm and doWork. Each value must be stored with the
     * boxed type doWork tests for (String, Long, Integer), or it reads back as null or 0.
     */
    private static final String LOG_AREA = "LongAlarmWorker";
    private static final String ALARM_LABEL = "com.tourmalinelabs.AlarmLabel";
    private static final String NATIVE_ID = "com.tourmalinelabs.NativeId";
    private static final String NATIVE_HANDLE = "com.tourmalinelabs.NativeHandle";
    private static final String MGR_PID = "com.tourmalinelabs.MgrPID";
    private static final String MGR_START = "com.tourmalinelabs.MgrStart";

    public LongAlarmWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public a_2 startWork() {
        TLDiag.i(LOG_AREA, "startWork LongAlarmWorker");
        return f_2.n(completer -> doWork(completer));
    }

    @Override
    public void onStopped() {
        TLDiag.i(LOG_AREA, "onStopped");
    }

    private Object doWork(k_2 completer) {
        h_2 data = getInputData();
        // Missing or differently typed entries fall back to null or 0. A handle of 0 means no
        // alarm is expired.
        String label = data.a.get(ALARM_LABEL) instanceof String ? (String) data.a.get(ALARM_LABEL) : null;
        String id = data.a.get(NATIVE_ID) instanceof String ? (String) data.a.get(NATIVE_ID) : null;
        long handle = data.a.get(NATIVE_HANDLE) instanceof Long ? (long) data.a.get(NATIVE_HANDLE) : 0;
        int pid = data.a.get(MGR_PID) instanceof Integer ? (int) data.a.get(MGR_PID) : 0;
        long start = data.a.get(MGR_START) instanceof Long ? (long) data.a.get(MGR_START) : 0;

        TLDiag.d(LOG_AREA, "doWork: " + label + " (pid:" + pid + ", start:" + start +
                ", nativeId:" + id + ", nativeHandle:" + handle + ")");

        final NativeAlarmManager mgr = EngineManager.Instance().AlarmManager();
        // Work can outlive the process that scheduled it. A pid or start that differs from the
        // current manager marks it as left over from an earlier process or manager, so it is
        // ignored.
        if (mgr != null && pid == mgr.pid && start == mgr.start && handle != 0) {
            mgr.Expire(id, handle);
        }
        // release the work after continuing to service the alarm for a bit

        HandlerUtils.currentHandler().postDelayed(() -> finishWork(completer), 5000);
        // Completion is reported only by finishWork, 5000 ms after this point.
        return null;
    }

    private static void finishWork(k_2 completer) {
        TLDiag.d(LOG_AREA, "work done LongAlarmWorker");
        completer.a(s_2.a());
    }

    /**
     * Schedules the worker to run after the given delay, replacing any pending work with the same label.
     */
    public static void scheduleLongAlarm(Context context, String label, String id, long handle, int pid, long start, long ms) {
        // A null label or a zero handle schedules nothing and logs nothing.
        if (label != null && handle != 0) {
            TLDiag.d(LOG_AREA, "scheduleLongAlarm: " + label + " (pid:" + pid + ", start:" + start +
                    ", nativeId:" + id + ", nativeHandle:" + handle + ")");
            HashMap<String, Object> map = new HashMap<>();
            map.put(ALARM_LABEL, label);
            map.put(NATIVE_ID, id);
            map.put(NATIVE_HANDLE, handle);
            map.put(MGR_PID, pid);
            map.put(MGR_START, start);
            h_2 data = new h_2(map);
            h_2.b(data);
            k0_2 builder = new x_2(LongAlarmWorker.class);
            // ensure condition of always firing
            v_2 requiredNet = v_2.NOT_REQUIRED;
            Set uris = new LinkedHashSet<>();
            Set contentUris = (Build.VERSION.SDK_INT >= 24) ? m_2.V0(uris) : q.d;
            e_2 constraints = new e_2(requiredNet, false, false, false, false, -1, -1, contentUris);
            builder.b.j = constraints;
            k0_2 timed = (x_2) builder.e(ms, TimeUnit.MILLISECONDS);
            timed.getClass();
            timed.b.e = data;
            y_2 worker = (y_2) timed.a();
            // The work is unique under its label, so scheduling the same label again replaces the
            // pending request. Each alarm therefore needs its own label.
            g0_2.t(context).r(label, j_2.REPLACE, Collections.singletonList(worker));
        }
    }

    /**
     * Cancels the pending worker scheduled under the given label.
     */
    public static void cancelLongAlarm(Context context, String label) {
        TLDiag.d(LOG_AREA, "cancelLongAlarm: " + label);
        // This takes effect only if the label equals the one given to scheduleLongAlarm.
        g0_2.t(context).o(label);
    }


}
