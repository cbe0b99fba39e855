/*
 * Wraps a TLActivityListener so its three callbacks are posted to a Handler and delivered in
 * posting order on that handler's thread; they report activity events and the success or failure
 * of registration. Each callback has a private notify method that calls the wrapped listener. Each
 * also has a static dispatch method that invokes notify directly on the caller's thread, without
 * the handler.
 */
package com.mivaren.internal.wrappers;

import android.os.Handler;

import com.mivaren.apis.listeners.TLActivityListener;
import com.mivaren.apis.objects.TLActivityEvent;

public final class TLActivityListenerWrpr extends SharedPtrWrpr implements TLActivityListener {
    private final com.mivaren.apis.listeners.TLActivityListener listener;
    private final Handler handler;

    public TLActivityListenerWrpr(com.mivaren.apis.listeners.TLActivityListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    private void notifyOnEvent(TLActivityEvent tLActivityEvent) {
        this.listener.OnEvent(tLActivityEvent);
    }

    public static void dispatchOnEvent(TLActivityListenerWrpr tLActivityListenerWrpr, TLActivityEvent tLActivityEvent) {
        tLActivityListenerWrpr.notifyOnEvent(tLActivityEvent);
    }

    private void notifyRegisterFailed(int errorCode, String errorMessage) {
        this.listener.RegisterFailed(errorCode, errorMessage);
    }

    public static void dispatchRegisterFailed(TLActivityListenerWrpr tLActivityListenerWrpr, int errorCode, String errorMessage) {
        tLActivityListenerWrpr.notifyRegisterFailed(errorCode, errorMessage);
    }

    private void notifyRegisterSucceeded() {
        this.listener.RegisterSucceeded();
    }

    public static void dispatchRegisterSucceeded(TLActivityListenerWrpr tLActivityListenerWrpr) {
        tLActivityListenerWrpr.notifyRegisterSucceeded();
    }

    @Override
    public void OnEvent(TLActivityEvent tLActivityEvent) {
        // The event object is captured by reference, so changes made to it before the handler runs
        // are seen by the listener.
        this.handler.post(() -> notifyOnEvent(tLActivityEvent));
    }

    @Override
    public void RegisterFailed(int errorCode, String errorMessage) {
        // The error code and message are captured by value at posting time.
        this.handler.post(() -> notifyRegisterFailed(errorCode, errorMessage));
    }

    @Override
    public void RegisterSucceeded() {
        this.handler.post(() -> notifyRegisterSucceeded());
    }
}
