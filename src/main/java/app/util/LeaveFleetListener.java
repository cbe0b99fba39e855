/*
 * Callback for leaving a fleet; the implementer receives the chosen organization.
 */
package app.util;

import com.talvolia.datamodel.BWOrganization;

/**
 * Told the fleet the user chose to leave.
 */
public interface LeaveFleetListener {
    void onLeaveFleet(BWOrganization organization);
}
