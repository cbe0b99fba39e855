package com.talvolia.activities;

import app.core.MonitorMode;

import com.talvolia.workers.MonitorModeWorker;

/**
 * Holds the toggle task and the target state for MonitorModeWorker's confirmation step.
 */
public class MonitorModeCallback implements MonitorModeWorker.ConfirmCallback {
    public final MonitorToggleTask task;
    public final MonitorMode.State state;

    public MonitorModeCallback(MonitorToggleTask task, MonitorMode.State state) {
        this.task = task;
        this.state = state;
    }

}
