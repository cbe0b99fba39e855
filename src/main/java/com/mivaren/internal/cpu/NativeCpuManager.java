/*
 * Keeps the CPU awake around native work with one partial wake lock shared by nested acquire and
 * release calls. A counter under the object monitor decides when the lock actually drops.
 */
package com.mivaren.internal.cpu;

import android.content.Context;
import android.os.PowerManager;

import com.mivaren.apis.util.TLDiag;

/**
 * Manager class in charge of using the PowerManager service and acquiring a WakeLock
 * to keep the CPU up if necessary.
 */
@SuppressWarnings({"JniMissingFunction", "unused", "RedundantSuppression"})
public final class NativeCpuManager {
    private static final String TAG = "NativeCpuManager";
    private static final String LOG_AREA = "AndroidCPUManager";

    private PowerManager.WakeLock wakeLock = null;
    private volatile int cntr = 0;

    @SuppressWarnings("deprecation")
    public NativeCpuManager(Context context) {
        PowerManager pwrMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pwrMgr == null)
            return;
        wakeLock = pwrMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        if (wakeLock == null) {
            TLDiag.e(LOG_AREA, "wakeLock is null");
        } else {
            // The lock is not reference counted, so a single release would drop every acquire;
            // cntr does the counting instead.
            wakeLock.setReferenceCounted(false);
        }
    }

    public void acquireLock(String area) {
        synchronized (this) {
            if (wakeLock == null)
                return;
            cntr++;
            // Each acquire restarts a 600000 ms timeout, after which the lock ends even if
            // releaseLock is never called.
            wakeLock.acquire(10 * 60 * 1000L /* 10 min */);
        }
    }

    public void releaseLock(String area) {
        synchronized (this) {
            if (wakeLock == null)
                return;
            cntr--;
            // Example: two acquires make cntr 2; the first release leaves 1 and the lock is still
            // held, and the second reaches 0 and releases it.
            if (cntr == 0)
                wakeLock.release();
        }
    }
}
