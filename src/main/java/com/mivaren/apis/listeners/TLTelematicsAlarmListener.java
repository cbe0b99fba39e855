package com.mivaren.apis.listeners;

import com.mivaren.apis.objects.TLTelematicsAlarmRule;
import com.mivaren.apis.objects.TLTelematicsEvent;

/**
 * Callbacks for telematics alarms. Each event arrives with the rule that raised it, and
 * registration reports its outcome through the last two methods.
 */
public interface TLTelematicsAlarmListener {

    /**
     * This is called when a Telematics Alarm Event is sent.
     *
     * @param event               a {@link TLTelematicsEvent}
     * @param triggeringAlarmRule the {@link TLTelematicsAlarmRule} which triggered
     */
    void OnEvent(TLTelematicsEvent event, TLTelematicsAlarmRule triggeringAlarmRule);

    /**
     * This is called when the registration succeeds.
     */
    void RegisterSucceeded();

    /**
     * This is called when the registration failed.
     *
     * @param errorCode    Error code
     * @param errorMessage Error message
     */
    void RegisterFailed(int errorCode, String errorMessage);
}
