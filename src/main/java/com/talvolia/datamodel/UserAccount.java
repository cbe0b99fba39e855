/*
 * Gson sets the two flags from the "isCustomer" and "isSdkMonitoring" keys. A key missing from the
 * JSON leaves its field false, the Java default.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "identityHuman" part of a workspace, filled by Gson: whether the user is a customer, and
 * whether the SDK monitors the user's trips.
 */
public class UserAccount implements Serializable {
    @SerializedName("isCustomer")
    boolean isCustomer;
    @SerializedName("isSdkMonitoring")
    boolean isSdkMonitoring;

    public boolean isCustomer() {
        return isCustomer;
    }

    public boolean isSdkMonitoring() {
        return isSdkMonitoring;
    }
}
