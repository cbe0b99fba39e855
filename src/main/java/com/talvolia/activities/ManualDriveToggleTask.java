/*
 * Runs when the manual-drive switch changes, and either refuses the change or asks for
 * confirmation. If the stored monitor state is not monitoring, it flips the switch back to
 * !enabled and shows a message instead of changing anything. Otherwise it builds a confirmation
 * naming the target mode and hands two listeners, both holding this task, to AppUtils.showConfirm.
 * ManualDriveConfirmListener applies the change and ManualDriveCancelListener undoes the switch.
 * The activity's manualDriveItem is the state all three read.
 */
package com.talvolia.activities;

import app.util.AppUtils;

import app.core.MonitorMode;

import com.tourmalinelabs.TLFleet.R;

public class ManualDriveToggleTask implements Runnable {
    public final SettingsActivity activity;
    public final boolean enabled;

    public ManualDriveToggleTask(final SettingsActivity activity, final boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // The switch has already moved when this runs, so refusing means setting it to the
        // opposite of the requested value.
        if(!MonitorMode.isMonitoring(MonitorMode.getState(activity.getApplicationContext()))) {
            if(activity.manualDriveItem != null) {
                activity.manualDriveItem.setChecked(!enabled);
            }
            AppUtils.showMessage(
                    activity,
                    "",
                    activity.getResources().getString(R.string.drive_monitoring_start_monitoring_first),
                    null);
        } else {

            String title = activity.getResources().getString(R.string.please_confirm);
            String message = activity.getResources().getString(
                    R.string.do_you_want_switch_monitoring,
                    activity.getResources().getString(enabled ? R.string.manual : R.string.automatic));
            // Only the enable case gets the extra paragraph, joined after two newlines; disabling
            // keeps the single-sentence question.
            if(enabled) {
                message = SettingsHelper.builder(message, "\n\n").append(
                                activity.getResources().getString(R.string.no_drive_detected_until_started_by_you)
                ).toString();
            }
            AppUtils.showConfirm(
                    activity,
                    title,
                    message,
                    new ManualDriveConfirmListener(this),
                    new ManualDriveCancelListener(this));
        }
    }
}
