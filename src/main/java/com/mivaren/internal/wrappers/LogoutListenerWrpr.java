/*
 * Wraps a LogoutListener so that onLoggedOut is posted to a Handler and runs the wrapped
 * listener's onLoggedOut on that handler's thread.
 */
package com.mivaren.internal.wrappers;

import android.os.Handler;

import com.mivaren.internal.listeners.LogoutListener;

public class LogoutListenerWrpr extends SharedPtrWrpr implements LogoutListener {
    private final com.mivaren.internal.listeners.LogoutListener listener;
    private final Handler handler;

    public LogoutListenerWrpr(com.mivaren.internal.listeners.LogoutListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    private void notifyLoggedOut() {
        this.listener.onLoggedOut();
    }

    /**
     * Static path that notifies synchronously on the caller's thread.
     */
    public static void dispatchLoggedOut(LogoutListenerWrpr logoutListenerWrpr) {
        logoutListenerWrpr.notifyLoggedOut();
    }

    @Override
    public void onLoggedOut() {
        this.handler.post(() -> notifyLoggedOut());
    }
}
