/*
 * Wraps a TLTelematicsEventListener so telematics events and registration results are posted to a
 * Handler and delivered on that handler's thread. The private notify methods call the wrapped
 * listener, and the static dispatch methods call notify at once on the caller's thread. Only the
 * posted path keeps callbacks in order with one another.
 */
package com.mivaren.internal.wrappers;

import android.os.Handler;

import com.mivaren.apis.listeners.TLTelematicsEventListener;
import com.mivaren.apis.objects.TLTelematicsEvent;

public final class TLTelematicsEventListenerWrpr extends SharedPtrWrpr implements TLTelematicsEventListener {
    private final com.mivaren.apis.listeners.TLTelematicsEventListener listener;
    private final Handler handler;

    public TLTelematicsEventListenerWrpr(com.mivaren.apis.listeners.TLTelematicsEventListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    private void notifyRegisterSucceeded() {
        this.listener.RegisterSucceeded();
    }

    public static void dispatchRegisterSucceeded(TLTelematicsEventListenerWrpr tLTelematicsEventListenerWrpr) {
        tLTelematicsEventListenerWrpr.notifyRegisterSucceeded();
    }

    private void notifyRegisterFailed(int errorCode, String errorMessage) {
        this.listener.RegisterFailed(errorCode, errorMessage);
    }

    public static void dispatchRegisterFailed(TLTelematicsEventListenerWrpr tLTelematicsEventListenerWrpr, int errorCode, String errorMessage) {
        tLTelematicsEventListenerWrpr.notifyRegisterFailed(errorCode, errorMessage);
    }

    private void notifyOnEvent(TLTelematicsEvent tLTelematicsEvent) {
        this.listener.OnEvent(tLTelematicsEvent);
    }

    public static void dispatchOnEvent(TLTelematicsEventListenerWrpr tLTelematicsEventListenerWrpr, TLTelematicsEvent tLTelematicsEvent) {
        tLTelematicsEventListenerWrpr.notifyOnEvent(tLTelematicsEvent);
    }

    @Override
    public void OnEvent(TLTelematicsEvent tLTelematicsEvent) {
        // The posted task holds this wrapper and the event until the handler's thread runs it.
        this.handler.post(() -> notifyOnEvent(tLTelematicsEvent));
    }

    @Override
    public void RegisterFailed(int errorCode, String errorMessage) {
        this.handler.post(() -> notifyRegisterFailed(errorCode, errorMessage));
    }

    @Override
    public void RegisterSucceeded() {
        // Registration results are queued behind any events already posted, so they arrive after
        // those events.
        this.handler.post(() -> notifyRegisterSucceeded());
    }
}
