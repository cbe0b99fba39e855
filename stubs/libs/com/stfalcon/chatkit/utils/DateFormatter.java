package com.stfalcon.chatkit.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for ChatKit's DateFormatter (com.stfalcon.chatkit, not served by any registry): formats
 * a message's date by a template. Only the members the app calls.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    public enum Template {
        TIME("HH:mm");

        private final String pattern;

        Template(String pattern) {
            this.pattern = pattern;
        }
    }

    /** The date in the template's pattern; "" for no date. */
    public static String format(Date date, Template template) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(template.pattern, Locale.getDefault()).format(date);
    }
}
