package com.mivaren.apis.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Org-level wrapper whose "clientConfigs" array yields one TLClientConfigEntry per object entry.
 */
public class TLClientConfigOrgEntry extends TLBase {

    /**
     * Create an TLClientConfigOrgEntry object de-serialized from the JSON.
     *
     * @param json of TLClientConfigOrgEntry object
     */
    public TLClientConfigOrgEntry(String json) {
        super(json);
    }


    /**
     * Get a list of all ClientConfigEntrys for the org.
     *
     * @return a List of every ClientConfigEntry for the Organization
     */
    public List<TLClientConfigEntry> clientConfigEntries() {
        // A fresh list is built on each call. A missing "clientConfigs" key or any failure stops
        // parsing and returns the entries added so far, possibly none.
        List<TLClientConfigEntry> clientConfigEntries = new ArrayList<>();
        try {
            JSONArray clientConfigs = jsonObj.getJSONArray("clientConfigs");
            for (int i = 0; i < clientConfigs.length(); i++) {
                JSONObject config = clientConfigs.optJSONObject(i);
                // Entries that are not JSON objects are skipped instead of failing the whole list.
                if (config != null) clientConfigEntries.add(new TLClientConfigEntry(config.toString()));
            }
        } catch (Exception ignored) {
        }
        return clientConfigEntries;
    }

    /**
     * Get org id for the organization.
     *
     * @return the integer value of org id.
     */
    public int getOrgId() {
        // Returns 0 when the org id is absent or not numeric.
        return jsonObj.optInt("orgId", 0);
    }

    @Override
    public String toString() {
        String val = "";
        val += "TLClientConfigOrgEntry{ " + ToJsonStr() + " }";
        return val;
    }
}
