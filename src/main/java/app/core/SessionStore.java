package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in session, kept in the app's private preferences so it outlives the process.
 */
public class SessionStore {

    private static SessionStore instance;

    private final SharedPreferences prefs;

    private SessionStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static synchronized SessionStore getInstance(Context context) {
        if (instance == null) {
            instance = new SessionStore(context);
        }
        return instance;
    }

    /**
     * The identity id of the signed-in user, 0 when nobody is signed in.
     */
    public long getUserId() {
        return prefs.getLong("userId", 0);
    }
}
