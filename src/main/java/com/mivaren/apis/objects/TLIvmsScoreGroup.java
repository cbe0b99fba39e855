/*
 * Only forwards its JSON, as text or as an object, to TLBase; it declares no readers of its own.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * The IVMS scores of a group, as the engine returns them.
 */
public class TLIvmsScoreGroup extends TLBase {

    private static final String TAG = "TLIvmsScoreGroup";

    public TLIvmsScoreGroup(String json) {
        super(json);
    }

    public TLIvmsScoreGroup(JSONObject json) {
        super(json);
    }
}
