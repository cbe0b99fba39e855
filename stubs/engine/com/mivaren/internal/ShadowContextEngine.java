package com.mivaren.internal;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library "engine" (not in the repository and not to be had): a Robolectric
 * shadow of ContextEngine's native methods. The engine is the trip engine and the fleet cloud client
 * in one, so it is not rebuilt; this stand-in lets the project's code run.
 */
@Implements(ContextEngine.class)
public class ShadowContextEngine {

    /** Replaces the static block that loads the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void NtvLog(char level, String area, String message) {
        switch (level) {
            case 'E': Log.e(area, message); break;
            case 'W': Log.w(area, message); break;
            case 'I': Log.i(area, message); break;
            case 'V': Log.v(area, message); break;
            default: Log.d(area, message);
        }
    }
}
