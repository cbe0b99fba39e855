/*
 * Wraps a JSON object and exposes its sessionToken field, or an empty string when absent or null.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

public class TLChatToken extends TLBase {
    public TLChatToken(String jsonStr) {
       super(jsonStr);
    }

    public String Token() { return optString(jsonObj, "sessionToken", ""); }


    public TLChatToken(JSONObject jsonObj) {
        super(jsonObj);
    }
}
