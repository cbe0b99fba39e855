/*
 * Forwards telematics event queries to the SDK's activity manager.
 */
package managers;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLTelematicsEvent;

/**
 * Telematics events through the SDK (registry slot 16).
 */
public class TelematicsManager {

    /**
     * The SDK delivers the event, or the failure, to the given listener.
     */
    public void queryEvent(long eventId, TLQueryListener<TLTelematicsEvent> listener) {
        TLKit.ActivityManager().QueryTelematicsEvent(eventId, listener);
    }
}
