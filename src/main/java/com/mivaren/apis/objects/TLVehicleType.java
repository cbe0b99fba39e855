/*
 * Holds a vehicle's make, model, year and language in the JSON object inherited from TLBase. It is
 * built either from the four values or from a JSON string, and each getter reads one key back.
 */
package com.mivaren.apis.objects;

import com.mivaren.apis.util.TLDiag;

import org.json.JSONException;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TLVehicleType extends TLBase
{
    private static final String TAG = "TLVehicleType";

    public TLVehicleType(String make, String model, int year, String language)
    {
        super();
        try
        {
            jsonObj.put("make", make);
            jsonObj.put("model", model);
            // The year is stored as a JSON number, and Year() reads it back with optInt.
            jsonObj.put("year", year);
            jsonObj.put("language", language);
        }
        catch (JSONException e)
        {
            // Logged at debug level only; the object keeps whichever keys were written before the
            // failure.
            TLDiag.d(TAG, "Exception in ctor", e);
        }
    }

    public String Language()
    {
        return jsonObj.optString("language");
    }

    public String Make()
    {
        return jsonObj.optString("make");
    }

    public String Model()
    {
        return jsonObj.optString("model");
    }

    public int Year()
    {
        // Returns 0 when "year" is absent or cannot be read as a number.
        return jsonObj.optInt("year");
    }

    public TLVehicleType(String jsonStr)
    {
        super(jsonStr);
    }
}
