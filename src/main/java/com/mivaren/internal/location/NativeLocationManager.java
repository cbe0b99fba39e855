/*
 * Owns fused location update requests for native-backed listeners. Registration, unregistration,
 * mute changes and error broadcasts all run as tasks on one dedicated handler thread. Listeners
 * are kept in a set ordered by native comparison, and unregistration finds its target by that
 * ordering rather than by reference. Registration builds a high-accuracy request, with a longer
 * interval for the coarse type. Any failure to request updates tells every listener that location
 * is unavailable. The mute flag is copied into each listener, so newly added ones start in the
 * current state.
 */
package com.mivaren.internal.location;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.mivaren.apis.util.TLDiag;
import com.mivaren.internal.capability.NativeDeviceCapabilityManager;

import java.util.TreeSet;

public final class NativeLocationManager {
    private static final String LOG_AREA = "AndroidLocationManager";

    private static final int COARSE = 1;
    private static final int FINE = 2;

    private final FusedLocationProviderClient locationClient;

    /**
     * Read and changed only inside posted tasks, which run in order on the handler thread, so no
     * lock is taken.
     */
    private final TreeSet<NativeLocationListener> listeners;

    private boolean mute = false;

    private final HandlerThread handlerThread = new HandlerThread("NativeLocationManager");
    private final Handler handler;
    private final NativeDeviceCapabilityManager capabilityManager;

    public NativeLocationManager(Context context, NativeDeviceCapabilityManager capabilityManager) {
        // Started first, because getLooper returns null for a thread that is not alive.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        listeners = new TreeSet<>();
        this.capabilityManager = capabilityManager;

        locationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    private void Mute(boolean mute) {
        handler.post(() -> {
            TLDiag.i(LOG_AREA, mute ? "Mute" : "Unmute");
            this.mute = mute;
            for (NativeLocationListener listener : listeners) {
                listener.Mute(mute);
            }
        });
    }

    private boolean Mute() {
        return mute;
    }

    /**
     * Posted so it runs after tasks queued earlier, including when it is called from a completion
     * callback or from inside another task.
     */
    private void NotifyListenersOfError() {
        handler.post(() -> {
            for (NativeLocationListener listener : listeners) {
                listener.OnLocationUnavailable();
            }
        });
    }

    private void RegisterNativeListener(int type, double distance, NativeLocationListener listener) {
        handler.post(() -> {
            capabilityManager.checkCapability();
            listeners.add(listener);
            listener.Mute(mute);

            // Base interval of 1000 ms, at most one update per 500 ms, no batching delay, and
            // updates only after moving at least the given distance in metres.
            LocationRequest.Builder builder = new LocationRequest.Builder(1000);
            builder.setMinUpdateIntervalMillis(500);
            builder.setMaxUpdateDelayMillis(0);
            builder.setMinUpdateDistanceMeters((float) distance);
            builder.setPriority(Priority.PRIORITY_HIGH_ACCURACY);
            // COARSE additionally sets the interval to 10000. Every other type keeps the values set
            // above.
            if (type == COARSE) {
                builder.setIntervalMillis(10_000);
            }
            LocationRequest locationRequest = builder.build();

            try {
                // Results are delivered on the handler thread's looper, the same thread that
                // changes the listener set.
                locationClient.requestLocationUpdates(locationRequest, listener, handlerThread.getLooper()).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        TLDiag.i(LOG_AREA, "requestLocationUpdates success: " + listener.getNativeHandle());
                    } else {
                        TLDiag.w(LOG_AREA, "requestLocationUpdates error: " + listener.getNativeHandle());
                        NotifyListenersOfError();
                    }
                });
            } catch (SecurityException e) {
                // A missing location permission surfaces here rather than in the task, and it is
                // reported the same way as a failed task.
                TLDiag.w(LOG_AREA, "Got exception when registering for location: " + e);
                NotifyListenersOfError();
            }
        });
    }

    private void UnRegisterNativeListener(NativeLocationListener listener) {
        handler.post(() -> {
            if (listener == null) {
                TLDiag.e(LOG_AREA, "Tried to unregister location listener that is null");
                return;
            }

            // Captured for the asynchronous completion logs below.
            long nativeHandle = listener.getNativeHandle();
            NativeLocationListener target = null;
            // Linear scan by native comparison. A TreeSet holds at most one element per ordering,
            // so at most one match is found.
            for (NativeLocationListener toCompare : listeners) {
                if (toCompare.compareTo(listener) == 0) {
                    target = toCompare;
                }
            }
            // The passed listener is cleaned up whether or not a registered match exists.
            listener.Cleanup();

            if (target != null) {
                // Remove the location updates registered under this callback's listener key
                locationClient.removeLocationUpdates(target)
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                TLDiag.i(LOG_AREA, "removeLocationUpdates success: "
                                        + nativeHandle);
                            } else {
                                TLDiag.e(LOG_AREA, "removeLocationUpdates error: "
                                        + nativeHandle);
                            }
                        });
                // Dropped from the set at once, without waiting for the asynchronous removal to
                // complete.
                listeners.remove(target);
                target.Cleanup();
            } else {
                TLDiag.e(LOG_AREA, "Tried to unregister location listener that is not " +
                        "registered.");
            }
        });
    }

    @Override
    public void finalize() {
        // Stops the handler thread's looper when this object is finalized; tasks still queued are
        // discarded.
        handlerThread.quit();
    }
}
