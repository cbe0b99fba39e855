/*
 * Wraps a TLCompletionListener so OnSuccess and OnFail are posted to a Handler and reach the
 * wrapped listener on that handler's thread. The static dispatch methods instead call the listener
 * at once on the caller's thread.
 */
package com.mivaren.internal.wrappers;

import android.os.Handler;

import com.mivaren.apis.listeners.TLCompletionListener;

public class TLCompletionListenerWrpr extends SharedPtrWrpr implements TLCompletionListener {
    private final com.mivaren.apis.listeners.TLCompletionListener listener;
    private final Handler handler;

    public TLCompletionListenerWrpr(com.mivaren.apis.listeners.TLCompletionListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    private void notifyOnFail(int errorCode, String errorMessage) {
        this.listener.OnFail(errorCode, errorMessage);
    }

    public static void dispatchOnFail(TLCompletionListenerWrpr tLCompletionListenerWrpr, int errorCode, String errorMessage) {
        tLCompletionListenerWrpr.notifyOnFail(errorCode, errorMessage);
    }

    private void notifyOnSuccess() {
        this.listener.OnSuccess();
    }

    public static void dispatchOnSuccess(TLCompletionListenerWrpr tLCompletionListenerWrpr) {
        tLCompletionListenerWrpr.notifyOnSuccess();
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
        // Each call posts its own task, so the listener gets one callback per call, in the order
        // the calls were posted.
        this.handler.post(() -> notifyOnFail(errorCode, errorMessage));
    }

    @Override
    public void OnSuccess() {
        this.handler.post(() -> notifyOnSuccess());
    }
}
