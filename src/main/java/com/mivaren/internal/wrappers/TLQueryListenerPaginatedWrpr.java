package com.mivaren.internal.wrappers;

import android.os.Handler;

import com.mivaren.apis.listeners.TLQueryListenerPaginated;

/**
 * Moves paginated query callbacks from the caller's thread onto the handler's thread.
 */
public class TLQueryListenerPaginatedWrpr<T> extends SharedPtrWrpr implements TLQueryListenerPaginated<T> {
    private final com.mivaren.apis.listeners.TLQueryListenerPaginated<T> listener;
    private final Handler handler;

    public TLQueryListenerPaginatedWrpr(com.mivaren.apis.listeners.TLQueryListenerPaginated<T> listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    private void notifyOnFail(int i, String str) {
        this.listener.OnFail(i, str);
    }

    /**
     * Calls the listener at once on the current thread and skips the handler.
     */
    public static void dispatchOnFail(TLQueryListenerPaginatedWrpr tLQueryListenerPaginatedWrpr, int i, String str) {
        tLQueryListenerPaginatedWrpr.notifyOnFail(i, str);
    }

    @Override
    public void OnFail(final int i, final String str) {
        this.handler.post(() -> notifyOnFail(i, str));
    }

    @Override
    public void Result(final int i, final int i2, final int i3, final T t) {
        // There is no static dispatch for Result, so results only reach the listener through the
        // handler. The three ints are passed through unchanged.
        this.handler.post(new Runnable() {
            public void run() {
                listener.Result(i, i2, i3, t);
            }
        });
    }
}
