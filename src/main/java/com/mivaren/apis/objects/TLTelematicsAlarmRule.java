/*
 * Read-only view of a JSON telematics alarm rule, with a nested Condition for the triggering event
 * thresholds. AudioFile and Condition wrap nested objects, and when the key is missing or not an
 * object they return a freshly built empty wrapper instead of null, so callers can chain calls.
 * The rule's own flag accessors default to false when absent.
 */
package com.mivaren.apis.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TLTelematicsAlarmRule extends TLBase {
    private static final String TAG = "TLTelematicsAlarmRule";

    public TLTelematicsAlarmRule(String json) { super(json); }

    public TLTelematicsAlarmRule(JSONObject json) {
        super(json);
    }

    public TLFile AudioFile() {
        try {
            // getJSONObject throws when "audioFileAndroid" is absent or not an object, which
            // selects the empty TLFile path.
            return new TLFile(jsonObj.getJSONObject("audioFileAndroid"));
        } catch (JSONException e) {
            return new TLFile();
        }
    }

    public long Id() {return jsonObj.optLong("id", 0);}

    public boolean IsActive() {return jsonObj.optBoolean("isActive", false);}

    public boolean IsAlertActive() {return jsonObj.optBoolean("isAlertActive", false);}

    public boolean IsAlertDriver() {return jsonObj.optBoolean("isAlertDriver", false);}

    public String Name() {return optString(jsonObj, "name", "");}

    public Condition Condition() {
        try {
            return new Condition(jsonObj.getJSONObject("conditionTelematicsEvent"));
        } catch (JSONException e) {
            return new Condition();
        }
    }

    public static class Condition extends TLBase {
        private Condition(String json) { super(json); }

        private Condition(JSONObject json) {
            super(json);
        }

        private Condition() { }

        public long MinDurMs() {return jsonObj.optLong("telematicsEventDurMsMin", 0);}

        public double MinThreshold() {return jsonObj.optDouble("telematicsEventThresholdMin", 0.0);}

        public TLTelematicsEventType Type() {
            // An absent or unrecognised type id gives UNKNOWN.
            return TLTelematicsEventType.eventType(optString(jsonObj, "telematicsEventTypeId", ""));
        }

        /**
         * Unlike the rule's own flags, this defaults to true when the key is absent.
         */
        public boolean RealTime() {return jsonObj.optBoolean("telematicsEventIsRealTime", true);}
    }

}
