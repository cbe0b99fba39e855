/*
 * Static reads of three score preferences from one private preferences file, each falling back to
 * a default when its key is unset.
 */
package app.job.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvolia.datamodel.ScoreType;

/**
 * The device's score settings (preferences "score_settings"): whether the account is in the
 * Mivaren ecosystem and has scoring, and which scoring system it uses. Unset, each is the
 * default: ecosystem and scoring on, the default scores.
 */
public final class ScoreSettings {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ScoreSettings() {
    }

    /**
     * Each getter looks the file up anew; nothing is cached in this class.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("score_settings", Context.MODE_PRIVATE);
    }

    public static boolean isMivarenEcosystem(Context context) {
        return prefs(context).getBoolean("mivarenEcosystem", true);
    }

    public static boolean isScoringEnabled(Context context) {
        return prefs(context).getBoolean("scoringEnabled", true);
    }

    /**
     * An unknown stored name gives the default scores.
     */
    public static ScoreType getScoreMode(Context context) {
        try {
            // valueOf needs the exact constant name, so an unknown or differently cased name
            // throws IllegalArgumentException and falls back below.
            return ScoreType.valueOf(prefs(context).getString("scoreMode", ScoreType.SCORE_MIVAREN.name()));
        } catch (IllegalArgumentException e) {
            return ScoreType.SCORE_MIVAREN;
        }
    }
}
