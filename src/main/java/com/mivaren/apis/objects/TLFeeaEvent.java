package com.mivaren.apis.objects;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fleet event, with its locations, identities, vendor data and video links.
 */
public class TLFeeaEvent extends TLBase {
    private final static String TAG = "TLFeeaEvent";

    public TLFeeaEvent(String feeaEventJson) {
        super(feeaEventJson);
    }

    public TLFeeaEvent(JSONObject feeaEventJson) {
        super(feeaEventJson);
    }

    /**
     * Event category
     *
     * @return event category
     */
    public String Category() {
        // Text getters in this class default to null rather than "".
        return optString(jsonObj, "category", null);
    }

    /**
     * Duration of the event
     *
     * @return duration of the event
     */
    public long Duration() {
        // Returns 0 when absent.
        return jsonObj.optLong("dur");
    }

    /**
     * Event metadata
     *
     * @return the string Event metadata
     */
    public String EventData() {
        return optString(jsonObj, "eventData", null);
    }

    /**
     * External Id of the event.
     *
     * @return External Id of the event or null if not attached
     */
    public String ExternalId() {
        return optString(jsonObj, "externalId", null);
    }

    /**
     * Event ID
     *
     * @return the Event ID or 0 if not set
     */
    public long Id() {
        // Returns 0 when absent.
        return jsonObj.optLong("id");
    }

    /**
     * The TLIdentityHuman associated with the event.
     *
     * @return the TLIdentityHuman associated with the event or null if not set
     */
    public TLIdentityHuman IdentityHuman() {
        try {
            // Returns null when "identityHuman" is missing or not an object. The JSONException
            // from getJSONObject is the only signal.
            return new TLIdentityHuman(jsonObj.getJSONObject("identityHuman"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The TLIdentityVehicle associated with the event.
     *
     * @return the TLIdentityVehicle associated with the event or null if not set
     */
    public TLIdentityVehicle IdentityVehicle() {
        try {
            // Same null fallback as IdentityHuman.
            return new TLIdentityVehicle(jsonObj.getJSONObject("identityVehicle"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Event label
     *
     * @return event label
     */
    public String Label() {
        return optString(jsonObj, "label", null);
    }

    /**
     * Level associated with the event.
     *
     * @return level associated with the event or null if not set.
     */
    public String Level() {
        return optString(jsonObj, "level", null);
    }

    /**
     * @return new ArrayList<TLFEEAEventLocation>
     */
    public ArrayList<TLFEEAEventLocation> Locations() {
        // A new list is built on each call. It is empty when "locations" is absent or not an
        // array. Non-object entries are skipped, so indexes need not match the source array.
        ArrayList<TLFEEAEventLocation> locations = new ArrayList<TLFEEAEventLocation>();
        JSONArray locationArr = jsonObj.optJSONArray("locations");
        if (locationArr != null) {
            for (int i = 0; i < locationArr.length(); ++i) {
                JSONObject location = locationArr.optJSONObject(i);
                if (location != null) {
                    locations.add(new TLFEEAEventLocation(location));
                }
            }
        }
        return locations;
    }

    /**
     * External severity of event
     *
     * @return external severity of event
     */
    public String SeverityExternal() {
        return optString(jsonObj, "severityExternal", null);
    }

    /**
     * Severity number of event
     *
     * @return severity number of event
     */
    public long SeverityNum() {
        // Returns 0 when absent, which cannot be told apart from a real severity of 0.
        return jsonObj.optLong("severityNum");
    }

    /**
     * Severity text of event
     *
     * @return severity text of event
     */
    public String SeverityTxt() {
        return optString(jsonObj, "severityTxt", null);
    }

    /**
     * Speed of event
     *
     * @return speed of event
     */
    public double Speed() {
        // NaN when absent, not 0.
        return jsonObj.optDouble("spd");
    }

    /**
     * Speed limit of event
     *
     * @return speed limit of event
     */
    public double SpeedLimit() {
        // NaN when absent. Check both values before comparing with Speed.
        return jsonObj.optDouble("spdLimit");
    }

    /**
     * Event SubType
     *
     * @return the Event SubType or null if not set
     */
    public String SubType() {
        return optString(jsonObj, "subType", null);
    }

    /**
     * Time of the event.
     *
     * @return time of the event as time
     */
    public long Time() {
        // Uses "timeZone" for the zone, the same key TimeZone() reads.
        return getTimeStamp("time","timeZone");
    }

    /**
     * Time zone of the event.
     *
     * @return TimeZone of the event.
     */
    public TimeZone TimeZone() {
        return GetTimeZoneIfExist("timeZone");
    }

    /**
     * Return the TLFeeaEvent related trip id.
     *
     * @return related trip id
     */
    public String TripId() {
        return optString(jsonObj, "tripId", null);
    }

    /**
     * Event type
     *
     * @return the Event Type or null if not set
     */
    public String Type() {
        return optString(jsonObj, "type", null);
    }

    /**
     * VendorData metadata
     *
     * @return the TLVendorData metadata or null if not set
     */
    public TLVendorData VendorData() {
        try {
            // Returns null when "vendorData" is missing or not an object.
            return new TLVendorData(jsonObj.getJSONObject("vendorData"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Parameter VendorId
     *
     * @return the VendorId string as null if not set
     */
    public String VendorId() {
        // Returns null whenever VendorData() is null. The vendor data is parsed again on every
        // call.
        TLVendorData vd = VendorData();
        return vd == null ? null : vd.VendorId();
    }

    /**
     * @return new ArrayList<TLFEEAEventVideoLink>
     */
    public ArrayList<TLFEEAEventVideoLink> VideoLinks() {
        ArrayList<TLFEEAEventVideoLink> videoLinks = new ArrayList<TLFEEAEventVideoLink>();
        // Same rules as Locations: empty when absent, and non-object entries are dropped.
        JSONArray videoLinkArr = jsonObj.optJSONArray("videoLinks");
        if (videoLinkArr != null) {
            for (int i = 0; i < videoLinkArr.length(); ++i) {
                JSONObject videoLink = videoLinkArr.optJSONObject(i);
                if (videoLink != null) {
                    videoLinks.add(new TLFEEAEventVideoLink(videoLink));
                }
            }
        }
        return videoLinks;
    }
}
