/*
 * Carries one listener change as a Runnable, so it takes effect wherever the handler runs it. run
 * switches on the index and calls a static NativeMotionManager method, passing the manager and
 * listener captured at construction.
 */
package com.mivaren.internal.motion;

/**
 * A listener change that NativeMotionManager posts to its handler: index 0 registers the
 * listener, 1 unregisters it.
 */
final class MotionTask implements Runnable {
    private final NativeMotionManager manager;
    private final NativeMotionListener listener;
    private final int index;

    MotionTask(NativeMotionManager manager, NativeMotionListener listener, int index) {
        this.manager = manager;
        this.listener = listener;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 0:
                NativeMotionManager.runRegisterListener(manager, listener);
                break;
            case 1:
                NativeMotionManager.runUnregisterListener(manager, listener);
                break;
            default:
                // An index other than 0 or 1 is accepted by the constructor and fails only when
                // the task runs.
                throw new IllegalArgumentException("Unknown motion task " + index);
        }
    }
}
