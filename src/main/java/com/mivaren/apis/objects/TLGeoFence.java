/*
 * Wraps a geofence JSON object with typed getters, plus a constructor that builds one from
 * separate values. The builder writes the geoFenceType text through TypeId and Type() reads it
 * back through the reverse table, so the two switches must stay in step. The nested collection and
 * parent entries are re-wrapped as new objects on every call.
 */
package com.mivaren.apis.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  GeoFence is used to represent geofences.
 * 
 */
public class TLGeoFence extends TLBase {
    /**
     * unknown has no text of its own: TypeId turns it into an empty string, and Type() returns it
     * for any text outside the table.
     */
    public enum Type {
        area, start, stop, trip, end, unknown
    };
    
    public TLGeoFence() {
    }

    public TLGeoFence(String geoFenceJson) {
        super(geoFenceJson);
    }

    public TLGeoFence(JSONObject geoFenceJsonObj) {
        super(geoFenceJsonObj);
    }

    /**
     * Sets isActive to true and stores collectionId under a nested collection object. putOpt drops
     * name and address when they are null, nestedIn is written only when given, and distance and
     * duration only when above zero. A JSONException is swallowed, leaving the keys written so
     * far; a null id or geometry throws NullPointerException instead.
     */
    public TLGeoFence(UUID id, String name, Type type, int order, String collectionId, UUID nestedInId, String address, double distanceMeters, long durMs, TLGeoFenceGeometry geometry) {
        try {
            jsonObj.put("id", id.toString());
            jsonObj.putOpt("name", name);
            jsonObj.put("geoFenceType", TypeId(type));
            jsonObj.put("order", order);
            jsonObj.put("isActive", true);
            jsonObj.put("collection", new JSONObject().put("id", collectionId));
            if (nestedInId != null) {
                jsonObj.put("nestedIn", new JSONObject().put("id", nestedInId.toString()));
            }
            jsonObj.putOpt("address", address);
            if (distanceMeters > 0) jsonObj.put("distanceMeters", distanceMeters);
            // Stored under durMS, the key DurMS() reads back.
            if (durMs > 0) jsonObj.put("durMS", durMs);
            jsonObj.put("geometry", geometry.ToJson());
        } catch (JSONException ex) {
        }
    }
    
    private String GeoFenceTypeId() {
        return optString(jsonObj, "geoFenceType", "");
    }

    public static String TypeId(Type type) {
        switch (type) {
            case area:
                return "Area";
            case start:
                return "Start";
            case stop:
                return "Stop";
            case trip:
                return "Trip";
            case end:
                return "End";
            default:
                break;
        }
        return "";
    }

    public String Address() {
        return optString(jsonObj, "address", "");
    }

    public List<TLGeoFence> Children() {
        ArrayList<TLGeoFence> children = new ArrayList<TLGeoFence>();
        
        try {
            // A missing children key throws and yields an empty list. A non-object element stops
            // the loop, so for [obj, 5, obj] only the first child is returned.
            JSONArray array = jsonObj.getJSONArray("children");
            int numEntries = array.length();
            for (int i = 0; i < numEntries; i++) {
                children.add(new TLGeoFence(array.getJSONObject(i)));
            }
        } catch (JSONException ex) {
        }
        return children;
    }
    
    public long CreatedAt() {
        // Passes an empty zone key, unlike StartTime and EndTime, which pair with their own zone
        // fields.
        return getTimeStamp("createdAt", "");
    }

    public double DistanceMeters() {
        return jsonObj.optDouble("distanceMeters", 0);
    }

    public long DurMS() {
        return jsonObj.optLong("durMS");
    }
    
    public long EndTime() {
        return getTimeStamp("endTime", "endTimeZone");
    }

    public TimeZone EndTimeZone() {
        return GetTimeZoneIfExist("endTimeZone");
    }
    
    public String ExternalId() {
        return optString(jsonObj, "externalId", "");
    }

    public TLGeoFenceCollection GeoFenceCollection() {
        // Returns a new object on each call, never null, built from the nested entry's string form
        // with "" as the fallback; NestedIn works the same way.
        return new TLGeoFenceCollection(optString(jsonObj, "collection", ""));
    }
    
    public TLGeoFenceGeometry Geometry() {
        return new TLGeoFenceGeometry(jsonObj.optJSONObject("geometry"));
    }

    public String Id() {
        return optString(jsonObj, "id", "");
    }

    public boolean IsActive() {
        return jsonObj.optBoolean("isActive", false);
    }

    public String Name() {
        return optString(jsonObj, "name", "");
    }

    public TLGeoFence NestedIn() {
        return new TLGeoFence(optString(jsonObj, "nestedIn", ""));
    }

    public int Order() {
        return jsonObj.optInt("order");
    }

    public double SpeedLimit() {
        // No default is given, so a missing value comes back as NaN rather than 0 as in
        // DistanceMeters.
        return jsonObj.optDouble("speedLimit");
    }

    public long StartTime() {
        return getTimeStamp("startTime", "startTimeZone");
    }

    public TimeZone StartTimeZone() {
        return GetTimeZoneIfExist("startTimeZone");
    }

    public Type Type() {
        String gfType = GeoFenceTypeId();
        // Matching is case-sensitive, so a lowercase area, or a missing key read as "", maps to
        // unknown.
        switch (gfType) {
            case "Area":
                return Type.area;
            case "Start":
                return Type.start;
            case "Stop":
                return Type.stop;
            case "Trip":
                return Type.trip;
            case "End":
                return Type.end;
            default:
                break;
        }
        return Type.unknown;
    }
    
    public long UpdatedAt() {
        return getTimeStamp("updatedAt", "");
    }
}
