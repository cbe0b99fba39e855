/*
 * Wraps a native handle so asynchronous fence operations can return a status int (0 for success, 1
 * for failure, as NativeFenceManager sends them).
 */
package com.mivaren.internal.geo;

/**
 * Reports the status of a fence operation back to native code.
 */
public final class FenceMgrCallback {

    private final long hndl;

    public FenceMgrCallback(long hndl) {
        this.hndl = hndl;
    }

    public void Callback(int status) {
        NtvFencesCallback(hndl, status);
    }

    private native void NtvFencesCallback(long instance, int status);
}
