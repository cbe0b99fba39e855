/*
 * Adds no fields; the whole TLJobLogTask goes to the BWJobLog constructor.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLJobLogTask;

/**
 * A job log entry for a change of one of the job's tasks.
 */
public class BWJobLogTask extends BWJobLog {

    public BWJobLogTask(TLJobLogTask jl) {
        super(jl);
    }
}
