/*
 * An engine operation that, when the executor runs it, registers the stored listener with
 * TLActivityManager through the static dispatch method the index selects, passing along the
 * handler and the running engine. The listener is kept as Object and cast only in Do, so a
 * listener of the wrong type for its index fails there with ClassCastException rather than at
 * construction.
 */
package callbacks;

import android.os.Handler;

import com.mivaren.apis.TLActivityManager;
import com.mivaren.apis.listeners.TLActivityListener;
import com.mivaren.apis.listeners.TLTelematicsAlarmListener;
import com.mivaren.apis.listeners.TLTelematicsEventListener;
import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;

/**
 * Registers a listener of TLActivityManager with the engine: index 11 a telematics event
 * listener, 12 a telematics alarm listener, 13 a trip event listener.
 */
public final class ListenerOperation implements EngineExecutor.OperationVoid {
    private final TLActivityManager manager;
    private final Object listener;
    private final Handler handler;
    private final int index;

    public ListenerOperation(TLActivityManager manager, Object listener, Handler handler, int index) {
        this.manager = manager;
        this.listener = listener;
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void Do(ContextEngine engine) {
        switch (index) {
            case 11:
                TLActivityManager.dispatchListenForTelematicsEvents(manager, (TLTelematicsEventListener) listener, handler, engine);
                break;
            case 12:
                TLActivityManager.dispatchListenForTelematicsAlarms(manager, (TLTelematicsAlarmListener) listener, handler, engine);
                break;
            case 13:
                TLActivityManager.dispatchListenForTripEvents(manager, (TLActivityListener) listener, handler, engine);
                break;
            default:
                // Any index other than 11 to 13 fails when the operation runs, not when it is
                // created.
                throw new IllegalArgumentException("Unknown listener operation " + index);
        }
    }
}
