/*
 * Maps an integer index to one engine call under EngineExecutor's OperationObject contract:
 * perform receives the engine and returns the call's answer. Any index other than the one handled
 * throws IllegalArgumentException instead.
 */
package support;

import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;

/**
 * An engine call that answers a value, chosen by index: 29 starts a single manual trip and
 * answers its id.
 */
public final class IndexedOperation implements EngineExecutor.OperationObject<Object> {
    private final int index;

    public IndexedOperation(int index) {
        this.index = index;
    }

    @Override
    public Object perform(ContextEngine engine) {
        if (index == 29) {
            return engine.StartSingleManualTrip();
        }
        throw new IllegalArgumentException("Unknown operation " + index);
    }
}
