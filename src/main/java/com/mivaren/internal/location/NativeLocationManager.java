package com.mivaren.internal.location;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import b5.f_2;

import com.google.android.gms.location.LocationRequest;
import com.mivaren.apis.util.TLDiag;
import com.mivaren.internal.capability.NativeDeviceCapabilityManager;

import e5.h_2;
import e5.n_2;
import e5.o_2;

import java.util.TreeSet;

import tb.s_2;

import v1.h0_2;

import w1.i0_2;

/**
 * Every change to the listener set and every location request runs in posts to one HandlerThread.
 * The TreeSet is therefore touched only from that thread.
 */
public final class NativeLocationManager {
    private static final String LOG_AREA = "AndroidLocationManager";

    private static final int COARSE = 1;
    private static final int FINE = 2;

    private final h_2 locationClient;

    private final TreeSet<NativeLocationListener> listeners;

    private boolean mute = false;

    private final HandlerThread handlerThread = new HandlerThread("NativeLocationManager");
    private final Handler handler;
    private final NativeDeviceCapabilityManager capabilityManager;

    public NativeLocationManager(Context context, NativeDeviceCapabilityManager capabilityManager) {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        listeners = new TreeSet<>();
        this.capabilityManager = capabilityManager;

        locationClient = new f_2(context);
    }

    /**
     * The flag is applied asynchronously. Listeners registered later take the current flag in
     * RegisterNativeListener.
     */
    private void Mute(boolean mute) {
        handler.post(() -> {
            TLDiag.i(LOG_AREA, mute ? "Mute" : "Unmute");
            this.mute = mute;
            for (NativeLocationListener listener : listeners) {
                listener.Mute(mute);
            }
        });
    }

    /**
     * This reads the flag directly, not through the handler, so it can lag behind a pending Mute
     * post.
     */
    private boolean Mute() {
        return mute;
    }

    private void NotifyListenersOfError() {
        handler.post(() -> {
            // Every registered listener gets an error sample, not only the one whose request
            // failed.
            for (NativeLocationListener listener : listeners) {
                listener.OnLocationUnavailable();
            }
        });
    }

    private void RegisterNativeListener(int type, double distance, NativeLocationListener listener) {
        handler.post(() -> {
            capabilityManager.checkCapability();
            // add keeps nothing if the listener compares equal to one already in the set, yet an
            // update request is still made for it.
            listeners.add(listener);
            listener.Mute(mute);

            o_2 builder = new o_2(1000);
            builder.d(500);
            builder.d = 0;
            builder.g = 1.0f;
            s_2.O(100);
            builder.a = 100;
            // COARSE additionally sets builder.b to 10000. Every other type keeps the values set
            // above.
            if (type == COARSE) {
                builder.b = 10_000;
            }
            LocationRequest locationRequest = builder.a();

            try {
                ((f_2) locationClient).f(locationRequest, listener, handlerThread.getLooper()).b(task -> {
                    if (task.l()) {
                        TLDiag.i(LOG_AREA, "requestLocationUpdates success: " + listener.getNativeHandle());
                    } else {
                        TLDiag.w(LOG_AREA, "requestLocationUpdates error: " + listener.getNativeHandle());
                        NotifyListenersOfError();
                    }
                });
            } catch (SecurityException e) {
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

            long nativeHandle = listener.getNativeHandle();
            NativeLocationListener target = null;
            // Matching uses native comparison, not identity, so a different object for the same
            // native listener still finds the registered entry.
            for (NativeLocationListener toCompare : listeners) {
                if (toCompare.compareTo(listener) == 0) {
                    target = toCompare;
                }
            }
            // The passed listener is cleaned up even when no registered match is found.
            listener.Cleanup();

            if (target != null) {
                // Remove the location updates registered under this callback's listener key
                n4.f_2 client = (f_2) locationClient;
                String listenerType = n_2.class.getSimpleName();
                i0_2.o("Listener type must not be empty", listenerType);
                client.c(new o4.j_2(target, listenerType), 2418)
                        .e(b5.h_2.d, h0_2.e)
                        .b(task -> {
                            if (task.l()) {
                                TLDiag.i(LOG_AREA, "removeLocationUpdates success: "
                                        + nativeHandle);
                            } else {
                                TLDiag.e(LOG_AREA, "removeLocationUpdates error: "
                                        + nativeHandle);
                            }
                        });
                // The entry leaves the set right after the removal request is issued, without
                // waiting for its result.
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
        // Once the thread has quit, later posts to the handler are not run.
        handlerThread.quit();
    }
}
