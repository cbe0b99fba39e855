/*
 * Registers one engine event listener through the executor and forwards EngineSynchronized events
 * to a weakly held sync listener, throttled to one every two seconds. startListening and
 * stopListening can each be called repeatedly; the engineEventListener field records whether a
 * listener is registered. The listener is wrapped with the caller's handler when registered and
 * looked up through the same WrapperMapper when unregistered, so the exact registered instance is
 * removed.
 */
package com.mivaren.internal;

import android.os.Handler;

import com.mivaren.apis.listeners.TLKitSyncListener;
import com.mivaren.apis.util.TLDiag;
import com.mivaren.internal.listeners.EngineEventListener;
import com.mivaren.internal.objects.EngineEvent;
import com.mivaren.internal.util.HandlerUtils;
import com.mivaren.internal.wrappers.WrapperMapper;

import java.lang.ref.WeakReference;

public class EngineSyncManager {

    private final static String TAG = "EngineSyncManager";

    private final EngineExecutor executor;

    private final WrapperMapper wrappers;

    /**
     * Wall-clock milliseconds of the last forwarded sync; starting at 0 lets the first sync
     * through.
     */
    private long lastEngineSync = 0;

    private final WeakReference<TLKitSyncListener> wSyncListener;

    public EngineSyncManager(EngineExecutor executor, WeakReference<TLKitSyncListener> wSyncListener) {
        this.executor = executor;
        this.wSyncListener = wSyncListener;
        this.wrappers = new WrapperMapper();
    }

    private void RegisterEngineEventListener(EngineEventListener listener) {
        Handler handler = HandlerUtils.currentHandler();
        executor.TLDoVoid(engine -> registerListenerOnEngine(this, listener, handler, engine));
    }

    private static void registerListenerOnEngine(EngineSyncManager self, EngineEventListener listener, Handler handler, ContextEngine engine) {
        engine.RegisterEngineEvent(self.wrappers.Wrap(EngineEventListener.class, listener, handler));
    }

    private void UnregisterEngineEventListener(EngineEventListener rawListener) {
        // Maps the raw listener back to the wrapped instance that was registered; a null result
        // means there is nothing to unregister, and the engine call is then skipped.
        EngineEventListener listener = wrappers.Unwrap(rawListener);
        executor.TLDoVoid(engine -> unregisterListenerOnEngine(listener, engine));
    }

    private static void unregisterListenerOnEngine(EngineEventListener listener, ContextEngine engine) {
        if (listener != null)
            engine.UnregisterEngineEvent(listener);
    }

    private EngineEventListener engineEventListener;

    public void startListening() {
        if (engineEventListener == null) {
            engineEventListener = eventType -> {

                EngineEvent.Type type = EngineEvent.getType(eventType);

                TLDiag.d(TAG, "EngineEventListener: " + type.toString());

                // Example: a sync at t=10000 ms is forwarded and recorded, one at 11500 ms (1500
                // ms later) is dropped, and one at 12500 ms is forwarded.
                if (type == EngineEvent.Type.EngineSynchronized &&
                        System.currentTimeMillis() - lastEngineSync > 2000) {

                    lastEngineSync = System.currentTimeMillis();

                    TLKitSyncListener listener = wSyncListener.get();
                    // The sync listener is held weakly; once it has been collected, events are
                    // dropped.
                    if (listener == null)
                        return;

                    listener.onEngineSynchronized();
                }
            };

            RegisterEngineEventListener(engineEventListener);
        }
    }

    public void stopListening() {
        if (engineEventListener != null) {
            UnregisterEngineEventListener(engineEventListener);
            engineEventListener = null;
        }
    }
}
