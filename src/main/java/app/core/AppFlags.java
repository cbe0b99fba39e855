/*
 * Reads two flags that decide what the settings screen shows: a stored setting that hides the
 * preferences, and the debuggable bit of the installed app.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.util.AppUtils;

/**
 * Build and settings flags that decide which parts of the settings screen show.
 */
public class AppFlags {

    /**
     * The "preferences.hide" setting (default false).
     */
    public static boolean hidePreferences(Context context) {
        return AppUtils.getBooleanSetting(context, "preferences.hide", false);
    }

    /**
     * The app was built debuggable.
     */
    public static boolean isDebugBuild(Context context) {
        // Masks only the FLAG_DEBUGGABLE bit of the application's flags; other bits set there do
        // not change the result.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
