/*
 * Does two jobs chosen by index. As an engine operation it passes its value to TLActivityManager
 * as the activity label or rate, and as a lifecycle Observer it forwards each change to a
 * NativeMotionManager. The value is stored as Object and cast at use, so it must match the index:
 * a String for 0, a TLActivityRate for 1, the manager for 4.
 */
package com.mivaren.apis;

import androidx.lifecycle.Observer;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.mivaren.apis.objects.TLActivityRate;
import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;
import com.mivaren.internal.motion.NativeMotionManager;

/**
 * Sets one activity setting on the engine: index 0 the activity label (a String), 1 the activity
 * rate (a TLActivityRate). As an Observer, index 4 hands each activity recognition result to the
 * NativeMotionManager given as value.
 */
public final class WorkResolver implements EngineExecutor.OperationVoid, Observer<Object> {
    private final int index;
    private final Object value;

    public WorkResolver(int index, Object value) {
        this.index = index;
        this.value = value;
    }

    @Override
    public void Do(ContextEngine engine) {
        switch (index) {
            case 0:
                TLActivityManager.dispatchActivityLabel((String) value, engine);
                break;
            case 1:
                TLActivityManager.dispatchActivityRate((TLActivityRate) value, engine);
                break;
            default:
                throw new IllegalArgumentException("Unknown setting " + index);
        }
    }

    @Override
    public void onChanged(Object result) {
        if (index == 4) {
            NativeMotionManager.runRecognitionResult((NativeMotionManager) value, (ActivityRecognitionResult) result);
            return;
        }
        // Indexes meant for Do throw here, just as 4 throws in Do.
        throw new IllegalArgumentException("Unknown observer " + index);
    }
}
