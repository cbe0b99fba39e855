/*
 * Adds no fields; the whole TLJobLogFile goes to the BWJobLog constructor.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLJobLogFile;

/**
 * A job log entry for a file attached or removed.
 */
public class BWJobLogFile extends BWJobLog {

    public BWJobLogFile(TLJobLogFile jl) {
        super(jl);
    }
}
