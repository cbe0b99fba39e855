/*
 * Holds one recorded activity: an id, type, progress and analysis states, start and end times with
 * their time zones, and an ordered list of map points. It is built either directly from values or
 * from a JSON string. ToJson writes the same keys back, storing state and analysis state as names
 * rather than numbers. The name mappings turn unknown input into ANALYZED and SUCCEEDED in both
 * directions. equals and hashCode cover every field, so two instances match only when all fields
 * agree, including every point in order.
 */
package com.mivaren.context;

import androidx.annotation.NonNull;

import com.mivaren.apis.objects.TLBase;
import com.mivaren.apis.objects.TLPoint;
import com.mivaren.apis.objects.TLTimeZone;
import com.mivaren.apis.util.TLDiag;

import java.util.ArrayList;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity extends TLBase {
    private static final String TAG = "Activity";

    /**
     * Progress states. StateStr and strToState translate them to and from the names used in JSON.
     */
    public static final int IN_PROGRESS = 0;
    public static final int COMPLETE = 1;
    public static final int ANALYZED = 2;
    public static final int DELETED = 3;

    /**
     * Analysis outcomes, translated by AnalysisStateStr and strToAnalysisState.
     */
    public static final int ANALYSIS_PENDING = 0;
    public static final int ANALYSIS_SUCCEEDED = 1;
    public static final int ANALYSIS_FAILED = 2;

    /**
     * Activity types. The JSON constructor always sets TRANSPORTATION, and ToJson writes no type
     * key.
     */
    public static final int OTHER = 0;
    public static final int TRANSPORTATION = 1;
    public static final int WALKING = 2;
    public static final int STILL = 3;
    public static final int HI_SPEED = 4;
    public static final int TELEMATICS = 5;

    public final UUID id;
    public final int type;
    public final int state;
    public final int analysisState;
    public final long startTime;
    public final long endTime;
    public final SimpleTimeZone startTZ;
    public final SimpleTimeZone endTZ;
    public final ArrayList<TLPoint> locations;

    public Activity(
        UUID id, int type, int state, int analysisState,
        long st, long et, SimpleTimeZone stz, SimpleTimeZone etz,
        ArrayList<TLPoint> locations) {
        this.id = id;
        this.type = type;
        this.state = state;
        this.analysisState = analysisState;
        this.startTime = st;
        this.endTime = et;
        this.startTZ = stz;
        this.endTZ = etz;
        this.locations = locations;
    }

    //region JSON API
    public Activity(String string) throws JSONException {
        // Parses the keys ToJson writes. A malformed string, or a mapPoints value or entry that is
        // not an array, throws JSONException.
        JSONObject json = new JSONObject(string);
        Log(json);

        // The id key must hold a valid UUID string, otherwise UUID.fromString throws
        // IllegalArgumentException.
        this.id = UUID.fromString(json.optString("id", ""));

        // Missing times default to 0, and each zone string is parsed against its own time.
        this.startTime = json.optLong("startTime", 0);
        this.endTime = json.optLong("endTime", 0);

        this.startTZ = TLTimeZone.ParseTz(json.optString("startTimeZone"), startTime);
        this.endTZ = TLTimeZone.ParseTz(json.optString("endTimeZone"), endTime);

        this.locations = new ArrayList<>();

        // A missing or null mapPoints leaves locations empty rather than failing.
        if (!json.isNull("mapPoints")) {
            JSONArray mapPoints = json.getJSONArray("mapPoints");

            // Null entries are skipped with a warning. A pair whose values both read as 0 is
            // dropped as unparsed: [0, 0] is skipped, while [12.5] reads lon with its fallback 0
            // and is kept as (12.5, 0).
            for (int i = 0; i < mapPoints.length(); i++) {
                if (mapPoints.isNull(i)) {
                    TLDiag.w(TAG, "mapPoints is null at " + i + " of " + mapPoints.length());
                } else {
                    JSONArray latLong = mapPoints.getJSONArray(i);
                    double lat = latLong.optDouble(0, 0);
                    double lon = latLong.optDouble(1, 0);
                    if (lat != 0 || lon != 0) {
                        this.locations.add(new TLPoint(lat, lon));
                    } else {
                        TLDiag.w(
                            TAG,
                            "Error parsing mapPoints " + i + " of " + mapPoints.length() + ": " + latLong.toString());
                    }
                }
            }
        }
        // Type is not read from JSON. Absent state and analysisState keys default to ANALYZED and
        // SUCCEEDED.
        this.type = TRANSPORTATION;
        this.state = strToState(json.optString("state", "ANALYZED"));
        this.analysisState = strToAnalysisState(json.optString("analysisState", "SUCCEEDED"));
    }
    /**
     * Matching is case-insensitive through Locale.US upper-casing, and both INPROGRESS and
     * IN_PROGRESS are accepted. Anything unrecognised becomes ANALYZED.
     */
    private int strToState(@NonNull String str) {
        switch (str.toUpperCase(Locale.US)) {
            case "INPROGRESS":
            case "IN_PROGRESS":
                return IN_PROGRESS;
            case "COMPLETE":
                return COMPLETE;
            case "DELETED":
                return DELETED;
            case "ANALYZED":
            default:
                return ANALYZED;
        }
    }
    /**
     * Case-insensitive like strToState. Unrecognised text becomes ANALYSIS_SUCCEEDED.
     */
    private int strToAnalysisState(@NonNull String str) {
        switch (str.toUpperCase(Locale.US)) {
            case "PENDING":
                return ANALYSIS_PENDING;
            case "FAILED":
                return ANALYSIS_FAILED;
            case "SUCCEEDED":
            default:
                return ANALYSIS_SUCCEEDED;
        }
    }
    @Override
    public @NonNull JSONObject ToJson() {
        JSONObject json = new JSONObject();
        // A JSONException from put is logged, and the partly filled object is still returned.
        try {
            json.put("id", this.id.toString());

            json.put("startTime", this.startTime);
            json.put("endTime", this.endTime);

            json.put("startTimeZone", TLTimeZone.TzToStr(this.startTZ));
            json.put("endTimeZone", TLTimeZone.TzToStr(this.endTZ));

            json.put("state", this.StateStr());
            json.put("analysisState", this.AnalysisStateStr());

            // Each point is written as a two-element [latitude, longitude] array, the shape the
            // string constructor reads back.
            JSONArray mapPoints = new JSONArray();

            for (TLPoint loc : this.locations) {
                JSONArray latLong = new JSONArray();
                latLong.put(loc.Latitude());
                latLong.put(loc.Longitude());
                mapPoints.put(latLong);
            }

            json.put("mapPoints", mapPoints);

        } catch (JSONException e) {
            TLDiag.w(TAG, "Failed to convert drive to json " + e);
        }
        return json;
    }
    /**
     * Only builds a debug line: the scalar fields with empty or 0 fallbacks, the point count and
     * the first point. It throws JSONException if mapPoints is present but not an array.
     */
    private void Log(@NonNull JSONObject json) throws JSONException {
        String logMessage = "Activity: " + "id: " + json.optString("id", "");
        logMessage += ", startTime: " + json.optLong("startTime", 0);
        logMessage += ", endTime: " + json.optLong("endTime", 0);
        logMessage += ", startTz: " + json.optString("startTimeZone", "");
        logMessage += ", endTz: " + json.optString("endTimeZone", "");
        logMessage += ", state: " + json.optString("state", "");
        logMessage += ", analysisState: " + json.optString("analysisState", "");

        if (!json.isNull("mapPoints")) {
            JSONArray mapPoints = json.getJSONArray("mapPoints");

            logMessage += ", mapPoints: " + mapPoints.length();

            if (mapPoints.length() > 0) {
                logMessage += " -> [" + mapPoints.opt(0) + "]";
            }
        }
        TLDiag.d(TAG, logMessage);
    }
    //endregion

    public UUID Id() { return this.id; }

    public int Type() { return this.type; }

    /**
     * TELEMATICS and any unknown value give an empty string.
     */
    public String TypeStr() {
        switch (this.type) {
            case OTHER: return "OTHER";
            case TRANSPORTATION: return "TRANSPORTATION";
            case WALKING: return "WALKING";
            case STILL: return "STILL";
            case HI_SPEED: return "HI_SPEED";
            default: return "";
        }
    }

    public int State() { return this.state; }


    public String StateStr() {
        switch (this.state) {
            case IN_PROGRESS:
                return "IN_PROGRESS";
            case COMPLETE:
                return "COMPLETE";
            case DELETED:
                return "DELETED";
            case ANALYZED:
            default:
                return "ANALYZED";
        }
    }

    public int AnalysisState() { return this.analysisState; }

    public String AnalysisStateStr() {
        switch (this.analysisState) {
            case ANALYSIS_PENDING:
                return "PENDING";
            case ANALYSIS_FAILED:
                return "FAILED";
            case ANALYSIS_SUCCEEDED:
            default:
                return "SUCCEEDED";
        }
    }

    public long StartTime() { return this.startTime; }

    public long EndTime() { return this.endTime; }

    public TimeZone StartTimeZone() { return this.startTZ; }
    public TimeZone EndTimeZone() { return this.endTZ; }

    public ArrayList<TLPoint> Locations() { return this.locations; }

    @Override
    public boolean equals(Object obj) {
        // Cheap int and long comparisons run before the UUID, zone and list comparisons.
        if (this == obj) return true;

        if (!(obj instanceof Activity)) return false;

        Activity o = (Activity) obj;

        if (this.type != o.type) return false;
        if (this.state != o.state) return false;
        if (this.analysisState != o.analysisState) return false;
        if (this.startTime != o.startTime) return false;
        if (this.endTime != o.endTime) return false;
        if (!this.id.equals(o.id)) return false;
        if (!this.startTZ.equals(o.startTZ)) return false;
        if (!this.endTZ.equals(o.endTZ)) return false;
        // List equality is element by element in order, so it depends on TLPoint.equals.
        return this.locations != null ? this.locations.equals(o.locations) : o.locations == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, so equal activities hash alike. Each long is
        // folded by XOR of its high and low 32 bits: 0x100000002 becomes 0x100000003, then 3 as an
        // int.
        int result = this.id.hashCode();
        result = 31 * result + this.type;
        result = 31 * result + this.state;
        result = 31 * result + this.analysisState;
        result = 31 * result + (int) (this.startTime ^ (this.startTime >>> 32));
        result = 31 * result + (int) (this.endTime ^ (this.endTime >>> 32));
        result = 31*result + this.startTZ.hashCode();
        result = 31*result + this.endTZ.hashCode();
        result = 31 * result + (this.locations != null ? this.locations.hashCode() : 0);
        return result;
    }


    @NonNull
    @Override
    public String toString() {
        // Shows state names but the raw type number.
        return "Activity{"
            + "id=" + this.id
            + ", type=" + this.type
            + ", state=" + StateStr()
            + ", analysisState=" + AnalysisStateStr()

            + ", startTime=" + this.startTime
            + ", endTime=" + this.endTime

            + ", startTZ=" + this.startTZ
            + ", endTZ=" + this.endTZ

            + ", locations=" + this.locations
            + '}';
    }
}
