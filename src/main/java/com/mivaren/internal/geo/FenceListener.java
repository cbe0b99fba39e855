/*
 * Java-side receiver of translated fence events, used alongside the native listeners.
 */
package com.mivaren.internal.geo;

public interface FenceListener {
    /**
     * Receives fence events.
     */
    void onFenceEvent(FenceEvent fenceEvent);
}
