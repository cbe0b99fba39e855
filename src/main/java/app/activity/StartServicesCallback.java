/*
 * Only the first step of the chain happens here. On success it checks the phone-state permission
 * on the main thread. It either asks for that permission, leaving the next step to the activity's
 * permission result, or moves straight on to checkActivityRecognition.
 */
package app.activity;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talvolia.activities.DeepLinkActivity;
import com.talvolia.common.BWApplication;

/**
 * Once the services of the signed-in account run, starts the deep link's permission chain: phone
 * state (1029), then activity recognition (1030), then location (1027/1028), then the sync and
 * the result.
 */
public class StartServicesCallback implements BWApplication.ServiceCallback {

    public final DeepLinkActivity activity;

    public StartServicesCallback(DeepLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(() -> {
            // A link that is already closing is left alone, so no permission dialog opens over a
            // finishing screen.
            if (activity.isFinishing()) {
                return;
            }
            // If the permission is already granted the request is skipped, so a user who granted
            // it before sees no dialog.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_PHONE_STATE}, 1029);
            } else {
                activity.checkActivityRecognition();
            }
        });
    }

    @Override
    public void onFailure(String message) {
        // Any failure to start the services ends the link with "Login failed", and the service's
        // message is dropped.
        DeepLinkActivity.finishOnUiThread(activity, false, "Login failed");
    }
}
