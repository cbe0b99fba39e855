/*
 * Holds the text of one JSON field as a URL; toString returns it unchanged, and nothing parses or
 * checks it.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * A URL read from one field of a JSON object, kept as the text the server sent.
 */
public class TLURL {
    private final String url;

    /**
     * A missing or null field gives the empty URL "".
     */
    public TLURL(JSONObject jsonObj, String field) {
        this.url = TLBase.optString(jsonObj, field, "");
    }

    @Override
    public String toString() {
        return url;
    }
}
