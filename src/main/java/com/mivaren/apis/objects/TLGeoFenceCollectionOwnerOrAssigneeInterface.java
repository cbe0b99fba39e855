/*
 * Wraps the nested owner or assignee entry of a geofence collection, exposing its numeric id and
 * its __typename text.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

public class TLGeoFenceCollectionOwnerOrAssigneeInterface extends TLBase {
    private final static String TAG = "TLGeoFenceCollectionOwnerOrAssigneeInterface";
    
    public TLGeoFenceCollectionOwnerOrAssigneeInterface(String geoFenceCollectionOwnerOrAssigneeInterfaceJson) {
        super(geoFenceCollectionOwnerOrAssigneeInterfaceJson);
    }

    public TLGeoFenceCollectionOwnerOrAssigneeInterface(JSONObject geoFenceCollectionOwnerOrAssigneeInterfaceJson) {
        super(geoFenceCollectionOwnerOrAssigneeInterfaceJson);
    }

    public int Id() {
        // optInt is called with no default, so a missing or non-numeric id reads as 0.
        return jsonObj.optInt("id");
    }

    public String Typename() {
        return optString(jsonObj, "__typename", "");
    }
}
