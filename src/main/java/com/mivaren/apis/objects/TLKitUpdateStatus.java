/*
 * Wraps the update check's JSON and reads three fields: two flags that default to false and a
 * version text that defaults to "".
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * Whether a newer TLKit is available or required, and the lowest version to update to. Kept as
 * its JSON, so ToJsonStr() can be passed back to the constructor.
 */
public class TLKitUpdateStatus extends TLBase {

    private static final String TAG = "TLKitUpdateStatus";

    public boolean UpdateAvailable() {
        // A missing key reads as false, so an empty status means no update is known.
        return jsonObj.optBoolean("updateAvailable", false);
    }

    public boolean UpdateMandatory() {
        return jsonObj.optBoolean("updateMandatory", false);
    }

    /**
     * "" when absent.
     */
    public String MinimalTLKitVersion() {
        return optString(jsonObj, "minimalTLKitVersion", "");
    }

    public TLKitUpdateStatus(String json) {
        super(json);
    }

    public TLKitUpdateStatus(JSONObject json) {
        super(json);
    }
}
