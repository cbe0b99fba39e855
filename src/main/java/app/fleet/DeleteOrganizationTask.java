/*
 * Wraps DataStore.deleteOrganization as a Runnable, so the removal can be handed to
 * DataStore.enqueue and run on the store's thread in order with other queued work.
 */
package app.fleet;

import com.talvolia.datamodel.BWOrganization;

/**
 * Removes one organization from the data store.
 */
public class DeleteOrganizationTask implements Runnable {

    public final DataStore database;
    public final BWOrganization organization;

    public DeleteOrganizationTask(DataStore database, BWOrganization organization) {
        this.database = database;
        this.organization = organization;
    }

    @Override
    public void run() {
        database.deleteOrganization(organization);
    }
}
