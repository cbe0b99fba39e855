/*
 * Read-only view of a JSON statistics record with one accessor per key. Each double accessor
 * returns 0 when its key is absent or not numeric, so a missing value cannot be told apart from a
 * real zero. GroupId instead returns -1 when absent. Values are read from the JSON on every call
 * and are not cached.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

public class TLStat extends TLBase {
    public TLStat(String json) { super(json); }

    public TLStat(JSONObject json) {
        super(json);
    }

    public double AlertSumWeightedByTripDistanceMetersWeeklySum() { return jsonObj.optDouble("alertSumWeightedByTripDistanceMetersWeeklySum", 0); }

    public double CoolSumWeightedByTripDistanceMetersWeeklySum() { return jsonObj.optDouble("coolSumWeightedByTripDistanceMetersWeeklySum", 0); }

    public double EcoGHGSumWeightedByTripDistanceMetersWeeklySum() { return jsonObj.optDouble("ecoGHGSumWeightedByTripDistanceMetersWeeklySum", 0); }

    public double EcoSumWeightedByTripDistanceMetersWeeklySum() { return jsonObj.optDouble("ecoSumWeightedByTripDistanceMetersWeeklySum", 0); }

    public int GroupId() { return jsonObj.optInt("groupId", -1); }

    public double SafetySumWeightedByTripDistanceMetersWeeklySum() { return jsonObj.optDouble("safetySumWeightedByTripDistanceMetersWeeklySum", 0); }

    public double SpeedingSumWeightedByTripDistanceMetersWeeklySum() { return jsonObj.optDouble("speedingSumWeightedByTripDistanceMetersWeeklySum", 0); }

    public double TripDistanceMetersSumSum() { return jsonObj.optDouble("tripDistanceMetersSumSum", 0); }

    public double TripDistanceMetersWeeklySumSum() { return jsonObj.optDouble("tripDistanceMetersWeeklySumSum", 0); }
}
