/*
 * Wraps one JSON weekly schedule slot holding a day code, start and end times and an active flag.
 * It is built either from received JSON or from typed values that are written into the JSON.
 * Accessors decode on each call: day codes map to DayOfWeek, time strings are parsed into TLTime,
 * and missing values fall back to SUNDAY, 00:00 or inactive. equals and hashCode both work on
 * these decoded values, so they agree with each other.
 */
package com.mivaren.apis.objects;

import com.mivaren.apis.util.TLDiag;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TLScheduleEntry extends TLBase {
    private static final String TAG = "TLScheduleEntry";

    private TLScheduleEntry(String json) { super(json); }

    public TLScheduleEntry(JSONObject json) {
        super(json);
    }

    public TLScheduleEntry(String DayOfWeekId, TLTime start, TLTime end, boolean active) {
        this(DayOfWeek.FromString(DayOfWeekId),start,end,active);
    }

    /**
     * Stores the day as its short code and each time through TLTime.toString, so 9:05 becomes
     * "09:05"; start and end must be non-null. Any JSONException is logged, not thrown.
     */
    public TLScheduleEntry(DayOfWeek DayOfWeekId, TLTime start, TLTime end, boolean active) {
        try {
            jsonObj.put("dayOfWeekId", DayOfWeekId.toString());
            jsonObj.put("start", start.toString());
            jsonObj.put("end", end.toString());
            jsonObj.put("isActive", active);
        } catch (JSONException e) {
            TLDiag.w(TAG, "Failed to create TLScheduleEntry", e);
        }
    }

   public boolean Active() {
        return jsonObj.optBoolean("isActive", false);
    }

    public DayOfWeek DayOfWeekId() {
        String dayOfWeekIdStr = jsonObj.optString("dayOfWeekId", "");
        // Matching is exact and case-sensitive; an absent key yields "" and, like any unknown
        // code, lands on SUNDAY.
        switch (dayOfWeekIdStr) {
            case "SU": return DayOfWeek.SUNDAY;
            case "M": return DayOfWeek.MONDAY;
            case "TU": return DayOfWeek.TUESDAY;
            case "W": return DayOfWeek.WEDNESDAY;
            case "TH": return DayOfWeek.THURSDAY;
            case "F": return DayOfWeek.FRIDAY;
            case "SA": return DayOfWeek.SATURDAY;
            default:  return DayOfWeek.SUNDAY;
        }
    }

    public TLTime End() {
        return new TLTime(jsonObj.optString("end", "00:00"));
    }

    public TLTime Start() {
        return new TLTime(jsonObj.optString("start", "00:00"));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        TLScheduleEntry that = (TLScheduleEntry) other;
        // Comparing decoded values means JSON without a day code equals JSON with "SU", and "9:30"
        // equals "09:30".
        if (this.DayOfWeekId() != that.DayOfWeekId()) return false;
        if (!this.Start().equals(that.Start())) return false;
        if (!this.End().equals(that.End())) return false;
        if (this.Active() != that.Active()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(DayOfWeekId(), Start(), End(), Active());
    }

    @Override
    public String toString() {
        String result =
            "TLScheduleEntry{ \n" +
                " DayOfWeek: " + DayOfWeekId().toString() + "\n" +
                " Start: " + Start().toString() + "\n" +
                " End:   " + End().toString() + "\n" +
            "}";
        return result;
    }

    public enum DayOfWeek {
        SUNDAY("SU"),
        MONDAY("M"),
        TUESDAY("TU"),
        WEDNESDAY("W"),
        THURSDAY("TH"),
        FRIDAY("F"),
        SATURDAY("SA");

        private final String text;

        DayOfWeek(final String text) {this.text = text;}

        /**
         * Mirrors the switch in DayOfWeekId and maps unknown codes to SUNDAY; text must be
         * non-null or equals throws NullPointerException.
         */
        public static DayOfWeek FromString(String text) {
            if (text.equals("SU")) return DayOfWeek.SUNDAY;
            if (text.equals("M")) return DayOfWeek.MONDAY;
            if (text.equals("TU")) return DayOfWeek.TUESDAY;
            if (text.equals("W")) return DayOfWeek.WEDNESDAY;
            if (text.equals("TH")) return DayOfWeek.THURSDAY;
            if (text.equals("F")) return DayOfWeek.FRIDAY;
            if (text.equals("SA")) return DayOfWeek.SATURDAY;

            return DayOfWeek.SUNDAY;
        }

        @Override
        public String toString() {
            // Returns the short code such as "TU", which is what the constructor stores under
            // dayOfWeekId.
            return text;
        }
    }
}
