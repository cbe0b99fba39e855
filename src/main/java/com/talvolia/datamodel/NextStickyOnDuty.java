/*
 * Pairs an org id with a date and sorts by date, earliest first; List is a named ArrayList of
 * these.
 */
package com.talvolia.datamodel;

import java.util.ArrayList;

public class NextStickyOnDuty implements Comparable<NextStickyOnDuty>
{
    public static class List extends ArrayList<NextStickyOnDuty> {}

    public NextStickyOnDuty(int orgId, long date)
    {
        this.orgId = orgId;
        this.date = date;
    }

    public int orgId;
    public long date;

    @Override
    public int compareTo(NextStickyOnDuty o)
    {
        // Long.compare avoids the overflow that subtracting two longs and casting to int could
        // cause.
        return Long.compare(this.date, o.date);
    }
}
