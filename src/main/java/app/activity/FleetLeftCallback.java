/*
 * Adds nothing to FleetJoinedCallback, so leaving a fleet ends exactly as joining does: a reload
 * on success and a toast on error.
 */
package app.activity;

import com.talvolia.activities.FleetsActivity;

/**
 * After leaving a fleet: the fleets are shown again, or the error is, as after joining one.
 */
public class FleetLeftCallback extends FleetJoinedCallback {

    public FleetLeftCallback(FleetsActivity activity) {
        super(activity);
    }
}
