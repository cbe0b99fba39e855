/*
 * Java holder for a native fence callback handle. OnEvent forwards events to native code,
 * compareTo defers to a native comparison so a collection can match holders, and finalization
 * releases the native side.
 */
package com.mivaren.internal.geo;

public final class NativeFenceListener implements Comparable{
    private static final String LOG_AREA = "NativeFenceListener";

    private long handle;

    public NativeFenceListener(long handle) {
        this.handle = handle;
    }

    public void OnEvent(FenceEvent fenceEvent) {
        NtvOnEvent(handle, fenceEvent);
    }

    @Override
    public int compareTo(Object o) {
        // Any other argument type throws ClassCastException.
        NativeFenceListener tl = (NativeFenceListener) o;
        return NativeCompare(tl);
    }

    private native void NtvOnEvent(long hndl, FenceEvent fenceEvent);

    private native int NativeCompare(NativeFenceListener nfl);

    private native void FreeNative();

    @Override
    public void finalize() throws Throwable
    {
        FreeNative();
        super.finalize();
    }
}
