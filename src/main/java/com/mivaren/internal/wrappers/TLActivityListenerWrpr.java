package com.mivaren.internal.wrappers;

import android.os.Handler;

import com.mivaren.apis.listeners.TLActivityListener;
import com.mivaren.apis.objects.TLActivityEvent;

/**
 * Moves activity callbacks from the caller's thread onto the handler's thread. All three callbacks
 * use the same handler, so they run in the order they were called.
 */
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

    /**
     * The static dispatch methods call the listener at once on the current thread and skip the
     * handler.
     */
    public static void dispatchOnEvent(TLActivityListenerWrpr tLActivityListenerWrpr, TLActivityEvent tLActivityEvent) {
        tLActivityListenerWrpr.notifyOnEvent(tLActivityEvent);
    }

    private void notifyRegisterFailed(int i, String str) {
        this.listener.RegisterFailed(i, str);
    }

    public static void dispatchRegisterFailed(TLActivityListenerWrpr tLActivityListenerWrpr, int i, String str) {
        tLActivityListenerWrpr.notifyRegisterFailed(i, str);
    }

    private void notifyRegisterSucceeded() {
        this.listener.RegisterSucceeded();
    }

    public static void dispatchRegisterSucceeded(TLActivityListenerWrpr tLActivityListenerWrpr) {
        tLActivityListenerWrpr.notifyRegisterSucceeded();
    }

    @Override
    public void OnEvent(TLActivityEvent tLActivityEvent) {
        // The event is not copied, so the listener sees the same object when the post runs.
        this.handler.post(() -> notifyOnEvent(tLActivityEvent));
    }

    @Override
    public void RegisterFailed(int i, String str) {
        // The failure code and message are passed through unchanged.
        this.handler.post(() -> notifyRegisterFailed(i, str));
    }

    @Override
    public void RegisterSucceeded() {
        this.handler.post(() -> notifyRegisterSucceeded());
    }
}
