package base;

import android.content.Context;

import app.fleet.ServiceRegistry;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLIdentityPersonal;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWVehicleIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import managers.OrganizationManager;

/**
 * What the fragment screens look up: organization names (registry slot 2), each organization's
 * default vehicle as last chosen, and people's personal info through the SDK.
 */
public class ScreenCache {
    private static final Map<Integer, BWVehicleIdentity> defaultVehicles = new HashMap<>();

    private final Context context;

    public ScreenCache(Context context) {
        this.context = context;
    }

    /** The organization's name; null for one the account is not in. */
    public String getOrganizationName(int organizationId) {
        OrganizationManager organizations = (OrganizationManager) ServiceRegistry.getInstance(context).getService(2);
        for (Object o : organizations.getOrganizations()) {
            BWOrganization organization = (BWOrganization) o;
            if (organization.getId() == organizationId) {
                return organization.getName();
            }
        }
        return null;
    }

    public BWVehicleIdentity getDefaultVehicle(int organizationId) {
        synchronized (defaultVehicles) {
            return defaultVehicles.get(organizationId);
        }
    }

    /** Keeps the organization's default vehicle; null removes it. */
    public void setDefaultVehicle(int organizationId, BWVehicleIdentity vehicle) {
        synchronized (defaultVehicles) {
            if (vehicle == null) {
                defaultVehicles.remove(organizationId);
            } else {
                defaultVehicles.put(organizationId, vehicle);
            }
        }
    }

    /** The personal info of the identities (id to their private keys). */
    public void queryPersonalInfo(Map<Long, List<String>> identityKeys,
            TLQueryListener<ArrayList<TLIdentityPersonal>> listener) {
        TLKit.TLFleetManager().QueryPersonalInfo(identityKeys, listener);
    }
}
