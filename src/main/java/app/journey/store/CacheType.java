/*
 * Names the two cache kinds a Journey row records, stored as an int by ordinal.
 */
package app.journey.store;

public enum CacheType {
    __main_cache__,
    __single_cache__
}
