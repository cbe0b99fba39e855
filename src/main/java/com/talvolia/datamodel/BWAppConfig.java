/*
 * Holds the app settings that Gson maps from the JSON keys "id", "apiKey", "personalDataHost" and
 * "scoringSystemTypeId"; a key missing from the JSON leaves its field null.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "app" part of a workspace, filled by Gson: the app's id and key, the host holding personal
 * data, and the scoring system in use.
 */
public class BWAppConfig implements Serializable {
    @SerializedName("id")
    String id;
    @SerializedName("apiKey")
    String apiKey;
    @SerializedName("personalDataHost")
    String personalDataHost;
    @SerializedName("scoringSystemTypeId")
    String scoringSystemTypeId;

    public String getApiKey() {
        return apiKey;
    }

    public String getId() {
        return id;
    }

    public String getPersonalDataHost() {
        return personalDataHost;
    }

    public String getScoringSystemTypeId() {
        return scoringSystemTypeId;
    }
}
