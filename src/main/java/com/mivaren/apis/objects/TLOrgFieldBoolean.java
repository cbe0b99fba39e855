package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * An object that represents a custom field that stores a Boolean value.
 */
public class TLOrgFieldBoolean extends TLOrgField
{
    /**
     * Constructor with a JSON string.
     * @param identityCustomFieldJSON A string with identity JSON.
     */
    public TLOrgFieldBoolean(String identityCustomFieldJSON)
    {
        super(identityCustomFieldJSON);
    }

    /**
     * Constructor with a JSON object.
     * @param identityCustomFieldJSON An object with identity JSON or for test
     *                                purposes, a minimal JSON object will be made.
     */
    public TLOrgFieldBoolean(JSONObject identityCustomFieldJSON)
    {
        super(identityCustomFieldJSON);
    }

    /**
     * Retrieves a user-defined Boolean value.
     * @return The Boolean value on success; otherwise, null.
     */
    public Boolean CurrentValue()
    {
        try
        {
            TLOrgField.Value value = Value();
            // getBoolean throws when data is missing or not a boolean (org.json also accepts the
            // strings "true" and "false"). The catch turns that into null, so callers must tell
            // null apart from false.
            return value.jsonObj.getBoolean("data");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Retrieves the Boolean value that is used by default.
     * @return True if the default value is true; otherwise, it is false.
     */
    public Boolean DefaultValue()
    {
        Configuration config = Configuration();
        // An absent default yields false, so this boxed result is never null.
        return config.jsonObj.optBoolean("defaultValue", false);
    }
}
