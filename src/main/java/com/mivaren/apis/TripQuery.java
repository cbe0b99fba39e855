/*
 * An engine operation that, when run, queries one trip by UUID through TLActivityManager, handing
 * on the listener, handler and engine. Index 0 asks for the trip's driving score, and any other
 * index, not only 1, fetches the trip itself, so the listener must expect the matching result
 * type.
 */
package com.mivaren.apis;

import android.os.Handler;

import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;

import java.util.UUID;

/**
 * Queries one trip by its id: index 0 its driving score, 1 the trip itself.
 */
public final class TripQuery implements EngineExecutor.OperationVoid {
    private final UUID uuid;
    private final TLQueryListener listener;
    private final Handler handler;
    private final int index;

    public TripQuery(UUID uuid, TLQueryListener listener, Handler handler, int index) {
        this.uuid = uuid;
        this.listener = listener;
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void Do(ContextEngine engine) {
        if (index == 0) {
            TLActivityManager.dispatchDrivingScoreQuery(uuid, listener, handler, engine);
        } else {
            TLActivityManager.dispatchTripQuery(uuid, listener, handler, engine);
        }
    }
}
