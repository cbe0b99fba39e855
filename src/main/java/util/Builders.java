/*
 * Two small factories: a StringBuilder seeded with text, and a Bundle filled with two string
 * pairs.
 */
package util;

/**
 * String-building helpers the app's code shares.
 */
public class Builders {

    /**
     * A new builder that starts with the given text; a null text is written as "null", as
     * StringBuilder.append does.
     */
    public static StringBuilder stringBuilder(String text) {
        StringBuilder sb = new StringBuilder();
        sb.append(text);
        return sb;
    }

    /**
     * A bundle holding the two strings under their keys.
     */
    public static android.os.Bundle bundleOf(String key1, String value1, String key2, String value2) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString(key1, value1);
        // With equal keys the second put wins, leaving one entry that holds value2.
        bundle.putString(key2, value2);
        return bundle;
    }
}
