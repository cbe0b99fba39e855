/*
 * Read-only view of a JSON trigger event whose nested "source" object describes what fired the
 * trigger. Source is re-read from the JSON on each call, and its "__typename" text is mapped to
 * the Typename enum. FeeaLabel and TelematicsEventType read source fields only when that typename
 * matches their kind. Identities, video requests and the timestamp come from the top-level object,
 * and identities are returned as null when absent.
 */
package com.mivaren.apis.objects;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TLTriggerEvent extends TLBase {
    private static final String TAG = "TLTriggerEvent";

    /**
     * Constants follow the source "__typename" values in lower camel case, with unknown for any
     * value Typename() does not recognise.
     */
    public enum Typename {
        geoFence,
        behaviorScoreComplianceEvent,
        behaviorScoreComponentEvent,
        behaviorScoreCompositeEvent,
        trip,
        telematicsEvent,
        jobActivityLog,
        jobTrackingEvent,
        smartWitnessVideoRequest,
        feeaEvent,

        drivingScore,
        geoFenceEvent,
        geoFenceTransactionLog,
        jobGeoFenceEvent,
        fuelEvent,
        fuelTransaction,

        unknown,
    }

    /**
     * Not cached: each caller re-reads the "source" key, and the result is null when the key is
     * absent or not an object.
     */
    private JSONObject Source() {
        return jsonObj.optJSONObject("source");
    }

    /**
     * for a FEEA event source, the label associated with the triggering event, else return null
     */
    public String FeeaLabel() {
        // Both checks must pass, so a TelematicsEvent source that carries a label still returns
        // null.
        if (Source() != null && Typename() == Typename.feeaEvent)
            return optString(Source(), "label", null);
        return null;
    }

    /**
     * The human identity associated with the trigger, if any, or null
     */
    public TLIdentityHuman IdentityHuman() {
        try {
            // getJSONObject throws JSONException when the key is absent or not an object, and that
            // becomes the null result.
            return new TLIdentityHuman(jsonObj.getJSONObject("identityHuman"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The vehicle identity associated with the trigger, if any, or null
     */
    public TLIdentityVehicle IdentityVehicle() {
        try {
            return new TLIdentityVehicle(jsonObj.getJSONObject("identityVehicle"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return get the list of SmartWitnessVideoRequest (smartwitness video records) associated with the trigger
     */
    public ArrayList<TLSmartWitnessVideoRequest> SmartWitnessVideoRequests() {
        ArrayList<TLSmartWitnessVideoRequest> result = new ArrayList<>();
        JSONArray swJsonArr = jsonObj.optJSONArray("smartWitnessVideoRequests");
        // Never returns null: an absent array yields an empty list, and entries that are not JSON
        // objects are skipped.
        if (swJsonArr != null)
            for (int i = 0; i < swJsonArr.length(); i++)  {
                JSONObject obj = swJsonArr.optJSONObject(i);
                if (obj != null) {
                    result.add(new TLSmartWitnessVideoRequest(obj));
                }
            }
        return result;
    }

    /**
     * the triggering source id, if any, else return 0
     */
    public long SourceId() {
        // Returns 0 both when there is no source and when the source has no id.
        return Source() != null ? Source().optLong("id") : 0L;
    }
    /**
     * Reads the same "id" key as text with an empty-string default, through the inherited
     * optString helper.
     */
    public String SourceIdStr() {
        return optString(Source(),"id", "");
    }

    /**
     * for a telematics event source, its event type, else UNKNOWN
     */
    public TLTelematicsEventType TelematicsEventType() {
        if (Source() != null && Typename() == Typename.telematicsEvent)
           return TLTelematicsEventType.eventType(Source().optString("type", ""));
        else
            return TLTelematicsEventType.UNKNOWN;
    }

    /**
     * timestamp of the trigger event
     *
     */
    public long Time() {
        return getTimeStamp("time", "timeZone");
    }

    /**
     * @return The event TimeZone, if present
     */
    public TimeZone TimeZone() {
        return GetTimeZoneIfExist("timeZone");
    }


    public Typename Typename() {
        // Each of the sixteen recognised names maps to one constant. Matching is exact and
        // case-sensitive, so "FEEAEvent" matches but "FeeaEvent" falls to unknown, as does an
        // empty or missing typename.
        switch (TypenameStr()) {
            case "Trip":
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.trip;
            case "DrivingScore":
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.drivingScore;
            case "BehaviorScoreCompositeEvent":
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.behaviorScoreCompositeEvent;
            case "BehaviorScoreComplianceEvent":
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.behaviorScoreComplianceEvent;
            case "BehaviorScoreComponentEvent":
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.behaviorScoreComponentEvent;
            case "TelematicsEvent":
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.telematicsEvent;
            case "JobGeoFenceEvent":
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.jobGeoFenceEvent;
            case "GeoFenceEvent":
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.geoFenceEvent;
            case "FuelEvent":
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.fuelEvent;
            case "FuelTransaction":
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.fuelTransaction;
            case "SmartWitnessVideoRequest":
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.smartWitnessVideoRequest;
            case "JobTrackingEvent":
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.jobTrackingEvent;
            case "JobActivityLog":
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.jobActivityLog;
            case "FEEAEvent":
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.feeaEvent;
            case "GeoFence":
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.geoFence;
            case "GeoFenceTransactionLog":
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.geoFenceTransactionLog;
            default:
                return com.mivaren.apis.objects.TLTriggerEvent.Typename.unknown;
        }
    }
    public String TypenameStr() {
        // Reads "__typename" from the source object rather than from the top level, defaulting to
        // "".
        return optString(Source(), "__typename", "");
    }

    public TLTriggerEvent(String json) { super(json); }

    public TLTriggerEvent(JSONObject json) {
        super(json);
    }

}
