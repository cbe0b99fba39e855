package com.mivaren.internal.wrappers;

import android.os.Handler;

import com.mivaren.apis.listeners.TLQueryListener;

/**
 * Moves query callbacks from the caller's thread onto the handler's thread.
 */
public class TLQueryListenerWrpr<T> extends SharedPtrWrpr implements TLQueryListener<T> {
    private final com.mivaren.apis.listeners.TLQueryListener<T> listener;
    private final Handler handler;

    public TLQueryListenerWrpr(com.mivaren.apis.listeners.TLQueryListener<T> listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    private void notifyOnFail(int i, String str) {
        this.listener.OnFail(i, str);
    }

    public static void dispatchOnFail(TLQueryListenerWrpr tLQueryListenerWrpr, int i, String str) {
        tLQueryListenerWrpr.notifyOnFail(i, str);
    }

    private void notifyResult(T t) {
        this.listener.Result(t);
    }

    /**
     * The raw parameter lets any object through. Nothing here checks it against T before it
     * reaches the listener.
     */
    public static void dispatchResult(TLQueryListenerWrpr tLQueryListenerWrpr, Object obj) {
        tLQueryListenerWrpr.notifyResult(obj);
    }

    @Override
    public void OnFail(int i, String str) {
        this.handler.post(() -> notifyOnFail(i, str));
    }

    @Override
    public void Result(T t) {
        // The result is not copied, so the listener sees the same object when the post runs.
        this.handler.post(() -> notifyResult(t));
    }
}
