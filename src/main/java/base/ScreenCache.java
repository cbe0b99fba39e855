/*
 * Keeps nothing but the context: each call reads the organization manager from service registry
 * slot 2 or asks the SDK again, so answers are always current and nothing is stored between calls.
 */
package base;

import android.content.Context;

import app.fleet.ServiceRegistry;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLIdentityPersonal;
import com.mivaren.apis.objects.TLIdentityVehicle;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWVehicleIdentity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import managers.OrganizationManager;

/**
 * What the fragment screens look up: organization names (registry slot 2), each organization's
 * default vehicle as the SDK holds it, and people's personal info through the SDK.
 */
public class ScreenCache {
    private final Context context;

    public ScreenCache(Context context) {
        this.context = context;
    }

    /** The organization's name; null for one the account is not in. */
    public String getOrganizationName(int organizationId) {
        // Slot 2 must hold an OrganizationManager; any other type there throws ClassCastException.
        OrganizationManager organizations = (OrganizationManager) ServiceRegistry.getInstance(context).getService(2);
        // A linear scan in which the first organization with a matching id wins.
        for (Object o : organizations.getOrganizations()) {
            BWOrganization organization = (BWOrganization) o;
            if (organization.getId() == organizationId) {
                return organization.getName();
            }
        }
        return null;
    }

    /** The vehicle the SDK holds as the user's default, when it is of the organization; else null. */
    public BWVehicleIdentity getDefaultVehicle(int organizationId) {
        // Asked for the current time, so the answer is the vehicle that is the default right now.
        TLIdentityVehicle vehicle = TLKit.TLFleetManager().GetDefaultIdentityVehicle(System.currentTimeMillis());
        // Example: if the default vehicle belongs to organization 7 and the call asks for 9, the
        // result is null, just as when there is no default at all.
        return vehicle == null || vehicle.OrgId() != organizationId ? null : new BWVehicleIdentity(vehicle, organizationId);
    }

    /** The personal info of the identities (id to their private keys). */
    public void queryPersonalInfo(Map<Long, List<String>> identityKeys,
            TLQueryListener<ArrayList<TLIdentityPersonal>> listener) {
        // Asynchronous: nothing is returned here, and the result or the failure arrives later at
        // the listener.
        TLKit.TLFleetManager().QueryPersonalInfo(identityKeys, listener);
    }
}
