/*
 * Callback for a join request; the implementer receives the code exactly as the user entered it.
 */
package app.util;

/**
 * Told the fleet code the user entered to join.
 */
public interface JoinFleetListener {
    void onJoinFleet(String code);
}
