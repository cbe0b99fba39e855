/*
 * Wraps one saveOrganization call in a Runnable, so the write can be handed to a task runner; the
 * organization is fixed at construction.
 */
package app.fleet;

import com.talvolia.datamodel.BWOrganization;

/**
 * Saves one organization in the data store.
 */
public class SaveOrganizationTask implements Runnable {

    public final DataStore database;
    public final BWOrganization organization;

    public SaveOrganizationTask(DataStore database, BWOrganization organization) {
        this.database = database;
        this.organization = organization;
    }

    @Override
    public void run() {
        database.saveOrganization(organization);
    }
}
