/*
 * Only holds the ToggleInput it was built with, in a public final field.
 */
package callbacks;

/**
 * Watches a TriState for the input whose value it sets.
 */
public class TriStateObserver {
    public final ToggleInput input;

    public TriStateObserver(ToggleInput input) {
        this.input = input;
    }
}
