/*
 * Keeps a TLComment's body and time in final fields, copied once when the object is built.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLComment;

/**
 * A comment on a job, as the job screens receive it.
 */
public class BWComment {
    private final String body;
    private final long time;

    public BWComment(TLComment comment) {
        body = comment.Body();
        time = comment.Time();
    }

    public String getBody() {
        return body;
    }

    public long getTime() {
        return time;
    }
}
