/*
 * Wraps a paginated query listener of result type T so that failures and each page of results are
 * posted to a Handler and handed to the wrapped listener on that handler's thread.
 */
package com.mivaren.internal.wrappers;

import android.os.Handler;

import com.mivaren.apis.listeners.TLQueryListenerPaginated;

public class TLQueryListenerPaginatedWrpr<T> extends SharedPtrWrpr implements TLQueryListenerPaginated<T> {
    private final com.mivaren.apis.listeners.TLQueryListenerPaginated<T> listener;
    private final Handler handler;

    public TLQueryListenerPaginatedWrpr(com.mivaren.apis.listeners.TLQueryListenerPaginated<T> listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    private void notifyOnFail(int errorCode, String errorMessage) {
        this.listener.OnFail(errorCode, errorMessage);
    }

    /**
     * Only failures have a static dispatch path; results go through the handler.
     */
    public static void dispatchOnFail(TLQueryListenerPaginatedWrpr tLQueryListenerPaginatedWrpr, int errorCode, String errorMessage) {
        tLQueryListenerPaginatedWrpr.notifyOnFail(errorCode, errorMessage);
    }

    @Override
    public void OnFail(final int errorCode, final String errorMessage) {
        this.handler.post(() -> notifyOnFail(errorCode, errorMessage));
    }

    @Override
    public void Result(final int page, final int pageCount, final int count, final T result) {
        // The anonymous Runnable reads the listener field directly; page, pageCount, count and
        // result are captured as they were when posted.
        this.handler.post(new Runnable() {
            public void run() {
                listener.Result(page, pageCount, count, result);
            }
        });
    }
}
