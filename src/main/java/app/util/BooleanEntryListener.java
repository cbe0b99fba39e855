/*
 * Callback for a yes/no choice; the implementer receives the value the user picked.
 */
package app.util;

/**
 * Told the yes/no value the user picked.
 */
public interface BooleanEntryListener {
    void onValueSelected(boolean value);
}
