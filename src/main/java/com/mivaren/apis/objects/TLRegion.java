package com.mivaren.apis.objects;

import com.mivaren.apis.util.TLDiag;

import org.json.JSONException;

/**
 * An object that represents a region of interest.
 */
public class TLRegion extends TLBase
{
    private static final String TAG = "TLRegion";

    /**
     * Constructs a region of interest.
     * @param label A user assigned label for this region.
     * @param id An identifier for this region.
     */
    public TLRegion(
            String label,
            String id)
    {
        // A JSONException is only logged; the constructor never throws, and id may be left unset.
        try
        {
            jsonObj.put("label", label);
            jsonObj.put("id", id);
        }
        catch (JSONException e)
        {
            TLDiag.d(TAG, "Exception in ctor", e);
        }
    }

    /**
     * Constructor with a JSON string.
     * @param jsonStr A string with JSON.
     */
    public TLRegion(String jsonStr)
    {
        super(jsonStr);
    }

    /**
     * Gets the identifier of the region.
     * @return An identifier as a string.
     */
    public String Id()
    {
        // The id is stored as a string; an empty string is returned when it is absent.
        return jsonObj.optString("id");
    }

    /**
     * Gets the user-defined label.
     * @return A user assigned label for this region as a string.
     */
    public String Label()
    {
        // An empty string is returned when label is absent.
        return jsonObj.optString("label");
    }
}
