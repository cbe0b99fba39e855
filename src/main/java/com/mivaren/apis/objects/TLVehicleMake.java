/*
 * Holds a vehicle make name and its language in the JSON object inherited from TLBase, filled
 * either from the two values or from a JSON string.
 */
package com.mivaren.apis.objects;

import com.mivaren.apis.util.TLDiag;

import org.json.JSONException;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TLVehicleMake extends TLBase
{
    private static final String TAG = "VehicleType";

    public TLVehicleMake(String make, String language)
    {
        super();
        try
        {
            // A JSONException is logged at debug level and leaves later keys unset.
            jsonObj.put("make", make);
            jsonObj.put("language", language);
        }
        catch (JSONException e)
        {
            TLDiag.d(TAG, "Exception in ctor", e);
        }
    }

    public String Language()
    {
        // Returns an empty string when the key is absent.
        return jsonObj.optString("language");
    }

    public String Make()
    {
        return jsonObj.optString("make");
    }

    public TLVehicleMake(String jsonStr)
    {
        super(jsonStr);
    }
}
