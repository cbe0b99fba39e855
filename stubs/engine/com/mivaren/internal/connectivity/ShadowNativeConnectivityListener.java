package com.mivaren.internal.connectivity;

import com.mivaren.internal.pal.PalStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Part of the engine stand-in (the native library "engine" is not to be had): the natives of
 * NativeConnectivityListener. Changes are kept in PalStore; listeners are ordered by their native handle.
 */
@Implements(NativeConnectivityListener.class)
public class ShadowNativeConnectivityListener {
    @RealObject
    private NativeConnectivityListener realObject;

    @Implementation
    protected void NativeOnChange(long nativeCcallback, ConnectivityInfo connectivityInfo) {
        PalStore.add(PalStore.connectivity, nativeCcallback, connectivityInfo);
    }

    @Implementation
    protected int NativeCompare(NativeConnectivityListener connectivityListener) {
        return Long.compare(realObject.nativeHandle, connectivityListener.nativeHandle);
    }

    @Implementation
    protected void FreeNative() {
        // Holders are made for each Register and Unregister and freed when collected; nothing to keep.
    }
}
