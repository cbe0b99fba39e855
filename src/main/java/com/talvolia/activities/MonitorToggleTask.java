/*
 * Maps the monitor-drives switch to a target monitor state, then either applies it at once or
 * routes it through a prompt. The state depends on three things: whether the session is the owner,
 * the requested value, and, when disabling, whether TLKit reports the engine synchronized
 * (UNMONITORED variants) or not (MUTED variants).
 */
package com.talvolia.activities;

import android.content.Context;

import app.core.MonitorMode;
import app.core.SessionStore;
import app.monitor.MonitorPromptTask;

import com.talvolia.workers.MonitorModeWorker;
import com.mivaren.apis.TLKit;

public class MonitorToggleTask implements Runnable {
    public final SettingsActivity activity;
    public final boolean enabled;

    public MonitorToggleTask(SettingsActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        final MonitorMode.State state;
        if (SessionStore.getInstance(activity).isOwner()) {
            if (enabled)
                state = MonitorMode.State.AUTOMATIC;
            else {
                if (TLKit.EngineUtils().IsSynchronized()) {
                    state = MonitorMode.State.UNMONITORED_FORCED;
                } else {
                    state = MonitorMode.State.MUTED_FORCED;
                }
            }
        } else {
            if (enabled)
                state = MonitorMode.State.AUTOMATIC_FORCED;
            else {
                if (TLKit.EngineUtils().IsSynchronized()) {
                    state = MonitorMode.State.UNMONITORED;
                } else {
                    state = MonitorMode.State.MUTED;
                }
            }
        }

        // AUTOMATIC, UNMONITORED and MUTED are applied directly: pending restarts are cancelled,
        // the mode is set, and the row label is recomputed from MonitorModeWorker's until-time.
        // For example, a non-owner disabling while unsynchronized gets MUTED and lands here.
        if (state == MonitorMode.State.AUTOMATIC ||
                state == MonitorMode.State.UNMONITORED ||
                state == MonitorMode.State.MUTED) {
            MonitorModeWorker.cancelRestart(activity.getApplicationContext());
            SettingsActivity.setMonitorMode(activity, state);
            if (activity.monitorDriveItem != null) activity.monitorDriveItem.label.setText(activity.getMonitorDrivesLabel());
        } else {
            // The other states (an owner disabling, a non-owner enabling) go to MonitorPromptTask
            // on the UI thread. It receives revertState, which is the switch's prior value, and a
            // callback carrying this task and the chosen state.
            boolean revertState = !enabled;
            MonitorModeCallback callback =
                    new MonitorModeCallback(this, state);
            if (activity != null) {
                Context applicationContext = activity.getApplicationContext();
                activity.runOnUiThread(new MonitorPromptTask(activity, applicationContext, revertState, callback));
            }
        }
    }

}
