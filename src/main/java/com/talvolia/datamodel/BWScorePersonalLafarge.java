/*
 * Holds one period's personal scores as floats plus a distance in meters, and exposes them through
 * the same index-based accessors as the other score classes, with the index turned into a
 * ScoreTypeLafarge constant. Lower values rank better here: color and comment bands count down
 * from 20 and 50. The DISTANCE entry is treated apart from the others, getting a neutral color, an
 * empty comment and text built from the meter value. All fields are set in the constructor only.
 */
package com.talvolia.datamodel;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.fleet.DistanceFormatter;

import com.tourmalinelabs.TLFleet.R;

public class BWScorePersonalLafarge extends BWScorePersonal {

    /**
     * Indices follow declaration order, so DISTANCE is 0 and TOTAL, the main score, is 1, with
     * BRAKE at 2 and ACC at 3 as the sub scores.
     */
    public enum ScoreTypeLafarge {
        DISTANCE,
        TOTAL,
        BRAKE,
        ACC,
        SPEED,
        FATIGUE
    }

    private String scoreRawWeek;
    private String tripCategoryId;
    /**
     * Distance is kept in meters and formatted only for display; the other five values are rates
     * shown with two decimals.
     */
    private float totalDistanceMeters;
    private float total;
    private float braking;
    private float acceleration;
    private float timeOfSpeed;
    private float fatigue;

    @Override public String getScoreRawWeek() { return scoreRawWeek;}

    @Override public int getScoreMainIndex() {return ScoreTypeLafarge.TOTAL.ordinal();}

    @Override public int getScoreSub1Index() {return ScoreTypeLafarge.BRAKE.ordinal();}
    @Override public int getScoreSub2Index() {return ScoreTypeLafarge.ACC.ordinal();}

    @Override public int getScoreCount() {return ScoreTypeLafarge.values().length;}

    @Override public String getScoreName(Context context, int index) {
        int textId = 0;
        switch (ScoreTypeLafarge.values()[index]) {
            case DISTANCE:
                textId = R.string.TotalDistance;
                break;
            case TOTAL:
                textId = R.string.Total;
                break;
            case BRAKE:
                textId = R.string.HarshBrakes;
                break;
            case ACC:
                textId = R.string.HarshAccelerations;
                break;
            case SPEED:
                textId = R.string.TimeOfSpeed;
                break;
            case FATIGUE:
                textId = R.string.Fatigue;
                break;
        }
        return context.getString(textId);
    }

    /**
     * Score texts use "%1.2f" with the default locale, so 3.456 becomes "3.46", and the decimal
     * separator may be a comma in some locales.
     */
    @Override public String getScoreText(Context context, int index) {
        String result = "";
        switch (ScoreTypeLafarge.values()[index]) {
            case DISTANCE:
                // Passes the raw meter value to DistanceFormatter with 0 as its third argument.
                result = DistanceFormatter.formatDistance(context, totalDistanceMeters, 0);
                break;
            case TOTAL:
                result = String.format("%1.2f", total);
                break;
            case BRAKE:
                result = String.format("%1.2f", braking);
                break;
            case ACC:
                result = String.format("%1.2f", acceleration);
                break;
            case SPEED:
                result = String.format("%1.2f", timeOfSpeed);
                break;
            case FATIGUE:
                result = String.format("%1.2f", fatigue);
                break;
        }
        return result;
    }

    @Override public float getScoreValue(int index) {
        float result = 0.0f;
        switch (ScoreTypeLafarge.values()[index]) {
            case DISTANCE:
                result = totalDistanceMeters;
                break;
            case TOTAL:
                result = total;
                break;
            case BRAKE:
                result = braking;
                break;
            case ACC:
                result = acceleration;
                break;
            case SPEED:
                result = timeOfSpeed;
                break;
            case FATIGUE:
                result = fatigue;
                break;
        }
        return result;
    }

    /**
     * Distance always gets score_color_0. For the other scores, smaller is better: 15 gives
     * score_color_6, 35.5 gives score_color_4, and anything above 50 gives score_color_1.
     */
    @Override public int getScoreColor(Context context, int index) {
        if (ScoreTypeLafarge.values()[index] == ScoreTypeLafarge.DISTANCE) {
            return ContextCompat.getColor(context, R.color.score_color_0);
        }

        float value = getScoreValue(index);
        int color = R.color.score_color_1;
        if (value <= 20) {
            color = R.color.score_color_6;
        } else if (value <= 50) {
            color = R.color.score_color_4;
        }
        return ContextCompat.getColor(context, color);
    }

    /**
     * Returns an empty string for distance. Otherwise, 20 or below gives score_text_4, 21 to 50
     * gives score_text_3, and 50 to 90 gives score_text_2 (for example, 75), while above 90 keeps
     * score_text_1; the 90 band has no matching color band.
     */
    @Override public String getScoreComment(Context context, int index) {

        if (ScoreTypeLafarge.values()[index] == ScoreTypeLafarge.DISTANCE) {
            return "";
        }

        float value = getScoreValue(index);
        int resId = R.string.score_text_1;
        if (value <= 20) {
            resId = R.string.score_text_4;
        } else if (value <= 50) {
            resId = R.string.score_text_3;
        } else if (value <= 90) {
            resId = R.string.score_text_2;
        }
        return context.getString(resId);
    }

    /**
     * Stores each argument as given, with dateStr becoming the week label and reportType going
     * into the inherited field.
     */
    public BWScorePersonalLafarge(BWScoreReportType reportType,
                                  String dateStr, String tripCategoryId, float totalDistanceMeters, float total, float braking, float acceleration,
                                  float timeOfSpeed, float fatigue) {
        this.reportType = reportType;
        this.scoreRawWeek = dateStr;
        this.tripCategoryId = tripCategoryId;
        this.totalDistanceMeters = totalDistanceMeters;
        this.total = total;
        this.braking = braking;
        this.acceleration = acceleration;
        this.timeOfSpeed = timeOfSpeed;
        this.fatigue = fatigue;
    }
}
