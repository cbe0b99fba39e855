/*
 * Builds date-and-time text from the device's locale-aware formats, sets both to the same zone,
 * and joins them with a space.
 */
package util;

import android.content.Context;

import java.util.Date;
import java.util.TimeZone;

/**
 * Formats a point in time as date and time in a given time zone, following the device's date
 * order and 12/24-hour setting.
 */
public class DateFormatter {

    /**
     * A null zone means the device's zone. With showTimeZone the zone's short name is appended,
     * e.g. "12/31/2024 2:05 PM CET".
     */
    public static String formatTime(Context context, long time, TimeZone timeZone, boolean showTimeZone) {
        TimeZone tz = timeZone != null ? timeZone : TimeZone.getDefault();
        Date date = new Date(time);
        // Android's DateFormat.getDateFormat and getTimeFormat follow the user's date order and
        // 12/24-hour setting.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        dateFormat.setTimeZone(tz);
        timeFormat.setTimeZone(tz);
        String text = dateFormat.format(date) + " " + timeFormat.format(date);
        if (showTimeZone) {
            // inDaylightTime picks the zone's summer short name when the date falls in daylight
            // time, and its standard name otherwise.
            text += " " + tz.getDisplayName(tz.inDaylightTime(date), TimeZone.SHORT);
        }
        return text;
    }
}
