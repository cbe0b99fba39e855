/*
 * Adds no accessors of its own; it only wraps the report's JSON, given as text or parsed, through
 * TLBase's constructors.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * A driving score report of the user, as the engine returns it.
 */
public class TLDrivingScoreReport extends TLBase {

    private static final String TAG = "TLDrivingScoreReport";

    public TLDrivingScoreReport(String json) {
        super(json);
    }

    public TLDrivingScoreReport(JSONObject json) {
        super(json);
    }
}
