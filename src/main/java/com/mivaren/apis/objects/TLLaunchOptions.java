/*
 * Collects launch options in a JSON object and exposes them only as JSON text.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * Options that TLKit is started with, handed to the engine as JSON.
 */
public class TLLaunchOptions {
    private final JSONObject options = new JSONObject();

    /**
     * The options as JSON text, "{}" when none are set.
     */
    public String jsonString() {
        return options.toString();
    }
}
