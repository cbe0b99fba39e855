package com.mivaren.internal.capability;

import com.mivaren.internal.pal.PalStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part of the engine stand-in (the native library "engine" is not to be had): the natives of
 * NativeDeviceCapabilityListener. Each update is kept in PalStore under the native method's name.
 */
@Implements(NativeDeviceCapabilityListener.class)
public class ShadowNativeDeviceCapabilityListener {
    @RealObject
    private NativeDeviceCapabilityListener realObject;

    @Implementation
    protected void OnLocationPermissionUpdated(int state) {
        PalStore.addCapability(handle(), "OnLocationPermissionUpdated", state);
    }

    @Implementation
    protected void OnPushPermissionUpdated(int state) {
        PalStore.addCapability(handle(), "OnPushPermissionUpdated", state);
    }

    @Implementation
    protected void OnActivityRecognitionPermissionUpdated(int state) {
        PalStore.addCapability(handle(), "OnActivityRecognitionPermissionUpdated", state);
    }

    @Implementation
    protected void OnLocationModeUpdated(int state) {
        PalStore.addCapability(handle(), "OnLocationModeUpdated", state);
    }

    @Implementation
    protected void OnBatteryOptimisationUpdated(int state) {
        PalStore.addCapability(handle(), "OnBatteryOptimisationUpdated", state);
    }

    @Implementation
    protected void OnPowerSaveModeUpdated(int state) {
        PalStore.addCapability(handle(), "OnPowerSaveModeUpdated", state);
    }

    @Implementation
    protected boolean HasHandle(long nativeHandle) {
        return handle() == nativeHandle;
    }

    @Implementation
    protected void FreeNative() {
        PalStore.freed.add(handle());
    }

    private long handle() {
        return ReflectionHelpers.<Long>getField(realObject, "nativeHandle");
    }
}
