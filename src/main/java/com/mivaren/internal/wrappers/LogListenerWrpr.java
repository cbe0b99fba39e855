/*
 * Wraps a LogListener so each OnMsg call is queued on a Handler and the message string reaches the
 * wrapped listener on that handler's thread.
 */
package com.mivaren.internal.wrappers;

import android.os.Handler;

import com.mivaren.internal.listeners.LogListener;

public final class LogListenerWrpr extends SharedPtrWrpr implements LogListener {
    private final com.mivaren.internal.listeners.LogListener listener;
    private final Handler handler;

    public LogListenerWrpr(com.mivaren.internal.listeners.LogListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    private void notifyOnMsg(String message) {
        this.listener.OnMsg(message);
    }

    /**
     * Delivers on the calling thread and skips the handler queue.
     */
    public static void dispatchOnMsg(LogListenerWrpr logListenerWrpr, String message) {
        logListenerWrpr.notifyOnMsg(message);
    }

    @Override
    public void OnMsg(String message) {
        this.handler.post(() -> notifyOnMsg(message));
    }
}
