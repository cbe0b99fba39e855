/*
 * Extends ClientState with the account checks the vehicle screens need.
 */
package managers;

import android.content.Context;

import app.core.SessionStore;
import app.fleet.ClientState;

import com.talvolia.datamodel.BWClientConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The account's side of the vehicle screens: the client configuration, the account state and
 * which organizations the account may add vehicles to.
 */
public class VehicleManager extends ClientState {

    public final SessionStore accountState;

    /**
     * A synchronized set, so it can be read and filled from different threads.
     */
    protected final Set<Integer> organizationIds = Collections.synchronizedSet(new HashSet<>());

    public VehicleManager(Context context) {
        super(context);
        // accountState is the session that the ClientState superclass holds.
        accountState = session;
    }

    public BWClientConfig getClientConfig() {
        return getConfig();
    }

    /**
     * An unrestricted account may add vehicles to the organizations it belongs to.
     */
    public boolean canCreateVehicle(int organizationId) {
        // Returns false for a restricted account, and for any organization not in organizationIds,
        // such as id 7 when the set holds only 3.
        return !accountState.isRestricted() && organizationIds.contains(organizationId);
    }
}
