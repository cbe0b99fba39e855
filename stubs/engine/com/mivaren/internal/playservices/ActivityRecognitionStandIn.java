package com.mivaren.internal.playservices;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.SleepSegmentRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' activity recognition client under Robolectric. It keeps the
 * PendingIntents registered for activity updates and for transition updates (process-wide, as the Play
 * services app does). There is no recognizer behind it: simulateActivity delivers a recognized
 * activity to every PendingIntent registered for updates, the way the Play services app does.
 */
public final class ActivityRecognitionStandIn implements ActivityRecognitionClient {
    private static final String EXTRA_ACTIVITY_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private static final List<PendingIntent> activityUpdates = new ArrayList<>();
    private static final List<PendingIntent> transitionUpdates = new ArrayList<>();

    ActivityRecognitionStandIn(Context context) {
    }

    private static synchronized List<PendingIntent> activityUpdates() {
        return new ArrayList<>(activityUpdates);
    }

    /** Delivers a recognized activity to every PendingIntent registered for activity updates. */
    public static void simulateActivity(Context context, ActivityRecognitionResult result)
            throws PendingIntent.CanceledException {
        for (PendingIntent pendingIntent : activityUpdates()) {
            Intent extras = new Intent();
            extras.putExtra(EXTRA_ACTIVITY_RESULT, SafeParcelableSerializer.serializeToBytes(result));
            pendingIntent.send(context, 0, extras);
        }
    }

    /**
     * The interval is ignored and the Task is already complete; Play services uses the interval as
     * a rate hint.
     */
    @Override
    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        synchronized (ActivityRecognitionStandIn.class) {
            if (!activityUpdates.contains(callbackIntent)) activityUpdates.add(callbackIntent);
        }
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
        synchronized (ActivityRecognitionStandIn.class) {
            activityUpdates.remove(callbackIntent);
        }
        return Tasks.forResult(null);
    }

    /**
     * Transition requests are only stored and nothing here sends them, whereas Play services sends
     * transition results to the PendingIntent.
     */
    @Override
    public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request, PendingIntent pendingIntent) {
        synchronized (ActivityRecognitionStandIn.class) {
            if (!transitionUpdates.contains(pendingIntent)) transitionUpdates.add(pendingIntent);
        }
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeActivityTransitionUpdates(PendingIntent pendingIntent) {
        synchronized (ActivityRecognitionStandIn.class) {
            transitionUpdates.remove(pendingIntent);
        }
        return Tasks.forResult(null);
    }

    // Not called by the code.

    @Override
    public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
        // This method and the sleep segment methods throw UnsupportedOperationException, where
        // Play services returns a key or a Task.
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> removeSleepSegmentUpdates(PendingIntent callbackIntent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> requestSleepSegmentUpdates(PendingIntent callbackIntent, SleepSegmentRequest request) {
        throw new UnsupportedOperationException();
    }
}
