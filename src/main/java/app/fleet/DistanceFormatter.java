/*
 * Turns a distance in metres into display text. The country of the default locale decides between
 * imperial and metric units, and the size decides between small and large units. Numbers are
 * formatted with that locale, so the decimal separator follows it too.
 */
package app.fleet;

import android.content.Context;

import java.util.Locale;

/**
 * Distance text in the units of the device's country: miles and feet in the US, the UK, Liberia
 * and Myanmar, kilometres and metres elsewhere.
 */
public class DistanceFormatter {

    private static final double METERS_PER_MILE = 1609.344;
    private static final double FEET_PER_METER = 3.28084;

    /**
     * Short distances (under 1 km, or under 0.1 mi) are shown whole in metres or feet; longer ones
     * in kilometres or miles with the given number of decimals.
     */
    public static String formatDistance(Context context, double meters, int decimals) {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Country codes are compared exactly; a locale with no country falls through to metric.
        boolean imperial = "US".equals(country) || "GB".equals(country)
                || "LR".equals(country) || "MM".equals(country);
        if (imperial) {
            double miles = meters / METERS_PER_MILE;
            // 0.1 mi is about 161 m. For example, 100 m gives 0.062 mi, so it is shown as "328
            // ft".
            if (miles < 0.1) {
                return String.format(locale, "%.0f ft", meters * FEET_PER_METER);
            }
            // decimals goes into the format pattern: 2 builds "%.2f mi", and 5000 m then shows as
            // "3.11 mi".
            return String.format(locale, "%." + decimals + "f mi", miles);
        }
        if (meters < 1000) {
            return String.format(locale, "%.0f m", meters);
        }
        // For example, 1500 m with 1 decimal gives "1.5 km", or "1,5 km" in a locale that uses a
        // decimal comma.
        return String.format(locale, "%." + decimals + "f km", meters / 1000);
    }
}
