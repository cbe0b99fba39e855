/*
 * Implemented by a host activity; ToolbarFragment shows its search field only for such hosts.
 */
package fragments;

/**
 * A screen told what is typed into its toolbar's search field.
 */
public interface SearchListener {
    void onSearchTextChanged(String text);
}
