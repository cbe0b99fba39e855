/*
 * Tracks pending native alarms by id and calls back into native code when they expire. Set picks a
 * ShortAlarm for delays up to one minute, which posts itself on a private handler thread while a
 * CPU lock named after it is held, or a LongAlarm, which hands the delay to LongAlarmWorker. The
 * alarm is stored in the map before it starts. Cancel and Expire act only when both id and handle
 * match the stored alarm, remove it and then call native Reset; Expire first calls native
 * OnExpiration. The map is guarded by a ReentrantLock, and the pid and start fields let
 * LongAlarmWorker reject work from another manager instance.
 */
package com.mivaren.internal.alarm;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.mivaren.apis.util.TLDiag;
import com.mivaren.internal.cpu.NativeCpuManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public final class NativeAlarmManager {
    private static final String TAG = "NtvAlarmManager";

    // -----------------------------------------------------------------------------------------------------------------
    // EXPIRATION THRESHOLD: Alarms at or below this delay run on a timer thread holding a CPU lock,
    // longer ones are scheduled through LongAlarmWorker.

    private static final long SHORT_TERM_THRESHOLD = 60 * 1000;
    /**
     * Fixed at construction and compared by LongAlarmWorker.doWork to tell this instance's work
     * from stale work.
     */
    final long start;
    final int pid;
    private final ReentrantLock lock;
    private final HandlerThread shortTermTimerThread;
    private final Handler shortTermHandler;
    private final NativeCpuManager cpuMgr;
    private final HashMap<String, Alarm> alarms;
    private WeakReference<Context> wContext;

    public NativeAlarmManager(Context context, NativeCpuManager cpuMgr) {
        // The application context is held weakly; once it is cleared, LongAlarm start and cancel
        // silently do nothing.
        wContext = new WeakReference<>(context.getApplicationContext());
        this.start = System.currentTimeMillis();
        this.pid = Process.myPid();
        this.cpuMgr = cpuMgr;
        this.shortTermTimerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_FOREGROUND);
        // The thread is started before getLooper, which returns null for a thread that has not
        // started.
        this.shortTermTimerThread.start();
        this.shortTermHandler = new Handler(shortTermTimerThread.getLooper());
        this.alarms = new HashMap<>();
        this.lock = new ReentrantLock();
    }

    public void OnDestroy() {
        // Quitting discards messages still queued, so short alarms posted but not yet run do not
        // run afterwards.
        shortTermTimerThread.quit();
    }

    public void Set(String id, long handle, long ms, String label) {
        Alarm alarm;
        // The threshold is inclusive: 60000 ms gives a ShortAlarm, 60001 ms a LongAlarm.
        if (ms <= SHORT_TERM_THRESHOLD) {
            alarm = new ShortAlarm(id, handle, label);
            TLDiag.d(TAG, "Set alarm short: \"" + alarm.label + "\" (delay: " + ms + "ms)");
        } else {
            alarm = new LongAlarm(id, handle, label);
            TLDiag.d(TAG, "Set alarm long: \"" + alarm.label + "\" (delay: " + ms + "ms)");
        }
        lock.lock();
        alarms.put(id, alarm);
        lock.unlock();
        // Start runs outside the lock, so the map already holds the alarm when it is scheduled.
        alarm.Start(ms);
    }

    public void Cancel(String id, long handle) {
        lock.lock();
        Alarm alarm = alarms.get(id);
        // Matching the handle as well as the id stops a request meant for an older alarm from
        // removing a newer alarm stored under the same id.
        if (alarm != null && alarm.nativeHandle == handle) {
            alarms.remove(id);
            lock.unlock();
            TLDiag.d(TAG, "Cancel: \"" + alarm.label + "\" - remaining: " + alarms.size());
            // For a ShortAlarm this removes the posted runnable and releases its CPU lock; for a
            // LongAlarm it cancels the unique work.
            alarm.Cancel();
            Reset(id, handle);
        } else lock.unlock();
    }

    public void Expire(String id, long handle) {
        lock.lock();
        Alarm alarm = alarms.get(id);
        if (alarm != null && alarm.nativeHandle == handle) {
            alarms.remove(id);
            lock.unlock();
            TLDiag.d(TAG, "Expire: \"" + alarm.label + "\" - remaining: " + alarms.size());
            // Native expiration is delivered before Reset, outside the lock.
            OnExpiration(id, handle);
            Reset(id, handle);
        } else lock.unlock();
    }

    private native void Reset(String id, long handle);

    private native void OnExpiration(String id, long handle);

    // -----------------------------------------------------------------------------------------------------------------
    // TIMER OPERATIONS

    static public abstract class Alarm {
        final long nativeHandle;
        final String nativeId;
        final String label;

        public Alarm(String id, long handle, String label) {
            this.label = label;
            nativeHandle = handle;
            nativeId = id;
        }

        public void Cancel() {
            CancelImpl();
        }

        abstract public void CancelImpl();

        public void Start(long ms) {
            StartImpl(ms);
        }

        abstract public void StartImpl(long delay);

    }

    public class LongAlarm extends Alarm {
        public LongAlarm(String id, long handle, String label) {
            // The composed label is the WorkManager unique name, e.g. label "sync", id "7", handle
            // 42 gives "LongAlarm_sync_7_42".
            super(id, handle, "LongAlarm_" + label + "_" + id + "_" + handle);
        }

        @Override
        public void CancelImpl() {
            Context ctx = wContext.get();
            if (ctx != null) {
                LongAlarmWorker.cancelLongAlarm(ctx, label);
            }
        }

        @Override
        public void StartImpl(long delay) {
            Context ctx = wContext.get();
            if (ctx != null) {
                LongAlarmWorker.scheduleLongAlarm(ctx, label, nativeId, nativeHandle, pid, start, delay);
            }
        }
    }

    public class ShortAlarm extends Alarm implements Runnable {
        long expiration;
        /**
         * True only from StartImpl until the first Gate call; getAndSet lets only the first of run
         * or CancelImpl go on to release the CPU lock.
         */
        private AtomicBoolean valid;

        public ShortAlarm(String id, long handle, String label) {
            super(id, handle, "ShortAlarm_" + label + "_" + id + "_" + handle);
            valid = new AtomicBoolean(false);
        }

        public boolean Gate() {
            return valid.getAndSet(false);
        }

        @Override
        public void CancelImpl() {
            if (!Gate()) return;
            shortTermHandler.removeCallbacks(this);
            cpuMgr.releaseLock(label);
        }

        @Override
        public void StartImpl(long delay) {
            valid.set(true);
            expiration = System.currentTimeMillis() + delay;
            // The CPU lock is taken before posting so it is held until run or CancelImpl releases
            // it.
            cpuMgr.acquireLock(label);
            shortTermHandler.postDelayed(this, delay);
        }

        @Override
        public void run() {
            if (!Gate()) return;
            long diff = System.currentTimeMillis() - expiration;
            // Lateness beyond one second either way is logged, e.g. expiration 5000 and now 6500
            // gives diff 1500.
            if (diff > 1000 || diff < -1000)
                TLDiag.w(TAG, "Short alarm expiration accuracy error: \"" + label + "\", diff=" + diff);
            // This goes through the outer manager, which fires native code only if the map still
            // holds this id and handle.
            Expire(nativeId, nativeHandle);
            shortTermHandler.removeCallbacks(this);
            cpuMgr.releaseLock(label);
        }
    }


}
