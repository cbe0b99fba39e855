/*
 * An engine operation that, when run, passes its event id, listener and handler to
 * TLActivityManager's telematics event query along with the engine. The index is stored but never
 * read, so any value gives the same query.
 */
package com.mivaren.apis;

import android.os.Handler;

import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;

/**
 * Queries one telematics event by its id (index 0, the only one).
 */
public final class TelematicsEventQuery implements EngineExecutor.OperationVoid {
    private final long eventId;
    private final TLQueryListener listener;
    private final Handler handler;
    private final int index;

    public TelematicsEventQuery(long eventId, TLQueryListener listener, Handler handler, int index) {
        this.eventId = eventId;
        this.listener = listener;
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void Do(ContextEngine engine) {
        TLActivityManager.dispatchTelematicsEventQuery(eventId, listener, handler, engine);
    }
}
