/*
 * Holds an hour and minute, parsed from "H:MM" or "HH:MM" text and printed back zero-padded as
 * "HH:MM". Values are not range-checked, so "25:99" keeps 25 and 99.
 */
package com.mivaren.apis.objects;

import com.mivaren.apis.util.TLDiag;

import java.util.Locale;

public class TLTime {

    private static final String TAG = "TLTime";

    public TLTime(int hour,
                  int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public TLTime(String hourMinuteTimePair) {
        // Wrong lengths, or text without exactly one colon, return early and keep the 00:00 set by
        // the field initializers; "0930" has length 4 but splits into one token.
        if (hourMinuteTimePair.length() != 4 && hourMinuteTimePair.length() != 5) {
            TLDiag.w(TAG, "Unexpected length of " + hourMinuteTimePair.length() + " defaulting to 00:00");
            return;
        }

        String[] tokens = hourMinuteTimePair.split(":");
        if (tokens.length != 2) {
            TLDiag.w(TAG, "Failed to split defaulting to 00:00");
            return;
        }

        // Non-numeric tokens such as "ab:cd" make parseInt throw NumberFormatException out of the
        // constructor.
        hour = Integer.parseInt(tokens[0]);
        minute = Integer.parseInt(tokens[1]);
    }

    public int Hour() {
        return hour;
    }

    public int Minute() {
        return minute;
    }

    private int hour = 0;
    private int minute = 0;

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        TLTime that = (TLTime) other;
        if (this.hour != that.hour) return false;
        if (this.minute != that.minute) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = hour;
        // Example: 09:30 hashes to 31*9+30 = 309.
        result = 31 * result + minute;

        return result;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%1$02d:%2$02d", hour, minute);
    }

}
