package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * An object that represents a phone number in an account.
 */
public class TLPhone extends TLBase
{
    private static final String TAG = "TLPhone";

    /**
     * Constructor with a JSON string.
     * @param json A string with phone number JSON.
     */
    public TLPhone(String json)
    {
        super(json);
    }

    /**
     * Constructor with a JSON object.
     * @param json An object with phone number JSON or for test
     *             purposes, a minimal JSON object will be made.
     */
    public TLPhone(JSONObject json)
    {
        super(json);
    }

    /**
     * An enumeration of the values that are possible for the phone type. The following values
     * types are possible:
     * <tt>mobile, main, homeFax, workFax, pager, other, home, and work</tt>.
     */
    public enum PhoneType
    {
        /** This value represents the value of home. */
        home,
        /** This value represents the value of work. */
        work,
        /** This value represents the value of mobile. */
        mobile,
        /** This value represents the value of main. */
        main,
        /** This value represents the value of homeFax. */
        homeFax,
        /** This value represents the value of workFax. */
        workFax,
        /** This value represents the value of pager. */
        pager,
        /** This value represents the value of other. */
        other,

    }

    /**
     * Reads the raw server string; it is an empty string when identityPhoneType is absent.
     */
    private String PhoneTypeId()
    {
        return TLBase.optString(jsonObj, "identityPhoneType", "");
    }

    /**
     * A boolean property that if true, indicates this phone object
     * represents the primary phone for the user;
     * otherwise, false.
     * @return The value true or false.
     */
    public boolean IsPrimary()
    {
        // Defaults to false when isPrimary is absent.
        return jsonObj.optBoolean("isPrimary", false);
    }

    /**
     * Gets the user-defined label, if any, for the phone number.
     * @return The phone number label.
     */
    public String Label()
    {
        return TLBase.optString(jsonObj, "label", "");
    }

    /**
     * Retrieves a phone number for the associated user.
     * @return The phone number.
     */
    public String Phone()
    {
        return TLBase.optString(jsonObj, "phone", "");
    }

    /**
     * Gets the type of phone number; see the PhoneType enumeration.
     * The following values are possible:
     * <tt>mobile, main, homeFax, workFax, pager, other, home, and work</tt>.
     * @return A phone number type.
     */
    public PhoneType PhoneType()
    {
        // Matching is exact and case-sensitive. Any unrecognized or missing value, including the
        // empty string, falls through to main, so a real "Main" cannot be told apart from an
        // unknown type.
        String phoneType = PhoneTypeId();

        switch (phoneType)
        {
        case "Home":
            return PhoneType.home;
        case "Work":
            return PhoneType.work;
        case "Mobile":
            return PhoneType.mobile;
        case "HomeFax":
            return PhoneType.homeFax;
        case "WorkFax":
            return PhoneType.workFax;
        case "Pager":
            return PhoneType.pager;
        case "Other":
            return PhoneType.other;
        case "Main":
        default:
            return PhoneType.main;
        }
    }

    /**
     * Inverse of PhoneType(): each enum value maps to the string that PhoneType() reads back to
     * the same value, so a round trip loses nothing. phoneType must not be null, because a switch
     * on a null enum throws NullPointerException.
     */
    public static String PhoneTypeId(PhoneType phoneType)
    {
        switch (phoneType)
        {
        case home:
            return "Home";
        case work:
            return "Work";
        case mobile:
            return "Mobile";
        case homeFax:
            return "HomeFax";
        case workFax:
            return "WorkFax";
        case pager:
            return "Pager";
        case other:
            return "Other";
        case main:
        default:
            return "Main";
        }
    }
}
