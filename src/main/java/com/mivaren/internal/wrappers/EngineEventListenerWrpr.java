/*
 * Wraps an EngineEventListener so that OnEvent calls from any thread are posted to a Handler and
 * reach the wrapped listener on that handler's thread.
 */
package com.mivaren.internal.wrappers;

import android.os.Handler;

import com.mivaren.internal.listeners.EngineEventListener;

public final class EngineEventListenerWrpr extends SharedPtrWrpr implements EngineEventListener {
    private final com.mivaren.internal.listeners.EngineEventListener listener;
    private final Handler handler;

    public EngineEventListenerWrpr(com.mivaren.internal.listeners.EngineEventListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    private void notifyOnEvent(int eventType) {
        this.listener.OnEvent(eventType);
    }

    /**
     * Static path that calls the listener at once on the caller's thread, without going through
     * the handler.
     */
    public static void dispatchOnEvent(EngineEventListenerWrpr engineEventListenerWrpr, int eventType) {
        engineEventListenerWrpr.notifyOnEvent(eventType);
    }

    @Override
    public void OnEvent(int eventType) {
        this.handler.post(() -> notifyOnEvent(eventType));
    }
}
