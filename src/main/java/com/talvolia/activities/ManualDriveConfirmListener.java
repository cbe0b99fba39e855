/*
 * Turns the task's requested manual flag into a monitor state and applies it through
 * SettingsActivity.setMonitorMode. Owners get MANUAL or AUTOMATIC, and everyone else gets the
 * matching forced variant. For example, a non-owner enabling manual mode yields MANUAL_FORCED, and
 * an owner disabling it yields AUTOMATIC.
 */
package com.talvolia.activities;

import android.content.DialogInterface;

import app.core.MonitorMode;
import app.core.SessionStore;

public class ManualDriveConfirmListener implements DialogInterface.OnClickListener {
    public final ManualDriveToggleTask task;

    public ManualDriveConfirmListener(final ManualDriveToggleTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final MonitorMode.State setting;
        if (SessionStore.getInstance(task.activity).isOwner()) {
            setting = task.enabled ? MonitorMode.State.MANUAL : MonitorMode.State.AUTOMATIC;
        } else {
            setting = task.enabled ? MonitorMode.State.MANUAL_FORCED : MonitorMode.State.AUTOMATIC_FORCED;
        }

        SettingsActivity.setMonitorMode(task.activity, setting);
    }

}
