/*
 * Adds no fields; the whole TLJobLogTime goes to the BWJobLog constructor.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLJobLogTime;

/**
 * A job log entry for a change of one of the job's dates.
 */
public class BWJobLogTime extends BWJobLog {

    public BWJobLogTime(TLJobLogTime jl) {
        super(jl);
    }
}
