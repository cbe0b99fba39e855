/*
 * Wraps a geofence collection JSON object with getters for its fields; owner and assignee are
 * re-wrapped from their nested entries on each call.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

public class TLGeoFenceCollection extends TLBase {
    
    public TLGeoFenceCollection() {
    }

    public TLGeoFenceCollection(String geoFenceCollectionJson) {
        super(geoFenceCollectionJson);
    }

    public TLGeoFenceCollection(JSONObject geoFenceCollectionJsonObj) {
        super(geoFenceCollectionJsonObj);
    }
    

    /**
     * Built from the nested entry's string form with "" as the fallback, so this returns a new
     * object on every call and never null; Owner works the same way.
     */
    public TLGeoFenceCollectionOwnerOrAssigneeInterface Assignee() {
        return new TLGeoFenceCollectionOwnerOrAssigneeInterface(optString(jsonObj, "assignee", ""));
    }
    
    public long CreatedAt() {
        return getTimeStamp("createdAt", "");
    }

    public String Id() {
        return optString(jsonObj, "id", "");
    }

    public boolean IsHidden() {
        return jsonObj.optBoolean("isHidden", false);
    }

    public boolean IsShared() {
        return jsonObj.optBoolean("isShared", false);
    }

    public String Name() {
        return optString(jsonObj, "name", "");
    }

    public TLGeoFenceCollectionOwnerOrAssigneeInterface Owner() {
        return new TLGeoFenceCollectionOwnerOrAssigneeInterface(optString(jsonObj, "owner", ""));
    }

    public long UpdatedAt() {
        return getTimeStamp("updatedAt", "");
    }
}
