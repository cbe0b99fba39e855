/*
 * Tells whether two picker selections hold the same ids, ignoring order. Both lists are mapped to
 * ids first.
 */
package fragments;

import com.talvolia.datamodel.BWVehicleIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares the pickers' selections by identity id, in any order.
 */
public final class Selections {
    private Selections() {
    }

    public static boolean areEqual(List<?> a, List<?> b) {
        // Each id list must contain the other, and the sizes must match. For example, ids [1, 2]
        // and [2, 1] are equal, while [1, 2] and [1] are not.
        return ids(a).containsAll(ids(b)) && ids(b).containsAll(ids(a)) && a.size() == b.size();
    }

    private static List<Long> ids(List<?> items) {
        List<Long> ids = new ArrayList<>();
        for (Object item : items) {
            // An item that is neither a BWVehicleIdentity nor an IdentityItem throws
            // ClassCastException.
            ids.add(item instanceof BWVehicleIdentity ? ((BWVehicleIdentity) item).getId() : ((IdentityItem) item).getId());
        }
        return ids;
    }
}
