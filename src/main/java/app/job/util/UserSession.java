/*
 * Static helpers that fetch the shared SessionStore for a context and decide from it whether
 * manual trips are allowed.
 */
package app.job.util;

import android.content.Context;

import app.core.SessionStore;

/**
 * What the trips screen asks of the signed-in user's session (SessionStore).
 */
public final class UserSession {

    private UserSession() {
    }

    public static SessionStore getUserInfo(Context context) {
        return SessionStore.getInstance(context);
    }

    /**
     * A signed-in user may start manual trips.
     */
    public static boolean isManualTripEnabled(SessionStore session) {
        // A null session counts as signed out.
        return session != null && session.isLoggedIn();
    }
}
