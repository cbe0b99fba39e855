/*
 * Returns, as a Callable result, a copy of the store's organizations sorted by
 * BWOrganization.COMPARATOR_ORG.
 */
package app.fleet;

import com.talvolia.datamodel.BWOrganization;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The organizations the data store holds, sorted by name.
 */
public class OrganizationsQuery implements Callable<List<BWOrganization>> {

    public final DataStore store;

    public OrganizationsQuery(DataStore store) {
        this.store = store;
    }

    @Override
    public List<BWOrganization> call() {
        // Sorting a copy leaves the list the store returned in its own order. Collections.sort is
        // stable, so entries that compare equal keep their store order.
        List<BWOrganization> list = new ArrayList<>(store.getOrganizations());
        java.util.Collections.sort(list, BWOrganization.COMPARATOR_ORG);
        return list;
    }
}
