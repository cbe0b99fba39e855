/*
 * Defines what the score screens read from a week of personal scores. That is which category
 * indexes are the main score and the sub-scores, how many categories there are, and for each index
 * its name, text, value, colour and comment. Subclasses supply all of the data.
 */
package com.talvolia.datamodel;

import android.content.Context;

/**
 * One week of personal scores. Each scoring system lists its categories by index; one is the main
 * score and two are sub-scores.
 */
public abstract class BWScorePersonal {

    /**
     * Left for subclasses to set; this class never assigns it.
     */
    protected BWScoreReportType reportType;

    public abstract String getScoreRawWeek();

    public abstract int getScoreMainIndex();

    public abstract int getScoreSub1Index();

    public abstract int getScoreSub2Index();

    public abstract int getScoreCount();

    public abstract String getScoreName(Context context, int index);

    public abstract String getScoreText(Context context, int index);

    public abstract float getScoreValue(int index);

    public abstract int getScoreColor(Context context, int index);

    public abstract String getScoreComment(Context context, int index);
}
