/*
 * Abstract base joining the geofence and device capability listener contracts, declaring no
 * members of its own.
 */
package com.mivaren.internal.listeners;

import com.mivaren.apis.listeners.TLDeviceCapabilityListener;
import com.mivaren.internal.geo.FenceListener;

public abstract class PalListener implements FenceListener, TLDeviceCapabilityListener {
}
