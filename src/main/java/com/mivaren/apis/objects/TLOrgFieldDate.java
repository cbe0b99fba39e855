package com.mivaren.apis.objects;

import java.util.TimeZone;

import org.json.JSONObject;

/**
 * An object that represents a custom field that stores a date value.
 * The user-defined value can include an associated time zone.
 */
public class TLOrgFieldDate extends TLOrgField
{
    /**
     * Constructor with a JSON string.
     * @param identityCustomFieldJSON A string with identity JSON.
     */
    public TLOrgFieldDate(String identityCustomFieldJSON)
    {
        super(identityCustomFieldJSON);
    }

    /**
     * Constructor with a JSON object.
     * @param identityCustomFieldJSON An object with identity JSON or for test
     *                                purposes, a minimal JSON object will be made.
     */
    public TLOrgFieldDate(JSONObject identityCustomFieldJSON)
    {
        super(identityCustomFieldJSON);
    }

    /**
     * Retrieves the Unix time, expressed in milliseconds, for a user-defined value.
     * @return The current date value in milliseconds if successful;
     * otherwise, null.
     */
    public Long CurrentValue()
    {
        Value value = Value();
        Long currentValue = null;

        if (value != null)
        {
            // A zero result is reported as null, so a stored timestamp of 0 cannot be told apart
            // from no value.
            currentValue = value.getTimeStamp("data", "");
            if (currentValue == 0)
            {
                currentValue = null;
            }
        }

        return currentValue;
    }

    /**
     * Retrieves the default Unix date and time.
     * This property returns 0 (zero) if there is no default date-time.
     * @return Returns the Unix time, expressed in milliseconds, as a long value.
     */
    public long DefaultValue()
    {
        long defaultDateValue = 0;
        Configuration config = Configuration();

        if (config != null)
        {
            // Stays 0 when the configuration has no usable defaultValue.
            defaultDateValue = config.getTimeStamp("defaultValue", "");
        }

        return defaultDateValue;
    }

    /**
     * Retrieves whether the date value includes a time of day.
     * @return True if the time is included; true by default.
     */
    public boolean IsTimeIncluded ()
    {
        Configuration config = Configuration();
        // Defaults to true when the flag is absent, unlike IsRequired, which defaults to false.
        return config.jsonObj.optBoolean("isTimeIncluded", true);
    }

    /**
     * Retrieves the time zone, if any, associated with a user-defined value.
     * @return A time zone object on success; otherwise, null.
     */
    public TimeZone TimeZone()
    {
        Value value = Value();
        // The time zone is read from the user value object, not from the configuration.
        return value.GetTimeZoneIfExist("timeZone");
    }
}
