/*
 * Bridges activity-recognition results to a sorted set of NativeMotionListener objects.
 * Registering the first listener subscribes a WorkResolver observer to
 * ActivityRecognitionService's results, and removing the last one unsubscribes it. Each incoming
 * result is split into one notification per probable activity. Each notification is posted to the
 * handler, which then calls every listener. A mute flag drops whole results on arrival.
 */
package com.mivaren.internal.motion;

import android.os.Handler;

import androidx.lifecycle.Observer;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.mivaren.apis.WorkResolver;
import com.mivaren.apis.util.TLDiag;
import com.mivaren.internal.util.HandlerUtils;

import java.util.TreeSet;

public final class NativeMotionManager {

    private static final String LOG_AREA = "NativeMotionManager";

    private boolean mute = false;
    /**
     * Ordered by NativeMotionListener.compareTo, so a listener that compares equal to one already
     * present is not added again.
     */
    private final TreeSet<NativeMotionListener> listeners;
    private final Handler handler;
    private Observer recognitionObserver;

    public NativeMotionManager() {
        this.handler = HandlerUtils.mainHandler();
        this.listeners = new TreeSet<>();
    }


    private void notifyMotionChange(int type, double confidence, long timeStampNS) {
        for (NativeMotionListener listener : listeners)
            listener.OnMotionChange(type, confidence, timeStampNS);
    }

    private void handleRecognitionResult(ActivityRecognitionResult result) {
        // Mute is checked only when a result arrives, so notifications already posted still reach
        // the listeners.
        if (mute) return;

        for (DetectedActivity activity : result.getProbableActivities()) {
            int activityId = activity.getType();
            // out-of-range activity codes are treated as unknown (4)
            if (activityId > 22 || activityId < 0)
                activityId = DetectedActivity.UNKNOWN;

            // Takes the confidence of the first entry whose normalized type matches, so if a type
            // appears twice, both notifications carry the first entry's value.
            int confidence = 0;
            for (DetectedActivity other : result.getProbableActivities()) {
                int otherId = other.getType();
                if (otherId > 22 || otherId < 0)
                    otherId = DetectedActivity.UNKNOWN;
                if (otherId == activityId) {
                    confidence = other.getConfidence();
                    break;
                }
            }

            // Confidence arrives as a percentage, for example 75 becomes 0.75.
            double conf = confidence / 100.0;
            long timeStampNS = result.getTime();
            int type = activityId;
            // activityId and confidence are reassigned above, so effectively final copies are made
            // for the lambda to capture, and each posted task reports its own activity.
            handler.post(() -> notifyMotionChange(type, conf, timeStampNS));
        }
    }

    public static void runRecognitionResult(NativeMotionManager manager, ActivityRecognitionResult recognitionResult) {
        manager.handleRecognitionResult(recognitionResult);
    }

    public static void runRegisterListener(NativeMotionManager manager, NativeMotionListener listener) {
        manager.registerListenerNow(listener);
    }

    public static void runUnregisterListener(NativeMotionManager manager, NativeMotionListener listener) {
        manager.unregisterListenerNow(listener);
    }

    private void registerListenerNow(NativeMotionListener listener) {
        TLDiag.i(LOG_AREA, "RegisterListener");
        // Subscribes only for the first listener; the check runs before the add, so the set is
        // still empty at that point.
        if (listeners.isEmpty() && recognitionObserver == null) {
            TLDiag.i(LOG_AREA, "Register to ACTIVITY_RECOGNITION");
            recognitionObserver = new WorkResolver(4, this);
            ActivityRecognitionService.getRecognitionsResult().observeForever(recognitionObserver);
        }
        listeners.add(listener);
    }

    private void unregisterListenerNow(NativeMotionListener listener) {
        TLDiag.i(LOG_AREA, "UnregisterListener");
        listeners.remove(listener);
        // Removal runs before the check, so dropping the last listener unsubscribes; nulling the
        // observer lets the next registration subscribe again.
        if (listeners.isEmpty() && recognitionObserver != null) {
            TLDiag.i(LOG_AREA, "UnregisterListener->no more listener");
            ActivityRecognitionService.getRecognitionsResult().removeObserver(recognitionObserver);
            recognitionObserver = null;
        }
    }

    private void RegisterListener(NativeMotionListener listener) {
        // Defers the change to the handler through a MotionTask instead of editing the set
        // directly.
        handler.post(new MotionTask(this, listener, 0));
    }

    private void UnregisterListener(NativeMotionListener listener) {
        handler.post(new MotionTask(this, listener, 1));
    }

    private void Mute(boolean mute) {
        TLDiag.i(LOG_AREA, mute ? "Mute" : "UnMute");
        this.mute = mute;
    }

    private boolean Mute() {
        return mute;
    }

    private boolean IsMotionActivityAvailable() {
        return true;
    }
}
