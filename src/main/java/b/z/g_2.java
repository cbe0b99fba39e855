package b.z;

/**
 * Small text helpers the app's screens and models share.
 */
public class g_2 {

    /**
     * True when the text is null or has no characters.
     */
    public static boolean Y(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
