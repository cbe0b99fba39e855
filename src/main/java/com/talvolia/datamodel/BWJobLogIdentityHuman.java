/*
 * Adds no fields of its own; the whole TLJobLogIdentityHuman goes to the BWJobLog constructor.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLJobLogIdentityHuman;

/**
 * A job log entry for a change of one of the job's people (assignee, customer, creator or dispatcher).
 */
public class BWJobLogIdentityHuman extends BWJobLog {

    public BWJobLogIdentityHuman(TLJobLogIdentityHuman jl) {
        super(jl);
    }
}
