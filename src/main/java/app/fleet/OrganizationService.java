/*
 * Starts an organizations query on the SDK and passes the answer, with the caller's listener, to
 * an OrganizationSyncTask run through TaskRunner. The public list is shared state: FleetService
 * copies it while locking on it, so any writer must use the same lock.
 */
package app.fleet;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLOrganization;
import com.talvolia.datamodel.BWOrganization;

import java.util.ArrayList;
import java.util.List;

import app.util.TaskRunner;

/**
 * The account's organizations: read from the SDK, kept sorted in memory and saved in the data
 * store (OrganizationSyncTask).
 */
public class OrganizationService {

    public final DataStore database;
    /**
     * Final, so its identity is a stable lock object; FleetService synchronizes on it before
     * copying.
     */
    public final List<BWOrganization> organizations = new ArrayList<>();

    public OrganizationService(DataStore database) {
        this.database = database;
    }

    public void refresh(FleetService.Listener callback) {
        TLKit.TLFleetManager().QueryOrganizations(new OrganizationsQueryHandler(this, callback));
    }

    /**
     * Hands the organizations the SDK gave to an OrganizationSyncTask.
     */
    public static class OrganizationsQueryHandler implements TLQueryListener<ArrayList<TLOrganization>> {

        public final OrganizationService outer;
        public final FleetService.Listener callback;

        public OrganizationsQueryHandler(OrganizationService outer, FleetService.Listener callback) {
            this.outer = outer;
            this.callback = callback;
        }

        @Override
        public void Result(ArrayList<TLOrganization> result) {
            // The sync work is queued on TaskRunner instead of being done inside the SDK callback.
            // The handler goes with it so the task can reach both the service and the listener.
            TaskRunner.execute(new OrganizationSyncTask(this, result));
        }

        @Override
        public void OnFail(int errorCode, String message) {
            // A null listener is allowed here and is simply not told of the failure.
            if (callback != null) {
                callback.onError(message);
            }
        }
    }
}
