package com.mivaren.internal.geo;

import com.mivaren.internal.pal.PalStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the engine stand-in (the native library "engine" is not to be had): the native of
 * FenceMgrCallback. The status of each fence operation is kept in PalStore.
 */
@Implements(FenceMgrCallback.class)
public class ShadowFenceMgrCallback {
    @Implementation
    protected void NtvFencesCallback(long instance, int status) {
        PalStore.add(PalStore.fenceStatuses, instance, status);
    }
}
