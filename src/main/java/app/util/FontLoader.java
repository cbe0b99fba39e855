/*
 * Caches typefaces by asset path for the whole process, so each font file is read only once.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the fonts in the app's assets, each once for the process.
 */
public class FontLoader {

    /**
     * Guarded by the class lock that load holds; the map is never cleared, so fonts stay loaded
     * for the life of the process.
     */
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    /**
     * The font at the asset path; the default font when the asset cannot be read.
     */
    public static synchronized Typeface load(Context context, String path) {
        Typeface typeface = CACHE.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (RuntimeException e) {
                // A failed load is not cached, so the next call for the same path tries the asset
                // again.
                return Typeface.DEFAULT;
            }
            CACHE.put(path, typeface);
        }
        return typeface;
    }

    public static Typeface getTypeface(Context context, String path) {
        return load(context, path);
    }
}
