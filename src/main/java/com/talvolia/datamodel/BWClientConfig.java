/*
 * Looks up feature switches by key in lists of text settings. The getters search the app-wide
 * list, and showDefaultVehicle first searches the list of the given organization. Each switch
 * parses its text with Boolean.parseBoolean, so anything other than "true" in any letter case
 * reads as false. value returns the first match, so a later duplicate key in the same list is
 * ignored.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;
import com.mivaren.apis.objects.TLClientConfig;
import com.mivaren.apis.objects.TLClientConfigEntry;
import com.mivaren.apis.objects.TLClientConfigOrgEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The client configuration: settings as key/value texts, app-wide and per organization. Built from
 * a TLClientConfig, or filled by Gson from the same JSON shape ("clientConfigs", "orgs").
 */
public class BWClientConfig implements Serializable {

    /**
     * One setting: a key and its value as text.
     */
    public static class Entry implements Serializable {
        @SerializedName("key")
        String key;
        @SerializedName("value")
        String value;

        Entry(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * The settings of one organization.
     */
    public static class OrgEntry implements Serializable {
        @SerializedName("orgId")
        int orgId;
        @SerializedName("clientConfigs")
        List<Entry> clientConfigs;

        OrgEntry(int orgId, List<Entry> clientConfigs) {
            this.orgId = orgId;
            this.clientConfigs = clientConfigs;
        }
    }

    @SerializedName("clientConfigs")
    List<Entry> clientConfigs;
    @SerializedName("orgs")
    List<OrgEntry> orgs;

    public BWClientConfig(TLClientConfig config) {
        // The SDK's lists are copied into Entry objects, which are Serializable; orgs is never
        // null when built here, but Gson leaves it null when "orgs" is absent.
        clientConfigs = entries(config.clientConfigEntries());
        orgs = new ArrayList<>();
        for (TLClientConfigOrgEntry org : config.clientConfigOrgEntries()) {
            orgs.add(new OrgEntry(org.getOrgId(), entries(org.clientConfigEntries())));
        }
    }

    /**
     * The vehicle class new vehicles get; null when the setting is absent.
     */
    public String getDefaultVehicleClass() {
        return value(clientConfigs, "defaultVehicleClass");
    }

    /**
     * The organization's own setting when it has one, else the app-wide one; false when neither
     * is set.
     */
    public boolean showDefaultVehicle(int orgId) {
        String orgValue = null;
        if (orgs != null) {
            for (OrgEntry org : orgs) {
                // Only the first organization with a matching id is searched; if it lacks the key,
                // orgValue stays null and the app-wide value is used.
                if (org.orgId == orgId) {
                    orgValue = value(org.clientConfigs, "showDefaultVehicle");
                    break;
                }
            }
        }
        // Example: org 7 sets "false" and the app-wide list sets "true", so the org's "false"
        // wins. With no entry for org 7, the app-wide "true" gives true.
        return Boolean.parseBoolean(orgValue != null ? orgValue : value(clientConfigs, "showDefaultVehicle"));
    }

    /**
     * True unless the setting is present and not "true", so users are not left without a way out.
     */
    public boolean showLogout() {
        // Example: absent gives true, "true" or "TRUE" gives true, and "no" or "" gives false.
        String showLogout = value(clientConfigs, "showLogout");
        return showLogout == null || Boolean.parseBoolean(showLogout);
    }

    /**
     * Absent, or any value other than "true" in any letter case, gives false; showVinScan reads
     * its key the same way.
     */
    public boolean showTripRecordingSettings() {
        return Boolean.parseBoolean(value(clientConfigs, "showTripRecordingSettings"));
    }

    public boolean showVinScan() {
        return Boolean.parseBoolean(value(clientConfigs, "showVinScan"));
    }

    private static List<Entry> entries(List<TLClientConfigEntry> tlEntries) {
        List<Entry> entries = new ArrayList<>();
        for (TLClientConfigEntry entry : tlEntries) {
            entries.add(new Entry(entry.getKey(), entry.getValue()));
        }
        return entries;
    }

    /**
     * The value of the first entry with the key; null when there is none.
     */
    private static String value(List<Entry> entries, String key) {
        // A list that Gson left null counts as having no entries.
        if (entries != null) {
            for (Entry entry : entries) {
                // Called on key, so an entry whose key is null is skipped rather than failing.
                if (key.equals(entry.key)) {
                    return entry.value;
                }
            }
        }
        return null;
    }
}
