package dispatch;

import com.mivaren.apis.TLActivityManager;
import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;

import java.util.UUID;

/**
 * A task chosen by index, with one argument: 29 stops the manual trip whose id (a UUID) it holds.
 */
public final class IndexedTask implements EngineExecutor.OperationVoid {
    private final int index;
    private final Object arg;

    public IndexedTask(int index, Object arg) {
        this.index = index;
        this.arg = arg;
    }

    @Override
    public void Do(ContextEngine engine) {
        if (index == 29) {
            TLActivityManager.dispatchStopManualTrip((UUID) arg, engine);
            return;
        }
        throw new IllegalArgumentException("Unknown task " + index);
    }
}
