package com.mivaren.apis.objects;

import com.mivaren.apis.util.TLDiag;

import org.json.JSONException;

/**
 * An object that represents an organization.
 */
public class TLOrganization extends TLBase
{
    private static final String TAG = "TLOrganization";

    /**
     * Constructor with a JSON string.
     * @param jsonStr A string with organization JSON.
     */
    public TLOrganization(String jsonStr)
    {
        super(jsonStr);
    }

    /**
     * Constructor with values needed to create a new organization.
     * @param id The identifier that is associated with the organization.
     * @param name The display name that is assigned to the organization.
     * @param contactName The default contact for the organization.
     * @param contactPhone The phone number of the contact for the organization.
     * @param contactEmail The email address of the contact for the organization.
     */
    public TLOrganization(
            int id,
            String name,
            String contactName,
            String contactPhone,
            String contactEmail)
    {
        // Keys are written in this order. A JSONException is only logged, so keys put before the
        // failing one remain and later ones are absent; the constructor itself never throws.
        try
        {
            jsonObj.put("id", id);
            jsonObj.put("name", name);
            jsonObj.put("contactName", contactName);
            jsonObj.put("contactPhone", contactPhone);
            jsonObj.put("contactEmail", contactEmail);
        }
        catch (JSONException e)
        {
            TLDiag.d(TAG, "Exception in ctor", e);
        }
    }

    /**
     * Retrieves the email address of the default contact for the organization.
     * @return The organization contact email as a string.
     */
    public String ContactEmail()
    {
        // optString without a fallback returns an empty string for a missing key in org.json.
        return jsonObj.optString("contactEmail");
    }

    /**
     * Retrieves the name of the default contact for the organization.
     * @return The organization contact name as a string.
     */
    public String ContactName()
    {
        return jsonObj.optString("contactName");
    }

    /**
     * Retrieves the phone number of the default contact for the organization.
     * @return The organization contact phone as a string.
     */
    public String ContactPhone()
    {
        return jsonObj.optString("contactPhone");
    }

    /**
     * Retrieves an organization identifier.
     * @return The organization identifier.
     */
    public int Id()
    {
        // optInt without a fallback returns 0 for a missing or non-numeric id.
        return jsonObj.optInt("id");
    }

    /**
     * Retrieves the public display name for an organization.
     * @return The organization name.
     */
    public String Name()
    {
        // An empty string is returned when name is absent.
        return jsonObj.optString("name");
    }
}
