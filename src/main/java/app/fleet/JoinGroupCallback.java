/*
 * Finishes a join by chaining a refresh of FleetService's organizations. Only if that refresh
 * works is the new list copied into the AccountManager and success reported.
 */
package app.fleet;

import com.mivaren.apis.listeners.TLCompletionListener;
import com.talvolia.datamodel.BWOrganization;

import java.util.List;

/**
 * Ends a fleet join: on success reads the organizations again, hands them to the account as a sync
 * does and tells the listener how that ended; a refused join goes to the listener's onError.
 */
public class JoinGroupCallback implements TLCompletionListener {

    public final FleetService fleetService;
    public final AccountManager accountManager;
    public final FleetService.Listener listener;

    public JoinGroupCallback(FleetService fleetService, AccountManager accountManager, FleetService.Listener listener) {
        this.fleetService = fleetService;
        this.accountManager = accountManager;
        this.listener = listener;
    }

    @Override
    public void OnSuccess() {
        // A successful join does not report success by itself; the listener hears only after the
        // organizations are read again. A failed refresh reaches it as onError just as a refused
        // join does, so it cannot tell the two apart.
        fleetService.refresh(new FleetService.Listener() {
            @Override
            public void onError(String error) {
                listener.onError(error);
            }

            @Override
            public void onSuccess() {
                // getOrganizations returns a copy as a raw List, which is cast unchecked to the
                // element type setOrganizations takes.
                accountManager.setOrganizations((List<BWOrganization>) fleetService.getOrganizations());
                listener.onSuccess();
            }
        });
    }

    @Override
    public void OnFail(int errorCode, String message) {
        listener.onError(message);
    }
}
