package com.mivaren.apis.objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base class that represents organization-wide custom fields for a user account.
 */
public class TLOrgField extends TLBase
{
    private static final String TAG = "TLOrgField";

    /**
     * An enumeration of the FieldType field on a custom field. The following values are possible:
     * _boolean_, _date_, _text_enum_, _number_, _text_, and _unknown_.
     */
    public enum FieldType
    {
        /** This value represents a custom field-type of boolean. */
        _boolean_,
        /** This value represents a custom field-type of date. */
        _date_,
        /** This value represents a custom field-type of text_enum. */
        _text_enum_,
        /** This value represents a custom field-type of number. */
        _number_,
        /** This value represents a custom field-type of text. */
        _text_,
        /** This value represents a custom field-type of unknown. */
        _unknown_,
    }

    /**
     * An object that represents a map of configuration settings for a custom field.
     */
    public static class Configuration extends TLBase
    {
        public Configuration()
        {
            super();
        }

        /**
         * A boolean property that is true if the field is marked as a required field;
         * otherwise, it is false.
         */
        public boolean IsRequired()
        {
            return jsonObj.optBoolean("isRequired", false);
        }

        /**
         * Constructor with a JSON string.
         * @param json A string with custom field configuration JSON.
         */
        public Configuration(String json)
        {
            super(json);
        }

        /**
         * Constructor with a JSON object.
         * @param json An object with custom field configuration JSON or for test
         *             purposes, a minimal JSON object will be made.
         */
        public Configuration(JSONObject json)
        {
            super(json);
        }
    }

    /**
     * An object that represents user-assigned field content for a custom field.
     */
    public static class Value extends TLBase
    {
        public Value()
        {
            super();
        }

        /**
         * Constructor with a JSON string.
         * @param json A string with custom field value JSON.
         */
        public Value(String json)
        {
            super(json);
        }

        /**
         * Constructor with a JSON object.
         * @param json An object with custom field value JSON or for test
         *             purposes, a minimal JSON object will be made.
         */
        public Value(JSONObject json)
        {
            super(json);
        }
    }

    /**
     * Reads identityOrgFieldConfig.customFieldTypeId. It returns an empty string when either level
     * is missing, and FieldType() maps that to _unknown_.
     */
    private String FieldTypeId()
    {
        JSONObject identityOrgFieldConfig;
        String fieldType = "";

        try
        {
            // getJSONObject throws when the config is absent or not an object. The catch then
            // leaves fieldType as the empty string.
            identityOrgFieldConfig = jsonObj.getJSONObject("identityOrgFieldConfig");
            fieldType = TLBase.optString(identityOrgFieldConfig, "customFieldTypeId", "");
        }
        catch (JSONException ignore)
        {
        }

        return fieldType;
    }

    /**
     * Factory method to build the appropriate custom field object type from JSON.
     * @param identityCustomFieldJSON A string with identity JSON.
     * @return A fully constructed object of type TLOrgField with the given JSON.
     */
    public static TLOrgField newInstance(String identityCustomFieldJSON)
    {
        // This instance is built only to read the type. Each typed subclass below parses the same
        // input again, and a missing or unrecognized type returns this base instance itself.
        TLOrgField field = new TLOrgField(identityCustomFieldJSON);
        switch (field.FieldType())
        {
        case _text_:
            return new TLOrgFieldText(identityCustomFieldJSON);
        case _text_enum_:
            return new TLOrgFieldStringEnum(identityCustomFieldJSON);
        case _boolean_:
            return new TLOrgFieldBoolean(identityCustomFieldJSON);
        case _date_:
            return new TLOrgFieldDate(identityCustomFieldJSON);
        case _number_:
            return new TLOrgFieldNumber(identityCustomFieldJSON);
        default:
            return field;
        }
    }

    /**
     * Builds a base field with no type dispatch; use newInstance to get the typed subclass.
     */
    public TLOrgField(String identityCustomFieldJSON)
    {
        super(identityCustomFieldJSON);
    }

    public TLOrgField(JSONObject json)
    {
        super(json);
    }

    /**
     * Same dispatch as the String overload, so a new field type must be added to both switches.
     * Every subclass is built from the same JSONObject argument.
     */
    public static TLOrgField newInstance(JSONObject identityCustomFieldJSON)
    {
        TLOrgField field = new TLOrgField(identityCustomFieldJSON);
        switch (field.FieldType())
        {
        case _text_:
            return new TLOrgFieldText(identityCustomFieldJSON);
        case _text_enum_:
            return new TLOrgFieldStringEnum(identityCustomFieldJSON);
        case _boolean_:
            return new TLOrgFieldBoolean(identityCustomFieldJSON);
        case _date_:
            return new TLOrgFieldDate(identityCustomFieldJSON);
        case _number_:
            return new TLOrgFieldNumber(identityCustomFieldJSON);
        default:
            return field;
        }
    }

    /**
     * Retrieves an object that defines metadata for the custom field.
     * @return A configuration object on success; otherwise, an empty configuration object.
     */
    public Configuration Configuration()
    {
        JSONObject identityOrgFieldConfig;

        try
        {
            identityOrgFieldConfig = jsonObj.getJSONObject("identityOrgFieldConfig");
            // Any failure, such as a missing config or a missing or non-object configuration,
            // falls back to an empty Configuration, so callers never receive null.
            return new Configuration(identityOrgFieldConfig.getJSONObject("configuration"));
        }
        catch (Exception e)
        {
            return new Configuration();
        }
    }

    /**
     * Retrieves the type of custom field: boolean, date, enumeration, number, or text.
     * @return A FieldType value on success; a FieldType of _unknown_ if the fieldType cannot be determined.
     */
    public FieldType FieldType()
    {
        // Matching is exact and case-sensitive, so "boolean" or "TEXT" yields _unknown_. The
        // server name "Enum" maps to _text_enum_.
        switch (FieldTypeId())
        {
            case "Boolean":
                return FieldType._boolean_;
            case "Number":
                return FieldType._number_;
            case "Date":
                return FieldType._date_;
            case "Enum":
                return FieldType._text_enum_;
            case "Text":
                return FieldType._text_;
            default:
                return FieldType._unknown_;
        }
    }

    /**
     * Retrieves the identifier that is associated with the custom field.
     * @return The org field identifier.
     */
    public int Id()
    {
        JSONObject identityOrgFieldConfig;
        int id = 0;

        try
        {
            identityOrgFieldConfig = jsonObj.getJSONObject("identityOrgFieldConfig");
            // 0 stands for both a missing config and a missing or non-numeric id.
            id = identityOrgFieldConfig.optInt("id", 0);
        }
        catch (JSONException ignore)
        {
        }

        return id;
    }

    /**
     * Retrieves the organization identifier that owns the custom field.
     * @return An organization identifier.
     */
    public int OrgId()
    {
        JSONObject identityOrgFieldConfig;
        JSONObject org;
        int id = 0;

        try
        {
            identityOrgFieldConfig = jsonObj.getJSONObject("identityOrgFieldConfig");
            // Needs both identityOrgFieldConfig and its nested org object; if either is absent,
            // OrgId returns 0.
            org = identityOrgFieldConfig.getJSONObject("org");
            id = org.optInt("id", 0);
        }
        catch (JSONException ignore)
        {
        }

        return id;
    }

    /**
     * Retrieves the organization name that owns the custom field.
     * @return An organization name.
     */
    public String OrgName()
    {
        JSONObject identityOrgFieldConfig;
        JSONObject org;
        String name = "";

        try
        {
            identityOrgFieldConfig = jsonObj.getJSONObject("identityOrgFieldConfig");
            org = identityOrgFieldConfig.getJSONObject("org");
            // An empty string is returned when the config, the org object or the name is missing.
            name = TLBase.optString(org, "name", "");
        }
        catch (JSONException ignore)
        {
        }

        return name;
    }

    /**
     * Retrieves the title of the custom field.
     * @return A custom field title.
     */
    public String Title()
    {
        JSONObject identityOrgFieldConfig;
        String title = "";

        try
        {
            identityOrgFieldConfig = jsonObj.getJSONObject("identityOrgFieldConfig");
            // An empty string is returned when the config or the title is missing.
            title = TLBase.optString(identityOrgFieldConfig, "title", "");
        }
        catch (JSONException ignore)
        {
        }

        return title;
    }

    /**
     * Retrieves a user-defined value for the custom field.
     * @return A value object on success; otherwise, an empty value object.
     */
    public Value Value()
    {
        try
        {
            // value sits at the top level, beside identityOrgFieldConfig rather than inside it. A
            // missing or non-object value yields an empty Value, never null.
            return new Value(jsonObj.getJSONObject("value"));
        }
        catch (Exception e)
        {
            return new Value();
        }
    }
}
