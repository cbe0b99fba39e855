package androidx.activity;

/**
 * String-building helpers the app's code shares.
 */
public class d_2 {

    /**
     * A new builder that starts with the given text; a null text is written as "null", as
     * StringBuilder.append does.
     */
    public static StringBuilder l(String text) {
        StringBuilder sb = new StringBuilder();
        sb.append(text);
        return sb;
    }
}
