/*
 * Reports whether a monitor state counts as tracking, leaving the rule to
 * MonitorMode.isMonitoring.
 */
package app.util;

import app.core.MonitorMode;

/**
 * Reads the tracking state the application reports.
 */
public class TrackingUtils {

    /**
     * True when trips are being monitored in the given state.
     */
    public static boolean isTrackingOn(MonitorMode.State state) {
        return MonitorMode.isMonitoring(state);
    }
}
