/*
 * Holds a job template's JSON as received; no fields are read from it here.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * A job template that new jobs are created from, as the engine returns it.
 */
public class TLJobTemplate extends TLBase {

    private static final String TAG = "TLJobTemplate";

    public TLJobTemplate(String json) {
        super(json);
    }

    public TLJobTemplate(JSONObject json) {
        super(json);
    }
}
