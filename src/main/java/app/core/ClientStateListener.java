/*
 * Callback for a refresh of the client state, with one method for a completed refresh and one for
 * a failed one.
 */
package app.core;

/**
 * Told when the account's client state was refreshed or could not be.
 */
public interface ClientStateListener {

    void onDataRefresh();

    void onDataError();
}
