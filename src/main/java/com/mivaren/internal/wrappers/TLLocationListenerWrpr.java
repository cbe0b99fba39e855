/*
 * Wraps a TLLocationListener so location updates and registration results are posted to a Handler
 * and delivered in posting order on that handler's thread. The private notify methods call the
 * wrapped listener. The static dispatch methods call notify directly on the caller's thread, so a
 * registration result sent that way can reach the listener before updates still waiting in the
 * queue.
 */
package com.mivaren.internal.wrappers;

import android.os.Handler;

import com.mivaren.apis.listeners.TLLocationListener;
import com.mivaren.apis.objects.TLLocation;

public final class TLLocationListenerWrpr extends SharedPtrWrpr implements TLLocationListener {
    private final com.mivaren.apis.listeners.TLLocationListener listener;
    private final Handler handler;

    public TLLocationListenerWrpr(com.mivaren.apis.listeners.TLLocationListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    private void notifyOnLocationUpdated(TLLocation tLLocation) {
        this.listener.OnLocationUpdated(tLLocation);
    }

    public static void dispatchOnLocationUpdated(TLLocationListenerWrpr tLLocationListenerWrpr, TLLocation tLLocation) {
        tLLocationListenerWrpr.notifyOnLocationUpdated(tLLocation);
    }

    private void notifyRegisterFailed(int errorCode, String errorMessage) {
        this.listener.RegisterFailed(errorCode, errorMessage);
    }

    public static void dispatchRegisterFailed(TLLocationListenerWrpr tLLocationListenerWrpr, int errorCode, String errorMessage) {
        tLLocationListenerWrpr.notifyRegisterFailed(errorCode, errorMessage);
    }

    private void notifyRegisterSucceeded() {
        this.listener.RegisterSucceeded();
    }

    public static void dispatchRegisterSucceeded(TLLocationListenerWrpr tLLocationListenerWrpr) {
        tLLocationListenerWrpr.notifyRegisterSucceeded();
    }

    @Override
    public void OnLocationUpdated(TLLocation tLLocation) {
        // Each update is posted as a separate task, so a burst of updates is delivered one by one
        // and never merged.
        this.handler.post(() -> notifyOnLocationUpdated(tLLocation));
    }

    @Override
    public void RegisterFailed(int errorCode, String errorMessage) {
        this.handler.post(() -> notifyRegisterFailed(errorCode, errorMessage));
    }

    @Override
    public void RegisterSucceeded() {
        this.handler.post(() -> notifyRegisterSucceeded());
    }
}
