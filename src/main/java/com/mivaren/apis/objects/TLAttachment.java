/*
 * Read-only view over an attachment JSON object. Id and Url build a new TLId or TLURL from the
 * "id" or "url" field on every call, and the string getters default to empty.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

public class TLAttachment extends TLBase {
    private static final String TAG = "TLAttachment";


    public TLAttachment(String jsonStr) {
       super(jsonStr);
    }

    public String ContentType() { return optString(jsonObj, "contentType", ""); }
    public TLId Id() { return new TLId(jsonObj, "id"); }
    public String Title() { return optString(jsonObj, "title", "") ;}
    public TLURL Url() { return new TLURL(jsonObj, "url"); }


    public TLAttachment(JSONObject jsonObj) {
        super(jsonObj);
    }
}
