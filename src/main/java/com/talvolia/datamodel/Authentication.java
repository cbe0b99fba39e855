/*
 * Holds the signed-in user's id as Gson reads it from the JSON "id" field; the id stays 0 when
 * that field is absent.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "authorization" part of a workspace, filled by Gson: the id of the signed-in user.
 */
public class Authentication implements Serializable {
    @SerializedName("id")
    long id;

    public long getId() {
        return id;
    }
}
