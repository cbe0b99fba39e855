package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * An object that represents a custom field that stores text.
 */
public class TLOrgFieldText extends TLOrgField
{
    /**
     * Constructor with a JSON string.
     * @param identityCustomFieldJSON A string with identity JSON.
     */
    public TLOrgFieldText(String identityCustomFieldJSON)
    {
        super(identityCustomFieldJSON);
    }

    /**
     * Constructor with a JSON object.
     * @param identityCustomFieldJSON An object with identity JSON or for test
     *                                purposes, a minimal JSON object will be made.
     */
    public TLOrgFieldText(JSONObject identityCustomFieldJSON)
    {
        super(identityCustomFieldJSON);
    }

    /**
     * Retrieves a user-defined text value for the custom field.
     * @return A text value string on success; otherwise, null.
     */
    public String CurrentValue()
    {
        try
        {
            TLOrgField.Value value = Value();
            // isNull is true both for a missing key and for JSON null. Both cases go to the catch
            // and return null instead of reaching getString.
            if (value.jsonObj.isNull("data"))
            {
                throw new Exception();
            }

            return value.jsonObj.getString("data");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Retrieves the text value that is used by default.
     * @return The default text value.
     */
    public String DefaultValue()
    {
        Configuration config = Configuration();
        // An absent default yields an empty string, never null.
        return TLBase.optString(config.jsonObj, "defaultValue", "");
    }
}
