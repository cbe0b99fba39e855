/*
 * Wraps a tag's JSON and reads its name and colour, each defaulting to "" when absent.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * A tag on a job: a name shown in the tag's colour.
 */
public class TLTag extends TLBase {

    private static final String TAG = "TLTag";

    public String Name() {
        return optString(jsonObj, "name", "");
    }

    /**
     * The colour as the server sends it ("#RRGGBB"); "" when absent.
     */
    public String Color() {
        return optString(jsonObj, "color", "");
    }

    public TLTag(String json) {
        super(json);
    }

    public TLTag(JSONObject json) {
        super(json);
    }
}
