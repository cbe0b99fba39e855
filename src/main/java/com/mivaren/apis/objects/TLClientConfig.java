/*
 * Wraps a client configuration JSON document and splits its clientConfigs and orgs arrays into
 * entry objects. serialize returns the same JSON text, so passing it back to the constructor
 * rebuilds the config.
 */
package com.mivaren.apis.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TLClientConfig extends TLBase {
    public TLClientConfig(String serializeData) {
         super(serializeData);
    }

    /**
     * Elements that are not objects are skipped. A missing array or any other error is swallowed,
     * and the entries gathered so far are returned. Each entry re-parses its own string copy of
     * its element.
     */
    public List<TLClientConfigEntry> clientConfigEntries() {
        ArrayList<TLClientConfigEntry> result = new ArrayList<TLClientConfigEntry>();
        try {
            JSONArray configs = jsonObj.getJSONArray("clientConfigs");
            for (int i = 0; i < configs.length(); ++i) {
                JSONObject config = configs.optJSONObject(i);
                if (config != null) {
                    result.add(new TLClientConfigEntry(config.toString()));
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Same rules as clientConfigEntries, applied to the orgs array.
     */
    public List<TLClientConfigOrgEntry> clientConfigOrgEntries() {
        ArrayList<TLClientConfigOrgEntry> result = new ArrayList<TLClientConfigOrgEntry>();
        try {
            JSONArray orgs = jsonObj.getJSONArray("orgs");
            for (int i = 0; i < orgs.length(); ++i) {
                JSONObject org = orgs.optJSONObject(i);
                if (org != null) {
                    result.add(new TLClientConfigOrgEntry(org.toString()));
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
