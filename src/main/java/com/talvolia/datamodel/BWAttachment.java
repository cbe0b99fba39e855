/*
 * Copies a TLAttachment's id, taken as an int through IntValue, and its title into a Serializable
 * value.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLAttachment;

import java.io.Serializable;

/**
 * A file attached to a job or an identity, known by its id.
 */
public class BWAttachment implements Serializable {
    private final int id;
    private String title;

    public BWAttachment(TLAttachment attachment) {
        id = attachment.Id().IntValue();
        title = attachment.Title();
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
