/*
 * Static-only text checks; the private constructor keeps the class from being instantiated.
 */
package textutil;

/**
 * Text checks.
 */
public final class TextHelper {
    private TextHelper() {
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        // trim removes only characters up to U+0020, so other Unicode spaces count as text.
        return text == null || text.trim().isEmpty();
    }
}
