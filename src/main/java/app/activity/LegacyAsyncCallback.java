/*
 * Both outcomes are posted to the main thread through runOnUi and close the progress dialog passed
 * in. Both redraw the Settings switches from the mode read back by MonitorMode.getState, not from
 * the mode that was asked for, so after a failure the switches show what is really stored. Only
 * success may then ask for the location permission.
 */
package app.activity;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import app.util.AppUtils;

import app.core.MonitorMode;
import app.util.PermissionUtils;

import com.talvolia.activities.SettingsActivity;
import com.talvolia.common.BWApplication;

/**
 * Ends a monitoring change started from Settings: closes the progress message, sets the
 * switches to the stored mode and, when asked (startLocation), requests the location permission
 * the new mode needs. A failure is shown to the user.
 */
public class LegacyAsyncCallback implements BWApplication.ServiceCallback {

    /**
     * Request code passed to requestPermissions; the activity's permission result receives it
     * back, telling this request apart from others.
     */
    public static final int REQUEST_LOCATION = 1;

    public final SettingsActivity activity;
    public final AlertDialog progress;
    public final boolean startLocation;
    public final MonitorMode.State state;

    public LegacyAsyncCallback(SettingsActivity activity, AlertDialog progress, boolean startLocation,
                               MonitorMode.State state) {
        this.activity = activity;
        this.progress = progress;
        this.startLocation = startLocation;
        this.state = state;
    }

    @Override
    public void onSuccess() {
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
                showStoredMode();
                if (startLocation) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{PermissionUtils.LOCATION_PERMISSION}, REQUEST_LOCATION);
                }
            }
        });
    }

    @Override
    public void onFailure(String message) {
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
                showStoredMode();
                // The failure message passed in is not shown; the user sees only the generic error
                // toast.
                AppUtils.showErrorToast(activity);
            }
        });
    }

    private void showStoredMode() {
        // Read afresh on each call. The monitor switch is on when isMonitoring says so, and the
        // manual switch when isManual does. The monitor label is rebuilt by getMonitorDrivesLabel.
        MonitorMode.State stored = MonitorMode.getState(activity);
        // Each switch is checked for null on its own, so a switch that has not been built is
        // skipped without error.
        if (activity.monitorDriveItem != null) {
            activity.monitorDriveItem.setChecked(MonitorMode.isMonitoring(stored));
            activity.monitorDriveItem.label.setText(activity.getMonitorDrivesLabel());
        }
        if (activity.manualDriveItem != null) {
            activity.manualDriveItem.setChecked(MonitorMode.isManual(stored));
        }
    }
}
