/*
 * Wraps a native handle and forwards motion updates to native code. A recognized activity code is
 * mapped to a MotionType, then sent as that enum's ordinal together with the handle, confidence
 * and timestamp. Ordering between listeners is delegated to native comparison, so listeners can
 * live in a sorted set, and finalization releases the native side.
 */
package com.mivaren.internal.motion;

import com.google.android.gms.location.DetectedActivity;

public final class NativeMotionListener implements Comparable {
    private static final String LOG_AREA = "NativeMotionListener";

    /**
     * Native pointer passed back on every native OnMotionChange call; in this class only the
     * constructor assigns it.
     */
    private long handle;

    public NativeMotionListener(long handle){
        this.handle = handle;
    }

    private native int NativeCompare(NativeMotionListener other);

    private native void OnMotionChange(long handle, int motionType, double confidence, long timeStampNS);

    /**
     * Native code receives ordinal values, so reordering these constants changes what it sees:
     * Unknown is 0 and Automotive is 7.
     */
    public enum MotionType {
        Unknown,
        Stationary,
        Tilting,
        Standing,
        Walking,
        Running,
        Cycling,
        Automotive;
    }

    public enum MotionConfidence {
        Low,
        Medium,
        High;
    }

    public void OnMotionChange(int motionType, double confidence, long timeStampNS) {

        // map the recognized activity code to a MotionType
        MotionType newMotionType;
        switch (motionType) {
            case DetectedActivity.STILL:
                newMotionType = MotionType.Stationary;
                break;
            case DetectedActivity.WALKING:
                newMotionType = MotionType.Walking;
                break;
            case DetectedActivity.RUNNING:
                newMotionType = MotionType.Running;
                break;
            case DetectedActivity.IN_VEHICLE:
                newMotionType = MotionType.Automotive;
                break;
            case DetectedActivity.ON_BICYCLE:
                newMotionType = MotionType.Cycling;
                break;
            case DetectedActivity.ON_FOOT:
                newMotionType = MotionType.Standing;
                break;
            case DetectedActivity.TILTING:
                newMotionType = MotionType.Tilting;
                break;
            default:
                newMotionType = MotionType.Unknown;
                break;

        }
        // For example DetectedActivity.WALKING maps to Walking and sends ordinal 4, while any
        // unmapped code sends 0.
        OnMotionChange(handle, newMotionType.ordinal(), confidence, timeStampNS);
    }


    @Override
    public int compareTo(Object other) {
        return NativeCompare((NativeMotionListener) other);
    }

    private native void FreeNative();
    @Override
    public void finalize() throws Throwable {
        // Releases native state before the superclass finalizer runs.
        FreeNative();
        super.finalize();
    }

}
