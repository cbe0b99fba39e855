/*
 * Adds no fields; the whole TLJobLogComment goes to the BWJobLog constructor.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLJobLogComment;

/**
 * A job log entry for a comment added, edited or removed.
 */
public class BWJobLogComment extends BWJobLog {

    public BWJobLogComment(TLJobLogComment jl) {
        super(jl);
    }
}
