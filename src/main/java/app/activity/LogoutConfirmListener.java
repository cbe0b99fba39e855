/*
 * Shows the progress message before asking the application to log out. The result comes back
 * through an inline ServiceCallback. Both branches are posted to the main thread before hiding the
 * message, since they touch views and start activities.
 */
package app.activity;

import android.content.DialogInterface;
import android.content.Intent;

import app.util.AppUtils;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.SettingsActivity;
import com.talvolia.common.BWApplication;

/**
 * Logs out when the user confirms, then goes back to the launcher with nothing above it.
 */
public class LogoutConfirmListener implements DialogInterface.OnClickListener {

    public final SettingsActivity activity;

    public LogoutConfirmListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showProgress();
        ((BWApplication) activity.getApplication()).logout(new BWApplication.ServiceCallback() {
            @Override
            public void onSuccess() {
                activity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideProgress();
                        Intent intent = new Intent(activity, LauncherActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the current task before the launcher
                        // starts, so Back cannot return to Settings or any other signed-in screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        // finish also ends this activity directly.
                        activity.finish();
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                activity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the user stays on Settings with the generic error toast, and
                        // the service's message is not shown.
                        activity.hideProgress();
                        AppUtils.showErrorToast(activity);
                    }
                });
            }
        });
    }
}
