package com.mivaren.internal.sensor;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.mivaren.apis.util.TLDiag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bridge between the native layer and Android sensors: one NativeSensorListener per native handle,
 * with all watchdogs sharing one handler.
 */
final public class NativeSensorManager {
    /**
     * Log area
     */
    private static final String LOG_AREA = "AndroidSensorManager";

    /**
     * The Android sensor manager
     */
    private final SensorManager snsrMgr;

    /**
     * Array of active listeners,
     */
    private ArrayList<NativeSensorListener> listeners;

    /**
     * When true, the listeners do not send samples to the native layer.
     * New listeners take over this state.
     */
    private boolean mute = false;

    /**
     * Protects the collection of listeners.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Handler running the watchdogs of the listeners
     */
    private final Handler watchdogHndlr;

    /**
     * Constructs a Android native sensor manager.
     * <p>
     * The purpose of this object is to bridge the Android sensor
     * subscription process and the native layer.
     * </p>
     *
     * @param context The application context
     */
    public NativeSensorManager(Context context) {
        /* Initialize watchdog handler for Android sensor manager */
        HandlerThread thread = new HandlerThread("Sensorwatchdog", Process.THREAD_PRIORITY_BACKGROUND);
        // All listener watchdogs run on this single background thread, so their checks do not
        // queue behind the main thread.
        thread.start();

        // The sensor service is fetched from the application context, not from the context passed
        // in.
        snsrMgr = (SensorManager)context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        watchdogHndlr = new Handler(thread.getLooper());
        listeners = new ArrayList<>();
    }

    /**
     * Mute means that sensor samples are not sent to the native layer.
     * <p>
     * The state is stored and propagated to all listeners.
     * </p>
     *
     * @param mute true if mute is desired, false otherwise
     */
    private void Mute(boolean mute) {
        // The stored value is also applied to listeners created later by RegisterNativeListener.
        TLDiag.i(LOG_AREA, mute ? "Mute" : "Unmute");

        /* Store */
        this.mute = mute;

        /* Propagate mute to listeners */
        lock.lock();

        for (NativeSensorListener lstnr : listeners) {
            lstnr.Mute(mute);
        }

        lock.unlock();
    }

    /**
     * Establishes a Native sensor listener observing the sensor passed as parameter.
     *
     * @param sampleId Android Sensor type
     * @param samplingPeriodUS Desired sampling period in uS
     * @param nativeHdl Android sensor native listener handle
     */
    private void RegisterNativeListener(int sampleId, int samplingPeriodUS, long nativeHdl) {
        // Construction registers with the sensor manager and posts the first watchdog check, all
        // while this lock is held.
        lock.lock();

        /* Create a new listener for the sensor */
        NativeSensorListener lstnr = new NativeSensorListener(sampleId, samplingPeriodUS, nativeHdl, watchdogHndlr, snsrMgr);

        /* Store in array */
        lstnr.Mute(mute);
        listeners.add(lstnr);
        lock.unlock();
    }

    /**
     * Attempts to unregister the passed native listener.
     * <br/>
     * The matching listener and any finished listener are stopped,
     * freed and removed.
     *
     * @param nativeHandle Android sensor native listener handle.
     */
    private void UnregisterNativeListener(long nativeHandle) {
        // found is also set when a finished listener is removed, so the warning appears only when
        // nothing at all was removed.
        boolean found = false;

        lock.lock();

        /* Remove the matching listener and any finished one */
        Iterator<NativeSensorListener> it = listeners.iterator();

        while (it.hasNext()) {
            NativeSensorListener lstnr = it.next();

            /* If found remove */
            if (lstnr.SameListener(nativeHandle)) {
                /* Found */
                found = true;

                /* Stop, free and remove */
                lstnr.StopListening();
                lstnr.Free();
                it.remove();

                continue;
            }

            /* If not same, but dead, remove */
            if (lstnr.Done()) {
                /* Found */
                found = true;

                /* Stop, free and remove */
                lstnr.StopListening();
                // StopListening returns at once for a finished listener, but Free still releases
                // its native resources.
                lstnr.Free();
                it.remove();

                continue;
            }
        }

        /* Warn if no listener was removed */
        if (!found) {
            TLDiag.w(LOG_AREA, "Tried to unregister sensor listener that is not registered.");
        }

        lock.unlock();
    }

    /**
     * Returns whether the listeners are muted.
     *
     * @return true iff the listeners are muted.
     */
    private boolean Mute() {
        return mute;
    }

}
