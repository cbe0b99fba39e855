/*
 * Wraps a TLTelematicsAlarmListener so that registration success, registration failure and events
 * are posted to a Handler and delivered on that handler's thread. Each event arrives paired with a
 * TLTelematicsAlarmRule. The private notify methods forward to the wrapped listener. The static
 * dispatch methods call them at once on the caller's thread, bypassing the queue and its ordering.
 */
package com.mivaren.internal.wrappers;

import android.os.Handler;

import com.mivaren.apis.listeners.TLTelematicsAlarmListener;
import com.mivaren.apis.objects.TLTelematicsAlarmRule;
import com.mivaren.apis.objects.TLTelematicsEvent;

public final class TLTelematicsAlarmListenerWrpr extends SharedPtrWrpr implements TLTelematicsAlarmListener {
    private final com.mivaren.apis.listeners.TLTelematicsAlarmListener listener;
    private final Handler handler;

    public TLTelematicsAlarmListenerWrpr(com.mivaren.apis.listeners.TLTelematicsAlarmListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    private void notifyRegisterSucceeded() {
        this.listener.RegisterSucceeded();
    }

    public static void dispatchRegisterSucceeded(TLTelematicsAlarmListenerWrpr tLTelematicsAlarmListenerWrpr) {
        tLTelematicsAlarmListenerWrpr.notifyRegisterSucceeded();
    }

    private void notifyRegisterFailed(int errorCode, String errorMessage) {
        this.listener.RegisterFailed(errorCode, errorMessage);
    }

    public static void dispatchRegisterFailed(TLTelematicsAlarmListenerWrpr tLTelematicsAlarmListenerWrpr, int errorCode, String errorMessage) {
        tLTelematicsAlarmListenerWrpr.notifyRegisterFailed(errorCode, errorMessage);
    }

    private void notifyOnEvent(TLTelematicsEvent tLTelematicsEvent, TLTelematicsAlarmRule tLTelematicsAlarmRule) {
        this.listener.OnEvent(tLTelematicsEvent, tLTelematicsAlarmRule);
    }

    /**
     * Both objects are passed through unchanged; nothing here checks them for null.
     */
    public static void dispatchOnEvent(TLTelematicsAlarmListenerWrpr tLTelematicsAlarmListenerWrpr, TLTelematicsEvent tLTelematicsEvent, TLTelematicsAlarmRule tLTelematicsAlarmRule) {
        tLTelematicsAlarmListenerWrpr.notifyOnEvent(tLTelematicsEvent, tLTelematicsAlarmRule);
    }

    @Override
    public void OnEvent(TLTelematicsEvent tLTelematicsEvent, TLTelematicsAlarmRule tLTelematicsAlarmRule) {
        // The event and the rule are captured together in one task, so the listener receives them
        // as the same pair that was posted.
        this.handler.post(() -> notifyOnEvent(tLTelematicsEvent, tLTelematicsAlarmRule));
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
