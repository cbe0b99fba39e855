/*
 * Adds no fields; the whole TLJobLogProgress goes to the BWJobLog constructor.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLJobLogProgress;

/**
 * A job log entry for a change of the job's progress.
 */
public class BWJobLogProgress extends BWJobLog {

    public BWJobLogProgress(TLJobLogProgress jl) {
        super(jl);
    }
}
