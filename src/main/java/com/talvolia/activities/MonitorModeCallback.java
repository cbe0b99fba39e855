package com.talvolia.activities;

import app.core.MonitorMode;

import com.talvolia.workers.MonitorModeWorker2;

/**
 * Holds the toggle task and the target state for MonitorModeWorker2's confirmation step.
 */
public class MonitorModeCallback implements MonitorModeWorker2.ConfirmCallback {
    public final MonitorToggleTask task;
    public final MonitorMode.State state;

    public MonitorModeCallback(MonitorToggleTask task, MonitorMode.State state) {
        this.task = task;
        this.state = state;
    }

}
