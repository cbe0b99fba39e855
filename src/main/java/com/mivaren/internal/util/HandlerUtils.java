/*
 * Supplies Handlers: one shared handler on the main looper, or a new one bound to whichever looper
 * the calling thread has.
 */
package com.mivaren.internal.util;

import android.os.Handler;
import android.os.Looper;

public final class HandlerUtils {
    private static final Handler mainLooperHandler = new Handler(Looper.getMainLooper());

    public static Handler currentHandler() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            return new Handler(looper);
        }
        // A thread without a looper, such as a plain worker thread, falls back to the main looper.
        looper = Looper.getMainLooper();
        if (looper == null) {
            throw new IllegalArgumentException("Listener must have a Looper.");
        }
        return new Handler(looper);
    }

    public static Handler mainHandler() {
        return mainLooperHandler;
    }
}
