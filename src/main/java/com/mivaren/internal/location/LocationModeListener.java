/*
 * A single-method callback whose argument is LocationModeManager's nested LocationProvider type.
 */
package com.mivaren.internal.location;

/**
 * Told by LocationModeManager which location providers are enabled: once on registration and
 * then on every change of mode.
 */
public interface LocationModeListener {
    void onLocationModeUpdate(LocationModeManager.LocationProvider provider);
}
