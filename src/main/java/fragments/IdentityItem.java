/*
 * Wraps a BWHumanIdentity so that picker selections can be compared by id.
 */
package fragments;

import com.talvolia.datamodel.BWHumanIdentity;

/**
 * A person in the people picker's list.
 */
public class IdentityItem {
    public final BWHumanIdentity identity;

    public IdentityItem(BWHumanIdentity identity) {
        this.identity = identity;
    }

    public long getId() {
        return identity.getId();
    }
}
