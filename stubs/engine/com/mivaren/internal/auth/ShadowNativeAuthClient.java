package com.mivaren.internal.auth;

import com.mivaren.internal.ShadowContextEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the engine stand-in (the native library "engine" is not to be had): the natives of
 * NativeAuthClient. The token the auth manager retrieved is kept by the engine whose handle the
 * client carries; there is no native memory to free.
 */
@Implements(NativeAuthClient.class)
public class ShadowNativeAuthClient {

    @Implementation
    protected void NtvOnUpdateToken(long hndl, int type, String id, String token) {
        ShadowContextEngine.onToken(hndl, type, id, token);
    }

    @Implementation
    protected void NtvFree(long hndl) {
    }
}
