package com.talvolia.workers;

import android.content.Context;

import b.z.g_2;

/**
 * Keeps the time until which drive monitoring stays as the user forced it, after which it is
 * restarted; cancelRestart forgets that time.
 */
public class MonitorModeWorker2 {

    private static final String KEY_UNTIL = "monitor.until";

    /**
     * A monitoring change waiting for the user's confirmation.
     */
    public interface ConfirmCallback {
    }

    /**
     * The time (epoch milliseconds) the forced mode lasts until; 0 when none is set.
     */
    public static long getMonitorUntil(Context context) {
        return context.getSharedPreferences(g_2.SETTINGS, Context.MODE_PRIVATE).getLong(KEY_UNTIL, 0);
    }

    public static void setMonitorUntil(Context context, long until) {
        context.getSharedPreferences(g_2.SETTINGS, Context.MODE_PRIVATE).edit().putLong(KEY_UNTIL, until).apply();
    }

    public static void cancelRestart(Context context) {
        context.getSharedPreferences(g_2.SETTINGS, Context.MODE_PRIVATE).edit().remove(KEY_UNTIL).apply();
    }
}
