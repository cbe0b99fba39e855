/*
 * Models a recorded activity with integer codes for type, progress state and analysis state, a
 * start and end time with their time zones, and a list of map points. It is built either from
 * explicit values or from a JSON string. The JSON constructor reads fields with defaults and
 * converts state names through strToState and strToAnalysisState. ToJson writes the same field
 * names back, so the two form a round trip except for type, which is never written and always
 * comes back as TRANSPORTATION. equals and hashCode cover every field, including the point list.
 */
package com.mivaren.apis.objects;

import com.mivaren.apis.util.TLDiag;

import java.util.ArrayList;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TLActivity extends TLBase {
    private static final String TAG = "TLActivity";

    //region PUBLIC CONSTS

    public static final int IN_PROGRESS = 0; //!< The activity is in progress.
    public static final int COMPLETE = 1; //!< The activity has completed.
    public static final int ANALYZED = 2; //!< The activity has been analyzed.
    public static final int DELETED = 3; //!< The activity has been deleted.

    /**
     * Type codes are a separate numbering from the state codes above, so the same integer means
     * different things depending on which field holds it. TypeStr returns an empty string for
     * anything outside 0..5.
     */
    public static final int OTHER = 0; //!< The activity type is OTHER.
    public static final int TRANSPORTATION = 1; //!< The activity type is TRANSPORTATION.
    public static final int WALKING = 2;  //!< The activity type is WALKING.
    public static final int STILL = 3; //!< The activity type is STILL.
    public static final int HI_SPEED = 4; //!< The activity type is HI_SPEED.
    public static final int TELEMATICS = 5; //!< The activity type is TELEMATICS.

    /**
     * Analysis codes are a third independent numbering; AnalysisStateStr and strToAnalysisState
     * convert them to and from FAILED, PENDING and SUCCEEDED.
     */
    public static final int ANALYSIS_PENDING = 0; //!< The activity analysis is PENDING.
    public static final int ANALYSIS_SUCCEEDED = 1; //!< The activity analysis is SUCCEEDED.
    public static final int ANALYSIS_FAILED = 2; //!< The activity analysis is FAILED.
    //endregion

    //region MEMEBERS
    protected final UUID id;
    protected final int type;
    /**
     * Holds one of the IN_PROGRESS..DELETED codes; the JSON constructor falls back to ANALYZED
     * when the name is missing or unrecognised.
     */
    protected final int state;
    protected final int analysisState;

    protected final long startTime;
    protected final long endTime;
    /**
     * Each endpoint keeps its own zone, so an activity can start and end in different zones.
     * equals and hashCode call methods on both, so they must be non-null.
     */
    protected final SimpleTimeZone startTZ;
    protected final SimpleTimeZone endTZ;
    //endregion MEMBERS

    //region GETTERS

    public int AnalysisState() {
        return analysisState;
    }

    public String AnalysisStateStr() {
        // Any value other than FAILED or PENDING, including unknown codes, reports SUCCEEDED,
        // matching the default in strToAnalysisState.
        switch (analysisState) {
            case ANALYSIS_FAILED:
                return "FAILED";
            case ANALYSIS_PENDING:
                return "PENDING";
            case ANALYSIS_SUCCEEDED:
            default:
                return "SUCCEEDED";
        }
    }

    public long EndTime() {
        return endTime;
    }

    public TimeZone EndTimeZone() {
        return endTZ;
    }

    public UUID Id() {
        return id;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it also changes this activity's
     * equals and hashCode results.
     */
    public ArrayList<TLPoint> Locations() {
        return locations;
    }

    public long StartTime() {
        return startTime;
    }

    public TimeZone StartTimeZone() {
        return startTZ;
    }

    public int State() {
        return state;
    }

    public String StateStr() {
        // Unknown codes are reported as ANALYZED, the same fallback strToState uses, so an
        // out-of-range state serialises and parses back as ANALYZED.
        switch (state) {
            case IN_PROGRESS:
                return "IN_PROGRESS";
            case COMPLETE:
                return "COMPLETE";
            case ANALYZED:
                return "ANALYZED";
            case DELETED:
                return "DELETED";
            default:
                return "ANALYZED";
        }
    }

    @Override
    public JSONObject ToJson() {
        // Builds a fresh object on every call instead of returning the base class's backing
        // object; type is not included.
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id.toString());
            obj.put("startTime", startTime);
            obj.put("endTime", endTime);
            // Zones are written through TLTimeZone.TzToStr so the JSON constructor can read them
            // back with TLTimeZone.ParseTz.
            obj.put("startTimeZone", TLTimeZone.TzToStr(startTZ));
            obj.put("endTimeZone", TLTimeZone.TzToStr(endTZ));
            obj.put("state", StateStr());
            obj.put("analysisState", AnalysisStateStr());

            // Each point becomes a two-element array in latitude, longitude order, the order the
            // JSON constructor reads, so a point at 51.5, -0.12 is written as [51.5,-0.12].
            // locations must be non-null here because it is iterated directly.
            JSONArray mapPoints = new JSONArray();
            for(TLPoint point : locations) {
                JSONArray mapPoint = new JSONArray();
                mapPoint.put(point.Latitude());
                mapPoint.put(point.Longitude());
                mapPoints.put(mapPoint);
            }
            obj.put("mapPoints", mapPoints);
        } catch (JSONException ex) {
            // On a JSONException the fields added so far are kept and the partial object is
            // returned instead of the error propagating.
            TLDiag.w(TAG, "Failed to convert trip to json " + ex);
        }
        return obj;
    }

    public int Type() {
        return type;
    }

    public String TypeStr() {
        switch (type) {
            case OTHER:
                return "OTHER";
            case TRANSPORTATION:
                return "TRANSPORTATION";
            case WALKING:
                return "WALKING";
            case STILL:
                return "STILL";
            case HI_SPEED:
                return "HI_SPEED";
            case TELEMATICS:
                return "TELEMATICS";
            default:
                return "";
        }
    }

    //endregion

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TLActivity)) return false;

        TLActivity that = (TLActivity) o;

        // Integer and long comparisons come first, then the object fields. id, startTZ and endTZ
        // are dereferenced directly, while locations may be null on both sides.
        if (type != that.type) return false;
        if (state != that.state) return false;
        if (analysisState != that.analysisState) return false;
        if (startTime != that.startTime) return false;
        if (endTime != that.endTime) return false;
        if (!id.equals(that.id)) return false;
        if (!startTZ.equals(that.startTZ)) return false;
        if (!endTZ.equals(that.endTZ)) return false;

        return locations != null ? locations.equals(that.locations) : that.locations == null;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + type;
        result = 31 * result + state;
        result = 31 * result + analysisState;

        // Folds each 64-bit time into 32 bits by XORing its high and low halves, as Long.hashCode
        // does; startTime 1 gives 1 ^ 0 = 1.
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + startTZ.hashCode();
        result = 31 * result + endTZ.hashCode();

        result = 31 * result + (locations != null ? locations.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints type as its raw number but state and analysisState by name.
        return "TLActivity{" +
                "id=" + id +
                ", type=" + type +
                ", state=" + StateStr() +
                ", analysisState=" + AnalysisStateStr() +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", startTZ=" + startTZ +
                ", endTZ=" + endTZ +
                ", locations=" + locations +
                '}';
    }

    /**
     * May be null when set through the value constructor. equals, hashCode and toString accept
     * that, but ToJson iterates it directly.
     */
    protected final ArrayList<TLPoint> locations;

    public TLActivity(final UUID id, final int type, final int state, final int analysisState
            , final long startTime, final long endTime, final SimpleTimeZone startTz, final SimpleTimeZone endTz
            , final ArrayList<TLPoint> locations) {
        this.id = id;
        this.type = type;
        this.state = state;
        this.analysisState = analysisState;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startTZ = startTz;
        this.endTZ = endTz;
        this.locations = locations;
    }

    /**
     * Fields are read with defaults, so missing times become 0 and missing state names fall back
     * to ANALYZED and SUCCEEDED. An absent or malformed id reaches UUID.fromString as a non-UUID
     * string, which throws an unchecked IllegalArgumentException alongside the declared
     * JSONException.
     */
    public TLActivity(String json) throws JSONException {
        JSONObject objToPaser = new JSONObject(json);
        // Logs the raw input before any field is converted, so the log still shows it if a later
        // step throws.
        Log(objToPaser);
        this.id = UUID.fromString(objToPaser.optString("id", ""));
        this.startTime = objToPaser.optLong("startTime", 0);
        this.endTime = objToPaser.optLong("endTime", 0);
        // Each zone string is parsed together with its own endpoint time.
        this.startTZ = TLTimeZone.ParseTz(objToPaser.optString("startTimeZone"), this.startTime);
        this.endTZ = TLTimeZone.ParseTz(objToPaser.optString("endTimeZone"), this.endTime);
        this.locations = new ArrayList<TLPoint>();
        // A missing or JSON-null mapPoints leaves the list empty. A present value that is not an
        // array makes getJSONArray throw a JSONException out of the constructor.
        if(!objToPaser.isNull("mapPoints")) {
            JSONArray mapPoints = objToPaser.getJSONArray("mapPoints");
            for(int mpIdx = 0; mpIdx < mapPoints.length(); mpIdx++) {
                if(mapPoints.isNull(mpIdx)) {
                    TLDiag.w(TAG, "mapPoints is null at " + mpIdx + " of " + mapPoints.length());
                    continue;
                }
                JSONArray locArr = mapPoints.getJSONArray(mpIdx);
                // Missing or non-numeric coordinates default to 0, and only a pair where both are
                // 0 is dropped. So [12.5] keeps a point at 12.5, 0, while [0, 0] and [] are
                // skipped with a warning.
                double lat = locArr.optDouble(0, 0), lng = locArr.optDouble(1, 0);
                if(lat == 0 && lng == 0) {
                    TLDiag.w(TAG, "Error parsing mapPoints " + mpIdx + " of " + mapPoints.length() + ": " + locArr.toString());
                    continue;
                }
                locations.add(new TLPoint(lat, lng));
            }
        }
        // Type is not read from the JSON; every activity parsed this way is TRANSPORTATION.
        this.type = TRANSPORTATION;
        this.state = strToState(objToPaser.optString("state", "ANALYZED"));
        this.analysisState = strToAnalysisState(objToPaser.optString("analysisState", "SUCCEEDED"));
    }

    private int strToState(String stateStr) {
        // Upper-casing with Locale.US makes the match case-insensitive whatever the device locale,
        // so "complete" gives COMPLETE. Both "INPROGRESS" and "IN_PROGRESS" map to IN_PROGRESS.
        switch(stateStr.toUpperCase(Locale.US)) {
            case "INPROGRESS":
            case "IN_PROGRESS":
                return IN_PROGRESS;
            case "COMPLETE":
                return COMPLETE;
            case "ANALYZED":
                return ANALYZED;
            case "DELETED":
                return DELETED;
            default:
                return ANALYZED;
        }
    }

    private int strToAnalysisState(String analysisStateStr) {
        switch(analysisStateStr.toUpperCase(Locale.US)) {
            case "FAILED":
                return ANALYSIS_FAILED;
            case "PENDING":
                return ANALYSIS_PENDING;
            case "SUCCEEDED":
            default:
                return ANALYSIS_SUCCEEDED;
        }
    }

    /**
     * Builds a one-line debug summary with the point count and, when there are points, the first
     * one. It declares JSONException because getJSONArray throws when mapPoints is present but not
     * an array.
     */
    private void Log(JSONObject parsedObj) throws JSONException {
        String res = "TLActivity: " +
                "id: " + parsedObj.optString("id", "") + ", " +
                "startTime: " + parsedObj.optLong("startTime", 0)  + ", " +
                "endTime: " + parsedObj.optLong("endTime", 0) + ", " +
                "startTz: " + parsedObj.optString("startTimeZone", "") + ", " +
                "endTz: " + parsedObj.optString("endTimeZone", "")  + ", " +
                "state: " + parsedObj.optString("state", "")  + ", " +
                "analysisState: " + parsedObj.optString("analysisState", "")
                ;

        if(!parsedObj.isNull("mapPoints")) {
            JSONArray mapPoints = parsedObj.getJSONArray("mapPoints");
            res += ", mapPoints: " + mapPoints.length();
            if (mapPoints.length() > 0) {
                res += " -> [" + mapPoints.opt(0) + "]";
            }
        }

        TLDiag.d(TAG, res);
    }

}
