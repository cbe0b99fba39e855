/*
 * Turns a single-organization vehicle search into the SDK's multi-organization form. The reply is
 * left to VehicleIdentityHandler, which also receives the organization id.
 */
package app.fleet;

import com.mivaren.apis.TLKit;
import com.talvolia.datamodel.BWVehicleIdentity;

import java.util.ArrayList;

/**
 * Searches vehicle identities through the SDK: one page of an organization's identities matching
 * a text, which VehicleIdentityHandler hands to the callback as BWVehicleIdentity objects.
 */
public class VehicleService {

    /**
     * Gets a page of identities, or the failure, on the UI thread.
     */
    public interface VehicleIdentitiesCallback {
        void onIdentities(ArrayList<BWVehicleIdentity> identities);

        void onFail();
    }

    public void searchVehicleIdentities(String text, int orgId, int page, int pageSize, VehicleIdentitiesCallback callback) {
        // The SDK takes a list of organizations; this search always sends exactly one.
        ArrayList<Integer> orgs = new ArrayList<>();
        orgs.add(orgId);
        // page and pageSize go through unchanged, so their numbering follows the SDK's.
        TLKit.TLFleetManager().SearchVehicleIdentity(text, orgs, page, pageSize, new VehicleIdentityHandler(this, callback, orgId));
    }
}
