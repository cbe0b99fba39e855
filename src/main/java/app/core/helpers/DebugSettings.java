/*
 * Reads the debug-related settings through AppUtils, each with its own default, and writes the
 * GitHub token into the same settings file. An instance records the debug switch once, when it is
 * built; the static methods read the current value on every call.
 */
package app.core.helpers;

import android.content.Context;

import app.util.AppUtils;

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
        // Off unless set, whereas theming is on unless set.
        return AppUtils.getBooleanSetting(context, "debug.enable", false);
    }

    public static boolean isThemeEnabled(Context context) {
        return AppUtils.getBooleanSetting(context, "theme.enable", true);
    }

    public static String getBackendTarget(Context context) {
        // The same key that AppConfig.backendUrl reads; that method falls back to the built-in URL
        // when the setting is unset.
        return AppUtils.getStringSetting(context, "backend.url");
    }

    public static String getGithubToken(Context context) {
        return AppUtils.getStringSetting(context, "github.token");
    }

    public static void setGithubToken(Context context, String token) {
        // Written into the AppUtils.SETTINGS file under the same key that getGithubToken reads.
        context.getSharedPreferences(AppUtils.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString("github.token", token).apply();
    }
}
