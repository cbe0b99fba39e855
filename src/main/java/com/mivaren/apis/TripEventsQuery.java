/*
 * An engine operation that, when run, asks TLActivityManager's static dispatch for the telematics
 * events of the stored trip id, passing the listener, handler and engine. The index field is kept
 * but never consulted, so every index runs this one query.
 */
package com.mivaren.apis;

import android.os.Handler;

import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;

/**
 * Queries the telematics events of one trip (index 0, the only one).
 */
public final class TripEventsQuery implements EngineExecutor.OperationVoid {
    private final String tripId;
    private final TLQueryListener listener;
    private final Handler handler;
    private final int index;

    public TripEventsQuery(String tripId, TLQueryListener listener, Handler handler, int index) {
        this.tripId = tripId;
        this.listener = listener;
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void Do(ContextEngine engine) {
        TLActivityManager.dispatchTripTelematicsEventsQuery(tripId, listener, handler, engine);
    }
}
