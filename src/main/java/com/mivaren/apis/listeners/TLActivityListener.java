package com.mivaren.apis.listeners;

import com.mivaren.apis.objects.TLActivityEvent;

/**
 * Callbacks for activity events. RegisterSucceeded and RegisterFailed report the outcome of
 * registering this listener.
 */
public interface TLActivityListener {

    /**
     * Called when an activity event occurs.
     *
     * @param activityEvent The {@link TLActivityEvent}
     */
    void OnEvent(TLActivityEvent activityEvent);

    /**
     * Callback when Listener registration succeeded.
     */
    void RegisterSucceeded();

    /**
     * Callback when the listener registration failed.
     *
     * @param errorCode An integer indicating the failure conditions.
     * @param desc      A string representing the failure description.
     */
    void RegisterFailed(int errorCode, String desc);
}
