/*
 * Lets a screen's rows report to their host by row id. Switch changes go to a separate method
 * whose default does nothing, so a host without switches only implements taps.
 */
package app.core;

/**
 * A screen told when one of its rows is tapped or one of its switches moves, by the row's id.
 */
public interface RowClickListener {

    void onMenuItemSelected(int id);

    /**
     * The switch of the row was moved to the given state.
     */
    default void onMenuToggle(int id, boolean checked) {
    }
}
