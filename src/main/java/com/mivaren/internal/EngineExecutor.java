/*
 * Runs operations on a ContextEngine held by weak reference. Each run calls LockActivation,
 * performs the operation only if the lock succeeds, and calls UnlockActivation in a finally block.
 * When no engine is set, the engine has been collected, or the lock is refused, the
 * listener-taking helpers report code 421 to the listener on the calling thread.
 */
package com.mivaren.internal;

import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.listeners.TLQueryListenerPaginated;

import java.lang.ref.WeakReference;

public class EngineExecutor {
    private static final String TAG = "EngineExecutor";
    /**
     * Weak, so the executor does not keep the engine alive; the constructor starts it as an empty
     * reference.
     */
    private WeakReference<ContextEngine> wEngine;

    public EngineExecutor() {
        resetEngine();
    }

    public void TLDispatch(TLCompletionListener listener, OperationVoid operation) {
        if (!TLDoVoid(operation)) {
            listener.OnFail(421, "TLKit is not Initialized");
        }
    }

    /**
     * Returns null both when there is no engine or the lock is refused and when the operation
     * itself returns null, so callers cannot tell these cases apart.
     */
    public <T> T TLDoObject(OperationObject<T> operation) {
        ContextEngine engine = wEngine.get();
        T result = null;
        if (engine != null) {
            try {
                if (engine.LockActivation()) {
                    result = operation.perform(engine);
                }
            } finally {
                // Unlock runs even when LockActivation returned false or perform threw.
                engine.UnlockActivation();
            }
        }
        return result;
    }

    public boolean TLDoVoid(OperationVoid operation) {
        ContextEngine engine = wEngine.get();
        boolean success = false;
        if (engine != null) {
            try {
                // If Do throws, success stays false and the exception propagates after the finally
                // block unlocks.
                if (engine.LockActivation()) {
                    operation.Do(engine);
                    success = true;
                }
            } finally {
                engine.UnlockActivation();
            }
        }
        return success;
    }

    /**
     * Same failure path as TLDispatch, overloaded for both query listener types.
     */
    public <T> void TLQuery(TLQueryListener<T> listener, OperationVoid operation) {
        if (!TLDoVoid(operation)) {
            listener.OnFail(421, "TLKit is not Initialized");
        }
    }

    public <T> void TLQuery(TLQueryListenerPaginated<T> listener, OperationVoid operation) {
        if (!TLDoVoid(operation)) {
            listener.OnFail(421, "TLKit is not Initialized");
        }
    }

    public void resetEngine() {
        wEngine = new WeakReference<>(null);
    }

    public void setEngine(ContextEngine engine) {
        wEngine = new WeakReference<>(engine);
    }

    @FunctionalInterface
    public interface OperationVoid {
        void Do(ContextEngine engine);
    }

    @FunctionalInterface
    public interface OperationObject<T> {
        T perform(ContextEngine engine);
    }
}
