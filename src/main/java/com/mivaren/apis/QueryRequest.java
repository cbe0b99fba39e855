/*
 * An engine operation that, once the executor hands it the engine, runs the query its index names.
 * Only index 15 is known, and it passes the listener, handler and engine on to AutoUpdateManager's
 * static update-status query.
 */
package com.mivaren.apis;

import android.os.Handler;

import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;
import com.mivaren.internal.update.AutoUpdateManager;

/**
 * An engine query answered to a listener on the given handler, chosen by index: 15 the TLKit
 * update status (for AutoUpdateManager).
 */
public final class QueryRequest implements EngineExecutor.OperationVoid {
    private final TLQueryListener listener;
    private final Handler handler;
    private final int index;

    public QueryRequest(TLQueryListener listener, Handler handler, int index) {
        this.listener = listener;
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void Do(ContextEngine engine) {
        if (index == 15) {
            AutoUpdateManager.queryEngineSdkUpdateStatus(listener, handler, engine);
            return;
        }
        // Any other index throws when run.
        throw new IllegalArgumentException("Unknown query " + index);
    }
}
