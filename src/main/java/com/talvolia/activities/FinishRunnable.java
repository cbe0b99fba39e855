/*
 * Finishes a DeepLinkActivity with a result. The result is always RESULT_OK, with the outcome
 * carried in the "success" and "message" extras. It is meant to be posted to the UI thread, and it
 * does nothing once the activity is already finishing or destroyed, so only the first finish
 * request takes effect.
 */
package com.talvolia.activities;

import android.app.Activity;
import android.content.Intent;

public class FinishRunnable implements Runnable {

    public final DeepLinkActivity activity;
    public final boolean success;
    public final String message;

    public FinishRunnable(DeepLinkActivity activity, boolean success, String message) {
        this.activity = activity;
        this.success = success;
        this.message = message;
    }

    @Override
    public void run() {

        // This guard makes repeated posts harmless, since several paths in DeepLinkActivity may
        // each request a finish.
        if (!activity.isFinishing() && !activity.isDestroyed()) {

            if (activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
            Intent data = new Intent();

            data.putExtra("success", success);
            data.putExtra("message", message);
            activity.setResult(Activity.RESULT_OK, data);

            activity.finish();
            // Zero animation ids make the activity close without a transition.
            activity.overridePendingTransition(0, 0);
        }
    }
}
