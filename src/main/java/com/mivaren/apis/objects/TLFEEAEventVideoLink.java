package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * Represents a Video URL.
 *
 */
public class TLFEEAEventVideoLink extends TLBase {
    private final static String TAG = "TLFEEAEventVideoLink";

    public TLFEEAEventVideoLink(String eventVideoLinkJson) {
        super(eventVideoLinkJson);
    }

    public TLFEEAEventVideoLink(JSONObject eventVideoLinkJson) {
        super(eventVideoLinkJson);
    }

    /**
     * Video Link of event media clip of occurring time
     *
     * @return Video Link of event media clip of occurring time or null
     *         if not attached
     */
    public String VideoLink() {
        // Returns null, not "", when no link is attached, so check before use.
        return optString(jsonObj, "videoLink", null);
    }
}
