/*
 * Holds the id and organization id copied from an SDK organization field. newInstance picks the
 * subclass from the runtime type of the SDK object, so a typed value is copied along with the ids.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLOrgField;
import com.mivaren.apis.objects.TLOrgFieldBoolean;

import java.io.Serializable;

/**
 * Copy of an organization custom field of an identity: its id and the organization it belongs to.
 * newInstance gives the typed kind where one exists.
 */
public class BWOrgField implements Serializable {
    private final int id;
    private final int orgId;

    public BWOrgField(TLOrgField orgField) {
        id = orgField.Id();
        orgId = orgField.OrgId();
    }

    /**
     * A yes/no field becomes a BWOrgFieldBoolean; any other field a plain BWOrgField.
     */
    public static BWOrgField newInstance(TLOrgField orgField) {
        // This check must come before the plain constructor, or a boolean field would lose its
        // current value.
        if (orgField instanceof TLOrgFieldBoolean) {
            return new BWOrgFieldBoolean((TLOrgFieldBoolean) orgField);
        }
        return new BWOrgField(orgField);
    }

    public int getId() {
        return id;
    }

    public int getOrgId() {
        return orgId;
    }
}
