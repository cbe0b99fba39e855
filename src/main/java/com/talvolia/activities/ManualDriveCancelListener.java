/*
 * Passed as the second listener to AppUtils.showConfirm by ManualDriveToggleTask. On click it sets
 * the manual-drive row back to the opposite of the task's requested value, if that row exists.
 */
package com.talvolia.activities;

import android.content.DialogInterface;

public class ManualDriveCancelListener implements DialogInterface.OnClickListener {
    public final ManualDriveToggleTask task;

    public ManualDriveCancelListener(final ManualDriveToggleTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(task.activity.manualDriveItem != null) {
            task.activity.manualDriveItem.setChecked(!task.enabled);
        }
    }

}
