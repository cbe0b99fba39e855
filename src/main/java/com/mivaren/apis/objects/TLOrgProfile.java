package com.mivaren.apis.objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that represents the organization-specific profile for an account.
 */
public class TLOrgProfile extends TLBase
{
    private static final String TAG = "TLOrgProfile";

    /**
     * Constructor with a JSON string.
     * @param json A string of organization profile info JSON.
     */
    public TLOrgProfile(String json)
    {
        super(json);
    }

    /**
     * Constructor with a JSON object.
     * @param json An object with organization profile info or for test
     *             purposes, a minimal JSON object will be made.
     */
    public TLOrgProfile(JSONObject json)
    {
        super(json);
    }

    /**
     * Retrieves an external identifier for the associated user.
     * @return An external identifier on success.
     */
    public String ExternalId()
    {
        // An empty string is returned when externalId is absent.
        return TLBase.optString(jsonObj, "externalId", "");
    }

    /**
     * Retrieves the job title of the associated user in the organization.
     * @return A job title string on success.
     */
    public String JobTitle()
    {
        // An empty string is returned when jobTitle is absent.
        return TLBase.optString(jsonObj, "jobTitle", "");
    }

    /**
     * Retrieves the organization identifier associated with the profile.
     * @return The identifier for an organization.
     */
    public int OrgId()
    {
        int id = 0;

        try
        {
            // org is a nested object. If it is missing or not an object, the catch keeps the id at
            // 0.
            JSONObject org = jsonObj.getJSONObject("org");
            id = org.optInt("id", 0);
        }
        catch (JSONException ignore)
        {
        }

        return id;
    }

    /**
     * Retrieves the organization name associated with profile.
     * @return The name of an organization.
     */
    public String OrgName()
    {
        String name = "";

        try
        {
            JSONObject org = jsonObj.getJSONObject("org");
            // An empty string is returned when org or its name is missing.
            name = TLBase.optString(org, "name", "");
        }
        catch (JSONException ignore)
        {
        }

        return name;
    }
}
