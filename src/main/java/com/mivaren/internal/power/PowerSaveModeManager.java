package com.mivaren.internal.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.mivaren.apis.util.TLDiag;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A class to monitor changes on the Android power save setting.
 */
public final class PowerSaveModeManager extends BroadcastReceiver {
    /**
     * Encodes a power state for a power save setting, optimization setting.
     */
    public final static int POWER_STATE_ON = 1;

    /**
     * Encodes a power state for a power save setting, optimization setting.
     */
    public final static int POWER_STATE_OFF = 0;

    /**
     * Encodes a power state for a power save setting, optimization setting.
     */
    public final static int POWER_STATE_UNKNOWN = 255;

    /**
     * The log area for this component.
     */
    private static String LOG_AREA = "PowerSaveModeManager";

    /**
     * The registered listeners.
     */
    private final HashSet<PowerSaveModeListener> listeners;

    /**
     * The last known battery optimization state.
     */
    private int batteryOptimized;

    /**
     * A reference to a context object.
     */
    protected WeakReference<Context> wContext;

    /**
     * A lock to protect the registration and removal of listeners.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Construct a power save mode manager object.
     *
     * @param context the Android context to be used
     */
    public PowerSaveModeManager(Context context) {
        // Only the application context is kept, and only weakly, so this manager never keeps an
        // Activity alive. Once the context is collected, every query returns POWER_STATE_UNKNOWN.
        wContext = new WeakReference<>(context.getApplicationContext());
        listeners = new HashSet<>();
        // Seeds the cached state, so checkBatteryOptimisation notifies listeners only when the
        // state differs from this value.
        batteryOptimized = batteryOptimized();
        TLDiag.i(LOG_AREA, "Power Saving initial state: " + powerSaving());
        TLDiag.i(LOG_AREA, "Battery Optimized initial state: " + batteryOptimized);
    }

    /**
     * Returns the Android setting for battery optimized.
     * <p>
     * This method uses the IsIgnoringBatteryOptimizations to discover the optimization
     * setting that is set by the user or is pre-set by the device OEM.
     * </p>
     *
     * @return the battery optimized state according to the internal value of PowerSaveModeManager.POWER_STATE_*
     */
    public int batteryOptimized() {
        // UNKNOWN is returned only when the context is gone.
        int result = PowerSaveModeManager.POWER_STATE_UNKNOWN;
        Context context = wContext.get();

        if (context != null) {
            result = PowerSaveModeManager.POWER_STATE_OFF;

            // Below API 23 (M) there is no battery optimization setting, so the state stays OFF.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager pwrMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

                // An app that is ignoring optimizations is exempt from them, so "not ignoring"
                // maps to ON.
                if (!pwrMgr.isIgnoringBatteryOptimizations(context.getPackageName())) {
                    result = PowerSaveModeManager.POWER_STATE_ON;
                }
            }
        }

        return result;
    }

    /**
     * Checks for the battery optimized state and broadcast to listeners if necessary.
     */
    public void checkBatteryOptimisation() {
        /* Broadcast a changed state to all listeners */
        int newState = batteryOptimized();
        // Listeners are notified only when the state changed since the last check or since
        // construction.
        boolean stateChanged = (batteryOptimized != newState);

        if (stateChanged) {
            TLDiag.i(LOG_AREA, "Battery optimized: " + newState);
            batteryOptimized = newState;

            lock.lock();
            for (PowerSaveModeListener listener : listeners) {
                listener.onBatteryOptimisationUpdate(batteryOptimized);
            }
            lock.unlock();
        }
    }

    /*
     * Detect a change of the power save mode.
     *
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is re-read from PowerManager, not taken from the intent. Every broadcast is
        // forwarded, even when the value is the same as before.
        int state = powerSaving();
        TLDiag.i(LOG_AREA, "Power Saving: " + state);

        lock.lock();
        for (PowerSaveModeListener listener : listeners) {
            listener.onPowerSaveModeUpdate(state);
        }
        lock.unlock();
    }

    /**
     * Returns the Android setting for "isPowerSaveMode"
     *
     * @return the internal value of PowerSaveModeManager.POWER_STATE_*
     */
    public int powerSaving() {
        int result = PowerSaveModeManager.POWER_STATE_UNKNOWN;
        Context context = wContext.get();

        if (context != null) {
            PowerManager pwrMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

            // OFF is set only once a context exists, so UNKNOWN always means the context was
            // collected.
            result = PowerSaveModeManager.POWER_STATE_OFF;

            if (pwrMgr.isPowerSaveMode()) {
                result = PowerSaveModeManager.POWER_STATE_ON;
            }
        }

        return result;
    }

    /**
     * Register a listener to power saving state changes.
     *
     * <p>
     * The method uses a lock to ensure a safe registration of the new listener
     * as well as of the broadcast receiver for the power state changes.
     * </p>
     *
     * @param listener the new listener
     */
    public void register(PowerSaveModeListener listener) {
        /* Broadcast this first state to the added listener */
        listener.onPowerSaveModeUpdate(powerSaving());
        // The new listener gets the current states before it joins the set and before the lock is
        // taken. It can therefore also receive a broadcast about the same state later.
        listener.onBatteryOptimisationUpdate(batteryOptimized());

        lock.lock();

        // The receiver is registered only when the first listener joins, so it is registered once
        // however many listeners follow. Without a context the listener is still added, but no
        // receiver is registered.
        if (listeners.isEmpty()) {
            IntentFilter powerSaveFilter = new IntentFilter();
            powerSaveFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            Context context = wContext.get();

            if (context != null) {
                context.registerReceiver(this, powerSaveFilter);
            }
        }

        // A HashSet ignores a listener that is already present, so registering twice keeps a
        // single entry.
        listeners.add(listener);
        lock.unlock();
    }

    /**
     * Un-register a listener to power saving state changes.
     *
     * <p>
     * The method uses a lock to ensure a safe removal of the listener and if
     * it was the last then the unregistration of the power state changes.
     * </p>
     *
     * @param listener the listener
     */
    public void unregister(PowerSaveModeListener listener) {
        lock.lock();

        // The receiver is unregistered when the last listener leaves.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            Context context = wContext.get();

            if (context != null) {
                context.unregisterReceiver(this);
            }
        }
        lock.unlock();

    }
}
