/*
 * Adds no fields; the whole TLJobLogPriority goes to the BWJobLog constructor.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLJobLogPriority;

/**
 * A job log entry for a change of the job's priority.
 */
public class BWJobLogPriority extends BWJobLog {

    public BWJobLogPriority(TLJobLogPriority jl) {
        super(jl);
    }
}
