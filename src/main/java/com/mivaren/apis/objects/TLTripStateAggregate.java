/*
 * Stores a region id, display name and distance in meters under fixed keys of the JSON object
 * inherited from TLBase, and reads them back through accessors.
 */
package com.mivaren.apis.objects;

import com.mivaren.apis.util.TLDiag;

import org.json.JSONException;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TLTripStateAggregate extends TLBase
{
    private static final String TAG = "TLTripStateAggregate";

    public TLTripStateAggregate(String regionId, String displayName, double distanceMeters)
    {
        super();
        try
        {
            // org.json rejects a NaN or infinite distance with a JSONException. That is logged at
            // debug level and leaves the distance key unset.
            jsonObj.put("regionId", regionId);
            jsonObj.put("displayName", displayName);
            jsonObj.put("distanceMeters", distanceMeters);
        }
        catch (JSONException e)
        {
            TLDiag.d(TAG, "Exception in ctor", e);
        }
    }

    public String DisplayName()
    {
        return jsonObj.optString("displayName");
    }

    public Double DistanceMeters()
    {
        // Yields NaN when "distanceMeters" is missing or not numeric.
        return jsonObj.optDouble("distanceMeters");
    }

    public String RegionId()
    {
        return jsonObj.optString("regionId");
    }

    // Private, so it can only be called from inside this class.
    private TLTripStateAggregate (String jsonStr)
    {
        super(jsonStr);
    }
}
