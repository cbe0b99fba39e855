/*
 * Runs a screen's action after a dialog has been answered; only index 8 does anything, and for any
 * other index run does nothing.
 */
package base;

import android.app.Activity;

/**
 * What a screen does once a dialog has been answered (8: it closes, going back).
 */
public class ActivityAction implements Runnable {
    private final int index;
    private final Activity activity;

    public ActivityAction(int index, Activity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (index == 8) {
            activity.onBackPressed();
        }
    }
}
