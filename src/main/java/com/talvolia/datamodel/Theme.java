/*
 * Gson fills appName from the "appName" key. The class is Serializable and has no setter.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "theme" part of a workspace, filled by Gson: the name the app shows for it.
 */
public class Theme implements Serializable {
    @SerializedName("appName")
    String appName;

    public String getAppName() {
        return appName;
    }
}
