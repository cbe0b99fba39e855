/*
 * Posted to the UI thread to report a failed identity load; run only calls onFail, which for
 * ResultCallback shows an empty list instead.
 */
package app.fleet.ui;

/**
 * Tells the loader's callback, on the UI thread, that the vehicle identities could not be loaded.
 */
public class IdentitiesFailRunnable implements Runnable {
    public final VehicleIdentityFragment.IdentitiesLoader.ResultCallback callback;

    public IdentitiesFailRunnable(VehicleIdentityFragment.IdentitiesLoader.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onFail();
    }
}
