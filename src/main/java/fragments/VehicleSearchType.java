/*
 * Picker modes read by ordinal from KEY_SEARCH_TYPE, so 0 means single.
 */
package fragments;

/**
 * How the vehicle picker picks: exactly one vehicle, or any number.
 */
public enum VehicleSearchType {
    single, multiple
}
