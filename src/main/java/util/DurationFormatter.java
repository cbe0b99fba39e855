/*
 * Turns a millisecond duration into clock-style elapsed text, with or without seconds.
 */
package util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Locale;

/**
 * Duration text for the app's screens.
 */
public class DurationFormatter {

    /**
     * Formats a duration given in milliseconds as elapsed time, "H:MM:SS" or "MM:SS" with
     * seconds, else "H:MM".
     */
    public static String formatElapsed(Context context, long durationMillis, boolean showSeconds) {
        // Integer division drops leftover milliseconds; 1999 ms counts as 1 second.
        long seconds = durationMillis / 1000;
        if (showSeconds) {
            return DateUtils.formatElapsedTime(seconds);
        }
        long minutes = seconds / 60;
        // Minutes are truncated, not rounded: 3,719,000 ms is 61 minutes 59 seconds and gives
        // "1:01".
        return String.format(Locale.getDefault(), "%d:%02d", minutes / 60, minutes % 60);
    }
}
