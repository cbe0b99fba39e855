package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * TLFEEAEventLocation is the object in the feea event related to the location/time
 * of the event occurrence
 */
public class TLFEEAEventLocation extends TLBase {
    private final static String TAG = "TLFEEAEventLocation";

    public TLFEEAEventLocation(String eventLocationJson) {
        super(eventLocationJson);
    }

    public TLFEEAEventLocation(JSONObject eventLocationJson) {
        super(eventLocationJson);
    }

    /**
     * Latitude of event location
     *
     * @return latitude of event location
     */
    public double Lat() {
        // org.json's optDouble without a default returns NaN when absent, so test with
        // Double.isNaN, since 0 is a real coordinate.
        return jsonObj.optDouble("lat");
    }

    /**
     * Longitude of event location
     *
     * @return longitude of event location
     */
    public double Lng() {
        return jsonObj.optDouble("lng");
    }

    /**
     * Speed of event
     *
     * @return speed of event
     */
    public double Spd() {
        // NaN when absent, as for Lat and Lng.
        return jsonObj.optDouble("spd");
    }

    /**
     * Time of occurrence
     *
     * @return time of occurrence
     */
    public long Time() {
        return getTimeStamp("time","timeZone");
    }
}
