package com.mivaren.apis.listeners;

import com.mivaren.apis.objects.TLLocation;

/**
 * Callbacks for location updates. From TLLocationManager, RegisterFailed gets 214 when the engine
 * refuses the listener and 421 when TLKit is not initialized.
 */
public interface TLLocationListener {

    /**
     * This is called when the Location is updated.
     *
     * @param location a {@link TLLocation}
     */
    void OnLocationUpdated(TLLocation location);

    /**
     * This is called when the Location registration succeeds.
     */
    void RegisterSucceeded();

    /**
     * This is called when the Location registration fails.
     *
     * @param errorCode    Error code
     * @param errorMessage Error message
     */
    void RegisterFailed(int errorCode, String errorMessage);
}
