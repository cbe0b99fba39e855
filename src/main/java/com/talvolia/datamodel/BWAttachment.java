package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLAttachment;

import java.io.Serializable;

/**
 * A file attached to a job or an identity, known by its id.
 */
public class BWAttachment implements Serializable {
    private final int id;

    public BWAttachment(TLAttachment attachment) {
        id = attachment.Id().IntValue();
    }

    public int getId() {
        return id;
    }
}
