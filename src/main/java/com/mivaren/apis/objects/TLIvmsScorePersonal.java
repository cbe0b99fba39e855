/*
 * A plain JSON holder: both constructors hand the data to TLBase, and the class adds no accessors.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * One page entry of the user's IVMS scores, as the engine returns it.
 */
public class TLIvmsScorePersonal extends TLBase {

    private static final String TAG = "TLIvmsScorePersonal";

    public TLIvmsScorePersonal(String json) {
        super(json);
    }

    public TLIvmsScorePersonal(JSONObject json) {
        super(json);
    }
}
