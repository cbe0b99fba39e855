package managers;

import java.util.List;

/**
 * The organizations the account belongs to (registry slot 2).
 */
public interface OrganizationManager {

    /**
     * The organizations (BWOrganization) as last refreshed; empty before the first refresh.
     */
    List getOrganizations();
}
