/*
 * An engine operation that applies the stored delay through TLActivityManager when run. Index 0
 * sets the initial trip upload delay, and any other value sets the trip update delay. The delay is
 * passed as is, with no range check.
 */
package com.mivaren.apis;

import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;

/**
 * Sets an upload delay on the engine: index 0 the initial trip upload delay, 1 the trip update
 * upload delay.
 */
public final class UploadDelayTask implements EngineExecutor.OperationVoid {
    private final int delay;
    private final int index;

    public UploadDelayTask(int delay, int index) {
        this.delay = delay;
        this.index = index;
    }

    @Override
    public void Do(ContextEngine engine) {
        if (index == 0) {
            TLActivityManager.dispatchInitialTripUploadDelay(delay, engine);
        } else {
            TLActivityManager.dispatchTripUploadDelayUpdate(delay, engine);
        }
    }
}
