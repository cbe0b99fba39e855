package com.mivaren.internal.auth;

import com.mivaren.apis.util.TLDiag;

/**
 * Matches a native client handle to their callback into the C++ class.
 */
public class NativeAuthClient implements AuthenticationClient {
    private static final String LOG_AREA = "NativeAuthClient";
    private long hndl;

    public NativeAuthClient(long hndl) {
        this.hndl = hndl;
    }

    /**
     * This is one-shot: the handle is freed after the first update, and later calls pass 0 to
     * native.
     */
    @Override
    public void OnUpdateToken(int type, String id, String token) {
        TLDiag.d(LOG_AREA, "Calling into native OnToken callback!");
        // notify the native layer to update its token record
        NtvOnUpdateToken(hndl, type, id, token);
        // free the callback handle aka this
        NtvFree(hndl);
        // defensive programming to guarantee call to destructor impl is a no-op
        hndl = 0;
    }

    private native void NtvFree(long hndl);

    private native void NtvOnUpdateToken(long hndl, int type, String id, String token);

    /**
     * After OnUpdateToken this passes 0, since the handle was already freed there.
     */
    @Override
    public void finalize() {
        // ensure any handles not properly used are cleaned up
        NtvFree(hndl);
    }
}
