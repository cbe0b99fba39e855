/*
 * Keeps an organization's id and name from the SDK object, plus a comparator that sorts
 * organizations by name.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLOrganization;

import java.util.Comparator;

/**
 * Copy of an organization (fleet) the user belongs to: its id and name.
 */
public class BWOrganization {

    /**
     * By name, ignoring case; a null name sorts first.
     */
    public static final Comparator<BWOrganization> COMPARATOR_ORG = new Comparator<BWOrganization>() {
        @Override
        public int compare(BWOrganization org1, BWOrganization org2) {
            // A null name is compared as the empty string. That sorts before any non-empty name,
            // e.g. null against "alpha" gives a negative result, and two null names compare equal.
            String name1 = org1.name != null ? org1.name : "";
            String name2 = org2.name != null ? org2.name : "";
            // Case is ignored, so "abc" and "ABC" compare equal and their order is left to the
            // sort.
            return name1.compareToIgnoreCase(name2);
        }
    };

    private final int id;
    private final String name;

    public BWOrganization(TLOrganization organization) {
        id = organization.Id();
        name = organization.Name();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
