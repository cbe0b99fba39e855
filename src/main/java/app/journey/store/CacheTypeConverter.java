/*
 * Converts CacheType to and from its ordinal by indexing values(), e.g. __single_cache__ to 1 and
 * back.
 */
package app.journey.store;

public class CacheTypeConverter {

    public Integer toInteger(CacheType type) {
        return type.ordinal();
    }

    public CacheType toCacheType(int value) {
        return CacheType.values()[value];
    }


}
