/*
 * Keeps only the organization id of an SDK schedule, read once in the constructor.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLSchedule;

/**
 * Copy of a working schedule of an organization.
 */
public class BWSchedule {
    private final int orgId;

    public BWSchedule(TLSchedule schedule) {
        orgId = schedule.OrgId();
    }

    public int getOrgId() {
        return orgId;
    }
}
