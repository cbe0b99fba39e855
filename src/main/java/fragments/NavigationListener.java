/*
 * Implemented by host activities; ToolbarFragment calls these from its buttons.
 */
package fragments;

/**
 * A screen told about its toolbar's buttons: back, and the confirming action on the right.
 */
public interface NavigationListener {

    void onBackButtonClicked();

    void onConfirm();
}
