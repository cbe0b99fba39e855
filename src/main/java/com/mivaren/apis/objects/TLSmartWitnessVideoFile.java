/*
 * Read-only view of a JSON video file record: numeric ids default to -1 when absent or
 * non-numeric, and the three URLs are read through the inherited optString helper with a null
 * default.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

public class TLSmartWitnessVideoFile extends TLBase {
    private static final String TAG = "TLTriggerEvent";

    public TLSmartWitnessVideoFile(String json) { super(json); }

    public TLSmartWitnessVideoFile(JSONObject json) {
        super(json);
    }

    public int CameraId() {return jsonObj.optInt("cameraId", -1);}

    public int FileId() {return jsonObj.optInt("fileId", -1);}

    public String FileURL() {return optString(jsonObj, "fileURL", null);}

    public String MdtURL() {return optString(jsonObj, "mdtURL", null);}

    public String VideoOverlayURL() {return optString(jsonObj, "videoOverlayURL", null);}
}
