/*
 * Java holder for a native callback handle. OnChange forwards a ConnectivityInfo to native code
 * with that handle, ordering is decided natively so a TreeSet can match holders, and finalization
 * frees the native side.
 */
package com.mivaren.internal.connectivity;

public final class NativeConnectivityListener implements Comparable {
    long nativeHandle;

    public NativeConnectivityListener(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public void OnChange(ConnectivityInfo connectivityInfo) {
        NativeOnChange(nativeHandle, connectivityInfo);
    }

    @Override
    public int compareTo(Object o) {
        // Any other argument type throws ClassCastException.
        NativeConnectivityListener tl = (NativeConnectivityListener) o;
        return NativeCompare(tl);
    }

    private native void NativeOnChange(long nativeCcallback, ConnectivityInfo connectivityInfo);

    private native int NativeCompare(NativeConnectivityListener connectivityListener);

    private native void FreeNative();

    @Override
    public void finalize() throws Throwable {
        FreeNative();
        super.finalize();
    }
}
