package com.mivaren.apis.listeners;

import com.mivaren.apis.objects.TLTelematicsEvent;

/**
 * Callbacks for telematics events, plus the success or failure of registering this listener.
 */
public interface TLTelematicsEventListener {

    /**
     * This is called when a Telematics Event is sent.
     *
     * @param event a {@link TLTelematicsEvent}
     */
    void OnEvent(TLTelematicsEvent event);

    /**
     * This is called when the Telematics registration succeeds.
     */
    void RegisterSucceeded();

    /**
     * This is called when the Telematics registration fails.
     *
     * @param errorCode    Error code
     * @param errorMessage Error message
     */
    void RegisterFailed(int errorCode, String errorMessage);
}
