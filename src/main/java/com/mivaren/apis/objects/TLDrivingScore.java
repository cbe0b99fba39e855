package com.mivaren.apis.objects;

import java.util.Locale;

import org.json.JSONObject;

/**
 * TLDrivingScore represents the weekly driving score of the driver.
 */
public class TLDrivingScore extends TLBase {
    /**
     * COMMON adds no scope part to the score key.
     */
    public enum Scope {
        COMMON, CITY, HIGHWAY
    }

    public enum Indicator {
        SAFETY, COOL, ALERT, ECO, ECOGHG, ACCELERATION, DECELERATION, CORNERING, JERK, SWERVE,
        PHONEHANDLING, SPEEDING
    }

    /**
     * Initialized a TLDrivingScore from the JSON.
     *
     * @param drivingScoreAsJson of this.
     */
    public TLDrivingScore(String drivingScoreAsJson) {
        super(drivingScoreAsJson);
    }

    public TLDrivingScore(JSONObject drivingScoreAsJsonObject) {
        super(drivingScoreAsJsonObject);
    }

    /**
     * Every Indicator needs a case here. An unmapped one yields "", and Score then fails on
     * substring(0, 1).
     */
    private String indicatorToPrefix(Indicator indicator) {
        String id = "";
        switch (indicator) {
            case SAFETY:
                id = "safety";
                break;
            case COOL:
                id = "cool";
                break;
            case ALERT:
                id = "alert";
                break;
            case ECO:
                id = "eco";
                break;
            case ECOGHG:
                id = "ecoGHG";
                break;
            case ACCELERATION:
                id = "acceleration";
                break;
            case DECELERATION:
                id = "deceleration";
                break;
            case CORNERING:
                id = "cornering";
                break;
            case JERK:
                id = "jerk";
                break;
            case SWERVE:
                id = "swerve";
                break;
            case PHONEHANDLING:
                id = "phoneHandling";
                break;
            case SPEEDING:
                id = "speeding";
                break;
        }
        return id;
    }

    /**
     * COMMON, and any scope without a case, gives "", so the key has no scope part.
     */
    private String scopeToPrefix(Scope scope) {
        String id = "";
        switch (scope) {
            case CITY:
                id = "city";
                break;
            case HIGHWAY:
                id = "highway";
                break;
        }
        return id;
    }

    /**
     * Get a weekly driving score.
     *
     * @param scope     of the trip definition (city, highway)
     * @param indicator score that is being calculated
     * @param last      indicating that the requested score is from the last week
     * @return a driving score, or 0 if not set
     */
    public double Score(Scope scope, Indicator indicator, boolean last) {
        // Builds a camel-case key. CITY with SAFETY gives "citySafety", or "lastCitySafety" with
        // last. COMMON with ECOGHG gives "ecoGHG", or "lastEcoGHG" with last.
        String scopePrefix = scopeToPrefix(scope);
        if (last && scopePrefix.length() > 0) {
            scopePrefix = scopePrefix.substring(0, 1).toUpperCase(Locale.US) + scopePrefix.substring(1);
        }
        String indicatorPrefix = indicatorToPrefix(indicator);
        // The indicator is capitalized whenever a scope or "last" comes before it.
        if (scopePrefix.length() > 0 || last)
            indicatorPrefix = indicatorPrefix.substring(0, 1).toUpperCase(Locale.US) + indicatorPrefix.substring(1);

        // Returns 0.0 when the key is absent, so a missing score reads as zero.
        return jsonObj.optDouble((last ? "last" : "") + scopePrefix + indicatorPrefix, 0.0);
    }

    /**
     * Get the overall trip category id to which this driving score belongs
     *
     * @return Current Trip Category Id
     */
    public String TripCategoryId() {
        // Returns "0" when absent, and returns it as a string.
        return jsonObj.optString("tripCategoryId", "0");
    }

    /**
     * Get the total driving distance in meters corresponding with this weekly driving score.
     *
     * @return driving distance in meters
     */
    public double TripDistanceMetersWeeklySum() {
        return jsonObj.optDouble("tripDistanceMetersWeeklySum", 0.0);
    }

    /**
     * Get the week of the evaluation.
     *
     * @return the week of the evaluation, or empty string if not set
     */
    public String Week() {
        return jsonObj.optString("week", "");
    }
}
