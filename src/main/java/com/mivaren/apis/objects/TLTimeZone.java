/*
 * Stateless helpers that turn zone ids into TimeZone objects and back. ParseTzIfExist rejects
 * unknown ids, and ParseTz builds on it to give a zone fixed at one offset, falling back to the
 * device zone. TzToStr and ToSvrFmt turn a zone back into its id.
 */
package com.mivaren.apis.objects;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Converts time zones to and from the server's text form, which is the zone id ("Europe/Paris",
 * or a custom id such as "GMT+02:00").
 */
public final class TLTimeZone {

    private TLTimeZone() {
    }

    /**
     * The zone named by tzStr, or null when tzStr is null, empty or names no known zone.
     */
    public static TimeZone ParseTzIfExist(String tzStr) {
        if (tzStr == null || tzStr.isEmpty()) {
            return null;
        }
        TimeZone tz = TimeZone.getTimeZone(tzStr);
        // getTimeZone answers GMT for an id it does not know.
        if (tz.getID().equals("GMT") && !tzStr.equals("GMT")) {
            return null;
        }
        return tz;
    }

    /**
     * The zone named by tzStr, fixed at the offset it has at timeStamp. An absent or unknown zone
     * gives the device zone.
     */
    public static SimpleTimeZone ParseTz(String tzStr, long timeStamp) {
        TimeZone tz = ParseTzIfExist(tzStr);
        if (tz == null) {
            tz = TimeZone.getDefault();
        }
        // The result has no daylight-saving rules, only the offset at timeStamp. A Paris fix in
        // July gets 7,200,000 ms and keeps it even when later read for a winter time.
        return new SimpleTimeZone(tz.getOffset(timeStamp), tz.getID());
    }

    /**
     * The text ParseTz reads back; null gives "".
     */
    public static String TzToStr(SimpleTimeZone tz) {
        return tz == null ? "" : tz.getID();
    }

    /**
     * The server form of tz; null stands for the device zone.
     */
    public static String ToSvrFmt(TimeZone tz) {
        // Gives the zone id; a custom zone's id is returned as it stands.
        return (tz == null ? TimeZone.getDefault() : tz).getID();
    }
}
