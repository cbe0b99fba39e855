package com.mivaren.apis.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client configuration kept as its JSON. The text from serialize() can be passed back to the
 * constructor to rebuild it.
 */
public class TLClientConfig extends TLBase {
    public TLClientConfig(String serializeData) {
         super(serializeData);
    }

    public List<TLClientConfigEntry> clientConfigEntries() {
        ArrayList<TLClientConfigEntry> result = new ArrayList<TLClientConfigEntry>();
        // A missing or non-array "clientConfigs" gives an empty list. Non-object entries are
        // skipped, and each entry is rebuilt from its own text.
        try {
            JSONArray keysObj = jsonObj.getJSONArray("clientConfigs");
            for (int i = 0; i < keysObj.length(); ++i) {
                JSONObject key = keysObj.optJSONObject(i);
                if (key != null) {
                    result.add(new TLClientConfigEntry(key.toString()));
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }

    public List<TLClientConfigOrgEntry> clientConfigOrgEntries() {
        ArrayList<TLClientConfigOrgEntry> result = new ArrayList<TLClientConfigOrgEntry>();
        // Same rules as clientConfigEntries, applied to the "orgs" array.
        try {
            JSONArray orgObj = jsonObj.getJSONArray("orgs");
            for (int i = 0; i < orgObj.length(); ++i) {
                JSONObject key = orgObj.optJSONObject(i);
                if (key != null) {
                    result.add(new TLClientConfigOrgEntry(key.toString()));
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Serializes this TLClientConfig to a JSON string.
     */
    public String serialize() { return ToJsonStr();}

    /**
     * Pretty prints this TLClientConfig.
     */
    @Override
    public String toString()
    {
        return "TLClientConfig{ " + ToJsonStr() + " }";
    }
}
