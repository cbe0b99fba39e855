package com.mivaren.internal.motion;

import com.mivaren.internal.pal.PalStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part of the engine stand-in (the native library "engine" is not to be had): the natives of
 * NativeMotionListener. Motion changes are kept in PalStore; listeners are ordered by their native handle.
 */
@Implements(NativeMotionListener.class)
public class ShadowNativeMotionListener {
    @RealObject
    private NativeMotionListener realObject;

    @Implementation
    protected void OnMotionChange(long handle, int motionType, double confidence, long timeStampNS) {
        PalStore.addMotion(handle, motionType, confidence);
    }

    @Implementation
    protected int NativeCompare(NativeMotionListener other) {
        return Long.compare(handle(realObject), handle(other));
    }

    @Implementation
    protected void FreeNative() {
        PalStore.freed.add(handle(realObject));
    }

    private static long handle(NativeMotionListener listener) {
        return ReflectionHelpers.<Long>getField(listener, "handle");
    }
}
