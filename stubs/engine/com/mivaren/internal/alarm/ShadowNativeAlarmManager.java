package com.mivaren.internal.alarm;

import com.mivaren.internal.pal.PalStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the engine stand-in (the native library "engine" is not to be had): the natives of
 * NativeAlarmManager. Each expired alarm is kept in PalStore as its id under its handle.
 */
@Implements(NativeAlarmManager.class)
public class ShadowNativeAlarmManager {
    @Implementation
    protected void OnExpiration(String id, long handle) {
        PalStore.add(PalStore.expiredAlarms, handle, id);
    }

    @Implementation
    protected void Reset(String id, long handle) {
        // The engine's timer for this id is released; nothing is kept for it.
    }
}
