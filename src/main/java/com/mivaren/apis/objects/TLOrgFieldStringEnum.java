package com.mivaren.apis.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An object that represents a custom field that stores one of a list of string values.
 */
public class TLOrgFieldStringEnum extends TLOrgField
{
    /**
     * Constructor with a JSON string.
     * @param identityCustomFieldJSON A string with identity JSON.
     */
    public TLOrgFieldStringEnum(String identityCustomFieldJSON)
    {
        super(identityCustomFieldJSON);
    }

    /**
     * Constructor with a JSON object.
     * @param identityCustomFieldJSON An object with identity JSON or for test
     *                                purposes, a minimal JSON object will be made.
     */
    public TLOrgFieldStringEnum(JSONObject identityCustomFieldJSON)
    {
        super(identityCustomFieldJSON);
    }

    /**
     * Retrieves a user-defined enumeration value for the custom field.
     * @return A string value on success; otherwise, null.
     */
    public String CurrentValue()
    {
        try
        {
            TLOrgField.Value value = Value();
            // A missing data key throws, and the catch turns it into null.
            return value.jsonObj.getString("data");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Gets the enumeration value that is used by default.
     * @return The default enum value.
     */
    public String DefaultValue()
    {
        Configuration config = Configuration();
        // An absent default yields an empty string, never null.
        return TLBase.optString(config.jsonObj, "defaultValue", "");
    }

    /**
     * Retrieves a collection of allowable enumeration values.
     * @return String values from a JSONArray parsed into a java list.
     */
    public List<String> Values()
    {
        List<String> allowableValues = new ArrayList<>();

        try
        {
            Configuration config = Configuration();
            JSONArray values;
            // getJSONArray throws when values is missing or not an array. The catch then returns
            // the empty list.
            values = config.jsonObj.getJSONArray("values");

            int len = values.length();
            for (int i = 0; i < len; ++i)
            {
                // A null or missing slot becomes an empty string, so the list keeps the JSON
                // array's length and index order.
                String value = values.optString(i, "");
                allowableValues.add(value);
            }
        }
        catch (Exception e)
        {
            // A missing or malformed list yields an empty result
        }

        return allowableValues;
    }
}
