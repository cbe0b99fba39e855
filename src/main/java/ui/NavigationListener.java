/*
 * Implemented by the host screen; rows reach onTagClicked through ItemClickListener.
 */
package ui;

/**
 * A screen of rows: told to go back, and told the click tag of a row or row button tapped.
 */
public interface NavigationListener {
    void onNavigationBack();

    void onTagClicked(String tag);
}
