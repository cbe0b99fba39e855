/*
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
package common;

import android.graphics.Color;

/**
 * Colour arithmetic for pressed states.
 */
public final class ColorHelper {
    private ColorHelper() {
    }

    /**
     * The colour moved a third of the way towards black when it is light, towards white when dark.
     */
    public static int contrast(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        // Uses the common 299/587/114 luma weights. Grey 200 scores 200, counts as light, and
        // becomes 200 + (0 - 200) / 3 = 134. Grey 30 is dark and becomes 30 + 225 / 3 = 105. Alpha
        // is kept.
        boolean light = (r * 299 + g * 587 + b * 114) / 1000 >= 128;
        int target = light ? 0 : 255;
        return Color.argb(Color.alpha(color), r + (target - r) / 3, g + (target - g) / 3, b + (target - b) / 3);
    }
}
