/*
 * One method, so a lambda can implement it; each call carries the whole capability object.
 */
package com.mivaren.apis.listeners;

import com.mivaren.apis.objects.TLDeviceCapability;

/**
 * Told whenever the device's capabilities (permissions, power saving, battery optimisation)
 * change.
 */
public interface TLDeviceCapabilityListener {
    void onCapabilityUpdate(TLDeviceCapability capability);
}
