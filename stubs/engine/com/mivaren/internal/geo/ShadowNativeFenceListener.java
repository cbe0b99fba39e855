package com.mivaren.internal.geo;

import com.mivaren.internal.pal.PalDriver;
import com.mivaren.internal.pal.PalStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part of the engine stand-in (the native library "engine" is not to be had): the natives of
 * NativeFenceListener. Fence events are kept in PalStore and handed to PalDriver; listeners are ordered
 * by their native handle.
 */
@Implements(NativeFenceListener.class)
public class ShadowNativeFenceListener {
    @RealObject
    private NativeFenceListener realObject;

    @Implementation
    protected void NtvOnEvent(long hndl, FenceEvent fenceEvent) {
        PalStore.add(PalStore.fenceEvents, hndl, fenceEvent);
        PalDriver.onFenceEvent(hndl, fenceEvent);
    }

    @Implementation
    protected int NativeCompare(NativeFenceListener nfl) {
        return Long.compare(handle(realObject), handle(nfl));
    }

    @Implementation
    protected void FreeNative() {
        PalStore.freed.add(handle(realObject));
    }

    private static long handle(NativeFenceListener listener) {
        return ReflectionHelpers.<Long>getField(listener, "handle");
    }
}
