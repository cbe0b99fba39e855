/*
 * Wraps a JSON object through TLBase and reads its "key" and "value" fields on each call; either
 * getter returns an empty string when its field is missing.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * One client configuration setting: a key and its value.
 */
public class TLClientConfigEntry extends TLBase {

    private static final String TAG = "TLClientConfigEntry";

    public String getKey() {
        return optString(jsonObj, "key", "");
    }

    public String getValue() {
        return optString(jsonObj, "value", "");
    }

    public TLClientConfigEntry(String json) {
        super(json);
    }

    public TLClientConfigEntry(JSONObject json) {
        super(json);
    }
}
