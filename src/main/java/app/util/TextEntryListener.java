/*
 * Callback for text entry; the implementer receives the text the user entered.
 */
package app.util;

/**
 * Told the text the user entered.
 */
public interface TextEntryListener {
    void onTextEntered(String text);
}
