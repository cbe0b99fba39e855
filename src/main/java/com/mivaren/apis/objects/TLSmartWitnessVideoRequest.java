/*
 * Wraps a video request's JSON and turns its "smartWitnessVideoFiles" array into
 * TLSmartWitnessVideoFile objects, one per object entry, in array order.
 */
package com.mivaren.apis.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A request for the videos a SmartWitness camera recorded around an event.
 */
public class TLSmartWitnessVideoRequest extends TLBase {

    private static final String TAG = "TLSmartWitnessVideoRequest";

    /**
     * Returns an empty list, never null. Non-object entries are skipped.
     */
    public ArrayList<TLSmartWitnessVideoFile> SmartWitnessVideoFiles() {
        // A fresh list is built on every call, so callers may change it freely.
        ArrayList<TLSmartWitnessVideoFile> result = new ArrayList<>();
        JSONArray files = jsonObj.optJSONArray("smartWitnessVideoFiles");
        // optJSONArray also gives null when the key holds something other than an array, which
        // then yields the empty list too.
        if (files != null)
            for (int i = 0; i < files.length(); i++) {
                JSONObject obj = files.optJSONObject(i);
                if (obj != null) {
                    result.add(new TLSmartWitnessVideoFile(obj));
                }
            }
        return result;
    }

    public TLSmartWitnessVideoRequest(String json) {
        super(json);
    }

    public TLSmartWitnessVideoRequest(JSONObject json) {
        super(json);
    }
}
