package com.mivaren.internal.sensor;

import com.mivaren.internal.pal.PalStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part of the engine stand-in (the native library "engine" is not to be had): the natives of
 * NativeSensorListener. Samples are kept in PalStore, and the engine keeps listening.
 */
@Implements(NativeSensorListener.class)
public class ShadowNativeSensorListener {
    @RealObject
    private NativeSensorListener realObject;

    @Implementation
    protected boolean SameListener(long listenerHdl) {
        return handle() == listenerHdl;
    }

    @Implementation
    protected void FreeNative() {
        PalStore.freed.add(handle());
    }

    @Implementation
    protected boolean OnSample(long listenerHdl, int sampleId, int accurancy, long refTime, long timestamp,
                               double x, double y, double z, double w, double dx, double dy) {
        PalStore.addSensorSample(listenerHdl, sampleId, refTime, new double[] {x, y, z, w, dx, dy});
        return true;
    }

    private long handle() {
        return ReflectionHelpers.<Long>getField(realObject, "nativeHandle");
    }
}
