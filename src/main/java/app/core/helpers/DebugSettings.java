package app.core.helpers;

import android.content.Context;

import b.z.g_2;

/**
 * The debug settings of the app: the debug section switch, the backend target, theming and the
 * GitHub token of the debug screen.
 */
public class DebugSettings {

    public final boolean debugEnabled;

    public DebugSettings(Context context) {
        debugEnabled = isDebugEnabled(context);
    }

    public static boolean isDebugEnabled(Context context) {
        return g_2.D(context, "debug.enable", false);
    }

    public static boolean isThemeEnabled(Context context) {
        return g_2.D(context, "theme.enable", true);
    }

    public static String getBackendTarget(Context context) {
        return g_2.J(context, "backend.url");
    }

    public static String getGithubToken(Context context) {
        return g_2.J(context, "github.token");
    }

    public static void setGithubToken(Context context, String token) {
        context.getSharedPreferences(g_2.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString("github.token", token).apply();
    }
}
