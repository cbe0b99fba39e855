package com.mivaren.internal.playservices;

import android.content.Context;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services' activity recognition entry point under Robolectric: hands out
 * the activity recognition stand-in.
 */
@Implements(ActivityRecognition.class)
public class ShadowActivityRecognition {
    @Implementation
    protected static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionStandIn(context);
    }
}
