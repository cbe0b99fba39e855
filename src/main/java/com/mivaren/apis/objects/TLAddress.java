package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * Read-only view over an address JSON object. Each getter reads jsonObj on every call and returns
 * its default when the key is missing or JSON null.
 */
public class TLAddress extends TLBase {
    private static final String TAG = "TLAddress";

    public TLAddress(String jsonStr) {
       super(jsonStr);
    }

    public enum AddressType { _home_, _work_, _delivery_, _pickup_, _other_ }
    /**
     * Returns the AddressType for this TLAddress. One of AddressType::home, work, pickup, delivery, or other.
     */
    public AddressType AddressType() {
        // Exact, case-sensitive match against the stored strings, so "home" or a missing type both
        // give _other_.
        String addrType = AddressTypeId();
        switch(addrType) {
            case ADDRTYPE_HOME: return AddressType._home_;
            case ADDRTYPE_WORK: return AddressType._work_;
            case ADDRTYPE_PICKUP: return AddressType._pickup_;
            case ADDRTYPE_DELIVERY: return AddressType._delivery_;
            case ADDRTYPE_OTHER:
            default: return AddressType._other_;
        }
    }

    /**
     * Returns the city for this TLAddress.
     */
    public String City() { return optString(jsonObj, "city", ""); }
    /**
     * Returns the country id for this TLAddress.
     */
    public String CountryId() { return optString(jsonObj, "countryId", ""); }

    /**
     * Returns the id for this TLAddress.
     */
    public int Id() { return jsonObj.optInt("id", 0); }

    /**
     * Returns the label for this TLAddress.
     */
    public String Label() { return optString(jsonObj, "label", ""); }

    /**
     * Returns the latitude for this TLAddress.
     */
    public double Lat() { return jsonObj.optDouble("lat", 0); }

    /**
     * Returns Address Line 1 for this TLAddress.
     */
    public String Line1() { return optString(jsonObj, "line1", ""); }
    /**
     * Returns Address Line 2 for this TLAddress.
     */
    public String Line2() { return optString(jsonObj, "line2", ""); }

    /**
     * Returns the longitude for this TLAddress.
     */
    public double Lng() { return jsonObj.optDouble("lng", 0); }

    /**
     * Returns the id of the organization to which this TLAddress belongs.
     */
    public int OrgId() {
        // A missing or non-object "org" yields 0 rather than throwing.
        JSONObject org = jsonObj.optJSONObject("org");
        return org != null ? org.optInt("id", 0) : 0;
    }
    /**
     * Returns name of the organization to which this TLAddress belongs.
     */
    public String OrgName() {
        // A missing org or name yields an empty string.
        JSONObject org = jsonObj.optJSONObject("org");
        return org != null ? optString(org, "name", "") : "";
    }

    /**
     * Returns the postal code for this TLAddress.
     */
    public String PostalCode() { return optString(jsonObj, "postalCode", ""); }
    /**
     * Returns the state for this TLAddress.
     */
    public String State() { return optString(jsonObj, "state", ""); }



    //region private
    private final static String ADDRTYPE_HOME = "Home";
    /**
     * These strings are the stored addressType values. Both AddressType() and
     * AddressTypeId(AddressType) depend on them matching exactly.
     */
    private final static String ADDRTYPE_WORK = "Work";
    private final static String ADDRTYPE_DELIVERY = "Delivery";
    private final static String ADDRTYPE_PICKUP = "Pickup";
    private final static String ADDRTYPE_OTHER = "Other";

    private String AddressTypeId() {
        return optString(jsonObj, "addressType", "");
    }

    //endregion

    public static String AddressTypeId(final AddressType addressType) {
        // Inverse of AddressType(), e.g. _pickup_ gives "Pickup". A null argument throws
        // NullPointerException at the switch.
        switch (addressType) {
            case _home_:
                return ADDRTYPE_HOME;
            case _pickup_:
                return ADDRTYPE_PICKUP;
            case _delivery_:
                return ADDRTYPE_DELIVERY;
            case _work_:
                return ADDRTYPE_WORK;
            default:
                return ADDRTYPE_OTHER;
        }
    }

    public TLAddress(JSONObject jsonObj) {
        super(jsonObj);
    }


}
