/*
 * Single method without arguments, so a lambda can implement it.
 */
package com.mivaren.apis.listeners;

/**
 * Told when the engine has synchronized with the cloud.
 */
public interface TLKitSyncListener {
    void onEngineSynchronized();
}
