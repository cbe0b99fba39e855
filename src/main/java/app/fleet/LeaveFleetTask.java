/*
 * Leaves an organization in three SDK steps: query all organizations, find the one whose id
 * matches the given BWOrganization, and call LeaveOrg on it. FleetService is then refreshed so its
 * snapshot drops the left organization. Every failure path, including no match, ends at
 * listener.onError, and success is reported by the refresh's own call to the listener.
 */
package app.fleet;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLOrganization;
import com.talvolia.datamodel.BWOrganization;

import java.util.ArrayList;

/**
 * Leaves an organization through the SDK, then reads the organizations again; the listener is
 * told how it ended (onError when the organization is unknown or the SDK refuses).
 */
public class LeaveFleetTask implements Runnable {

    public final FleetService fleetService;
    public final BWOrganization organization;
    public final FleetService.Listener listener;

    public LeaveFleetTask(FleetService fleetService, BWOrganization organization, FleetService.Listener listener) {
        this.fleetService = fleetService;
        this.organization = organization;
        this.listener = listener;
    }

    @Override
    public void run() {
        TLKit.TLFleetManager().QueryOrganizations(new TLQueryListener<ArrayList<TLOrganization>>() {
            @Override
            public void Result(ArrayList<TLOrganization> result) {
                for (TLOrganization org : result) {
                    // LeaveOrg takes the SDK's own organization object, so the match is looked up
                    // by id instead of being built from the BWOrganization.
                    if (org.Id() == organization.getId()) {
                        TLKit.TLFleetManager().LeaveOrg(org, new TLCompletionListener() {
                            @Override
                            public void OnSuccess() {
                                // Success is reported through the refresh, so listener.onSuccess
                                // comes only once the organizations have been read again.
                                fleetService.refresh(listener);
                            }

                            @Override
                            public void OnFail(int errorCode, String message) {
                                listener.onError(message);
                            }
                        });
                        // Stops at the first match, which also keeps the unknown-organization
                        // error below from firing.
                        return;
                    }
                }
                // Example: leaving id 7 when the SDK lists only 3 and 5 gives onError("Unknown
                // organization 7").
                listener.onError("Unknown organization " + organization.getId());
            }

            @Override
            public void OnFail(int errorCode, String message) {
                listener.onError(message);
            }
        });
    }
}
