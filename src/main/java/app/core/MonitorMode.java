/*
 * Keeps the user's monitoring mode as an enum name in a private preferences file. Callers read it
 * with getState and write it with setState. The static tests take a state and tell whether drives
 * are watched, whether they are recorded by hand and whether location access is needed.
 */
package app.core;

import android.content.Context;

/**
 * The drive monitoring mode the user chose, kept in the app's preferences. A FORCED state is one
 * the user set against the default for the account; MUTED is "off" chosen while the engine had not
 * synchronized.
 */
public class MonitorMode {

    /**
     * Constants are stored by name, so renaming or removing one makes getState throw for a value
     * saved under the old name.
     */
    public enum State {
        AUTOMATIC,
        AUTOMATIC_FORCED,
        MANUAL,
        MANUAL_FORCED,
        UNMONITORED,
        UNMONITORED_FORCED,
        MUTED,
        MUTED_FORCED,
    }

    private static final String PREFS = "monitor_mode";

    /**
     * The stored state; AUTOMATIC when none was stored.
     */
    public static State getState(Context context) {
        String name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("state", State.AUTOMATIC.name());
        // valueOf throws IllegalArgumentException for a stored name that is not a constant of
        // State.
        return State.valueOf(name);
    }

    public static void setState(Context context, State state) {
        // apply writes to disk in the background, but a getState called right after already sees
        // the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("state", state.name()).apply();
    }

    /**
     * Drives are detected or recorded: automatic or manual.
     */
    public static boolean isMonitoring(State state) {
        // UNMONITORED, MUTED and their forced forms are the only states that give false.
        return state == State.AUTOMATIC || state == State.AUTOMATIC_FORCED || isManual(state);
    }

    public static boolean isManual(State state) {
        return state == State.MANUAL || state == State.MANUAL_FORCED;
    }

    /**
     * Monitoring needs the location permission.
     */
    public static boolean requiresLocation(State state) {
        // Gives the same answer as isMonitoring: every automatic or manual state needs location,
        // and no other state does.
        return isMonitoring(state);
    }
}
