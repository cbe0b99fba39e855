package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * An object that represents a custom field that stores a number.
 */
public class TLOrgFieldNumber extends TLOrgField
{
    /**
     * Constructor with a JSON string.
     * @param identityCustomFieldJSON A string with identity JSON.
     */
    public TLOrgFieldNumber(String identityCustomFieldJSON)
    {
        super(identityCustomFieldJSON);
    }

    /**
     * Constructor with a JSON object.
     * @param identityCustomFieldJSON An object with identity JSON or for test
     *                                purposes, a minimal JSON object will be made.
     */
    public TLOrgFieldNumber(JSONObject identityCustomFieldJSON)
    {
        super(identityCustomFieldJSON);
    }

    /**
     * Retrieves a user-defined numeric value.
     * @return The numeric value on success; otherwise, null.
     */
    public Double CurrentValue()
    {
        try
        {
            TLOrgField.Value value = Value();
            // getDouble throws when data is missing or not numeric (org.json also parses numeric
            // strings). The catch turns that into null.
            return value.jsonObj.getDouble("data");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Retrieves the numeric value that is used by default.
     * @return The default numeric value.
     */
    public Double DefaultValue()
    {
        Configuration config = Configuration();
        // An absent default yields 0.0, so this boxed result is never null.
        return config.jsonObj.optDouble("defaultValue", 0.0);
    }
}
