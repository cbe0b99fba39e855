/*
 * Takes no arguments; a single method, so a lambda fits.
 */
package com.mivaren.apis.listeners;

/**
 * Told once TLKit has been destroyed, or at once when there was nothing to destroy.
 */
public interface TLKitDestroyListener {
    void OnDestroyed();
}
