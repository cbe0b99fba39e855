/*
 * Wraps a TLQueryListener of result type T so a single result or a failure is posted to a Handler
 * and reaches the wrapped listener on that handler's thread. The static dispatch methods call the
 * listener synchronously instead.
 */
package com.mivaren.internal.wrappers;

import android.os.Handler;

import com.mivaren.apis.listeners.TLQueryListener;

public class TLQueryListenerWrpr<T> extends SharedPtrWrpr implements TLQueryListener<T> {
    private final com.mivaren.apis.listeners.TLQueryListener<T> listener;
    private final Handler handler;

    public TLQueryListenerWrpr(com.mivaren.apis.listeners.TLQueryListener<T> listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    private void notifyOnFail(int errorCode, String errorMessage) {
        this.listener.OnFail(errorCode, errorMessage);
    }

    public static void dispatchOnFail(TLQueryListenerWrpr tLQueryListenerWrpr, int errorCode, String errorMessage) {
        tLQueryListenerWrpr.notifyOnFail(errorCode, errorMessage);
    }

    private void notifyResult(T result) {
        this.listener.Result(result);
    }

    /**
     * Because the wrapper type is raw, the Object reaches notifyResult without a check against T;
     * a mismatch only surfaces where the listener uses the value.
     */
    public static void dispatchResult(TLQueryListenerWrpr tLQueryListenerWrpr, Object result) {
        tLQueryListenerWrpr.notifyResult(result);
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
        this.handler.post(() -> notifyOnFail(errorCode, errorMessage));
    }

    @Override
    public void Result(T result) {
        this.handler.post(() -> notifyResult(result));
    }
}
