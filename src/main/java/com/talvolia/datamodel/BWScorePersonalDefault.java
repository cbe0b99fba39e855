/*
 * Holds one period's personal driving scores as eleven integer fields and exposes them through
 * index-based accessors, so a caller can loop from 0 to getScoreCount() - 1 and fetch each score's
 * label, display text, numeric value, color and comment. Each index is turned into a
 * ScoreTypeDefault constant through values()[index], which picks the matching field or resource in
 * a switch. Color and comment both come from getScoreValue and share the same six value bands. All
 * state is set once in the constructor and has no setters.
 */
package com.talvolia.datamodel;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.tourmalinelabs.TLFleet.R;

public class BWScorePersonalDefault extends BWScorePersonal {

    /**
     * Declaration order defines the indices used by every index-based method, TOTAL being 0 and
     * SPEED 10; reordering or inserting constants changes which field each index reads, and an
     * index outside 0 to 10 throws ArrayIndexOutOfBoundsException from values()[index].
     */
    public enum ScoreTypeDefault {
        TOTAL,
        HANDLING,
        FOCUS,
        ECO,
        ACC,
        BRAKE,
        CORN,
        JERK,
        SWERVE,
        PHONE,
        SPEED
    }

    /**
     * Period label passed in as dateStr and returned unchanged by getScoreRawWeek.
     */
    private String scoreRawWeek;
    /**
     * Score fields are plain ints; getScoreText shows "-" and getScoreColor uses score_color_0
     * when a value is 0.
     */
    private int total;
    private int handling;
    private int focus;
    private int eco;
    private int acceleration;
    private int brake;
    private int cornering;
    private int jerk;
    private int swerve;
    private int phone;
    private int speed;

    @Override public String getScoreRawWeek() { return scoreRawWeek;}

    /**
     * The main score is TOTAL at index 0, and the two sub scores are HANDLING at index 1 and FOCUS
     * at index 2.
     */
    @Override public int getScoreMainIndex() {return ScoreTypeDefault.TOTAL.ordinal();}

    @Override public int getScoreSub1Index() {return ScoreTypeDefault.HANDLING.ordinal();}
    @Override public int getScoreSub2Index() {return ScoreTypeDefault.FOCUS.ordinal();}

    @Override public int getScoreCount() {return ScoreTypeDefault.values().length;}

    /**
     * Maps the index to a string resource and resolves it with the given Context, so the label
     * follows the app's current locale.
     */
    @Override public String getScoreName(Context context, int index) {
        int textId = 0;
        switch (ScoreTypeDefault.values()[index]) {
            case TOTAL:
                textId = R.string.Total;
                break;
            case HANDLING:
                textId = R.string.Handling;
                break;
            case FOCUS:
                textId = R.string.Focus;
                break;
            case ECO:
                textId = R.string.Eco;
                break;
            case ACC:
                textId = R.string.Acceleration;
                break;
            case BRAKE:
                textId = R.string.Brake;
                break;
            case CORN:
                textId = R.string.Cornering;
                break;
            case JERK:
                textId = R.string.Jerk;
                break;
            case SWERVE:
                textId = R.string.Swerve;
                break;
            case PHONE:
                textId = R.string.PhoneHandling;
                break;
            case SPEED:
                textId = R.string.Speed;
                break;
        }
        return context.getString(textId);
    }

    /**
     * A zero score shows as "-" rather than "0", while any other value, including a negative one,
     * is printed as its integer, for example brake = 73 gives "73".
     */
    @Override public String getScoreText(Context context, int index) {
        String result = "";
        switch (ScoreTypeDefault.values()[index]) {
            case TOTAL:
                result = total != 0 ? String.valueOf(total) : "-";
                break;
            case HANDLING:
                result = handling != 0 ? String.valueOf(handling) : "-";
                break;
            case FOCUS:
                result = focus != 0 ? String.valueOf(focus) : "-";
                break;
            case ECO:
                result = eco != 0 ? String.valueOf(eco) : "-";
                break;
            case ACC:
                result = acceleration != 0? String.valueOf(acceleration) : "-";
                break;
            case BRAKE:
                result = brake != 0 ? String.valueOf(brake) : "-";
                break;
            case CORN:
                result = cornering != 0 ? String.valueOf(cornering) : "-";
                break;
            case JERK:
                result = jerk != 0 ? String.valueOf(jerk) : "-";
                break;
            case SWERVE:
                result = swerve != 0 ? String.valueOf(swerve) : "-";
                break;
            case PHONE:
                result = phone != 0 ? String.valueOf(phone) : "-";
                break;
            case SPEED:
                result = speed != 0 ? String.valueOf(speed) : "-";
                break;
        }
        return result;
    }

    /**
     * Widens the selected int field to float, so callers can compare against the float thresholds
     * in getScoreColor and getScoreComment.
     */
    @Override public float getScoreValue(int index) {
        float result = 0.0f;
        switch (ScoreTypeDefault.values()[index]) {
            case TOTAL:
                result = total;
                break;
            case HANDLING:
                result = handling;
                break;
            case FOCUS:
                result = focus;
                break;
            case ECO:
                result = eco;
                break;
            case ACC:
                result = acceleration;
                break;
            case BRAKE:
                result = brake;
                break;
            case CORN:
                result = cornering;
                break;
            case JERK:
                result = jerk;
                break;
            case SWERVE:
                result = swerve;
                break;
            case PHONE:
                result = phone;
                break;
            case SPEED:
                result = speed;
                break;
        }
        return result;
    }

    /**
     * Bands run from highest to lowest, so the first one matched wins: 85 gives score_color_6, 75
     * gives score_color_5, 45 gives score_color_2, 12 gives score_color_1, and 0 or any negative
     * value gives score_color_0. The resource id is then resolved to a color int through
     * ContextCompat.
     */
    @Override public int getScoreColor(Context context, int index) {
        float value = getScoreValue(index);
        int color = R.color.score_color_0;
        if (value >= 80) {
            color = R.color.score_color_6;
        } else if (value >= 70) {
            color = R.color.score_color_5;
        } else if (value >= 60) {
            color = R.color.score_color_4;
        } else if (value >= 50) {
            color = R.color.score_color_3;
        } else if (value >= 40) {
            color = R.color.score_color_2;
        } else if (value > 0) {
            color = R.color.score_color_1;
        } else {
            color = R.color.score_color_0;
        }
        return ContextCompat.getColor(context, color);
    }

    /**
     * Uses the same bands as getScoreColor, so score_text_N lines up with score_color_N; for
     * example, 65 selects score_text_4, and a value of 0 or below keeps the default score_text_0.
     */
    @Override public String getScoreComment(Context context, int index) {
        float value = getScoreValue(index);
        int resId = R.string.score_text_0;
        if (value >= 80) {
            resId = R.string.score_text_6;
        } else if (value >= 70) {
            resId = R.string.score_text_5;
        } else if (value >= 60) {
            resId = R.string.score_text_4;
        } else if (value >= 50) {
            resId = R.string.score_text_3;
        } else if (value >= 40) {
            resId = R.string.score_text_2;
        } else if (value > 0) {
            resId = R.string.score_text_1;
        }
        return context.getString(resId);
    }

    /**
     * Parameters take focus before handling, which differs from the enum order, so callers must
     * pass them in this order; each value is stored by name, and reportType goes into the
     * inherited field.
     */
    public BWScorePersonalDefault(BWScoreReportType reportType,
                                  String dateStr, int total, int focus, int handling, int eco, int acceleration,
                                  int brake, int cornering, int jerk, int swerve, int phone, int speed) {
        this.reportType = reportType;
        this.scoreRawWeek = dateStr;
        this.total = total;
        this.handling = handling;
        this.focus = focus;
        this.eco = eco;
        this.acceleration = acceleration;
        this.brake = brake;
        this.cornering = cornering;
        this.jerk = jerk;
        this.swerve = swerve;
        this.phone = phone;
        this.speed = speed;

    }

    /**
     * Direct getters return the raw ints, including 0, without the "-" substitution that
     * getScoreText applies.
     */
    public int getTotal() {
        return total;
    }

    public int getHandling() {
        return handling;
    }

    public int getFocus() {
        return focus;
    }

    public int getEco() {
        return eco;
    }

    public int getAcceleration() {
        return acceleration;
    }

    public int getBrake() {
        return brake;
    }

    public int getCornering() {
        return cornering;
    }

    public int getJerk() {
        return jerk;
    }

    public int getSwerve() {
        return swerve;
    }

    public int getPhone() {
        return phone;
    }

    public int getSpeed() {
        return speed;
    }
}
