/*
 * An engine operation that, when the executor runs it, forwards the listener and handler to
 * TLActivityManager's weekly or total trip distance query together with the running engine. Index
 * 0 picks weekly, and every other value, not just 1, picks total.
 */
package com.mivaren.apis;

import android.os.Handler;

import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;

/**
 * Queries a trip distance: index 0 the weekly distance, 1 the total distance.
 */
public final class DistanceQuery implements EngineExecutor.OperationVoid {
    private final TLQueryListener listener;
    private final Handler handler;
    private final int index;

    public DistanceQuery(TLQueryListener listener, Handler handler, int index) {
        this.listener = listener;
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void Do(ContextEngine engine) {
        if (index == 0) {
            TLActivityManager.dispatchTripWeeklyDistanceQuery(listener, handler, engine);
        } else {
            TLActivityManager.dispatchTripTotalDistanceQuery(listener, handler, engine);
        }
    }
}
