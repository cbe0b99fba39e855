package com.mivaren.internal.location;

import com.mivaren.internal.ShadowContextEngine;
import com.mivaren.internal.pal.PalDriver;
import com.mivaren.internal.pal.PalStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Part of the engine stand-in (the native library "engine" is not to be had): the natives of
 * NativeLocationListener. Samples are kept in PalStore and handed to the engine's location listeners
 * and to PalDriver; listeners are ordered by their native handle.
 */
@Implements(NativeLocationListener.class)
public class ShadowNativeLocationListener {
    @RealObject
    private NativeLocationListener realObject;

    @Implementation
    protected void OnSample(long nativeHandle, int provider, long time, long elapsedTime, double latitude,
                            double longitude, double altitude, double bearing, double speed,
                            double horizontalAccuracy) {
        PalStore.addLocation(nativeHandle, provider, time, latitude, longitude, altitude, bearing, speed,
                horizontalAccuracy);
        ShadowContextEngine.onLocation(time, latitude, longitude, altitude, bearing, speed, horizontalAccuracy);
        PalDriver.onLocation(nativeHandle, latitude, longitude);
    }

    @Implementation
    protected int NativeCompare(NativeLocationListener other) {
        return Long.compare(realObject.getNativeHandle(), other.getNativeHandle());
    }

    @Implementation
    protected void FreeNative() {
        PalStore.freed.add(realObject.getNativeHandle());
    }
}
