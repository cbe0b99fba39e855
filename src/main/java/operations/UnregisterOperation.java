/*
 * Holds one listener and the manager it belongs to, and when the engine runs Do, passes them to
 * the matching stop-listening dispatch.
 */
package operations;

import com.mivaren.apis.TLActivityManager;
import com.mivaren.apis.listeners.TLActivityListener;
import com.mivaren.apis.listeners.TLTelematicsAlarmListener;
import com.mivaren.apis.listeners.TLTelematicsEventListener;
import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;

/**
 * Unregisters a listener of TLActivityManager from the engine: index 10 a trip event listener,
 * 11 a telematics alarm listener, 12 a telematics event listener.
 */
public final class UnregisterOperation implements EngineExecutor.OperationVoid {
    private final int index;
    private final TLActivityManager manager;
    private final Object listener;

    /**
     * The listener must be of the type that index expects, or the cast in Do throws
     * ClassCastException.
     */
    public UnregisterOperation(int index, TLActivityManager manager, Object listener) {
        this.index = index;
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void Do(ContextEngine engine) {
        switch (index) {
            case 10:
                TLActivityManager.dispatchStopListeningForTripEvents(manager, (TLActivityListener) listener, engine);
                break;
            case 11:
                TLActivityManager.dispatchStopListeningForTelematicsAlarms(manager, (TLTelematicsAlarmListener) listener, engine);
                break;
            case 12:
                TLActivityManager.dispatchStopListeningForTelematicsEvents(manager, (TLTelematicsEventListener) listener, engine);
                break;
            // Any index other than 10, 11 or 12 throws when the operation runs.
            default:
                throw new IllegalArgumentException("Unknown unregister operation " + index);
        }
    }
}
