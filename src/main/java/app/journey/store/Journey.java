/*
 * Holds the values of one journey row; isSameAs compares content and leaves id and cacheType out
 * of the comparison.
 */
package app.journey.store;

public class Journey {
    public final String id;
    public final String name;
    public final double distance;
    public final long duration;
    public final long index;
    public CacheType cacheType;

    public Journey(String id, String name, double distance, long duration, long index, CacheType cacheType) {
        this.id = id;
        this.name = name;
        this.distance = distance;
        this.duration = duration;
        this.index = index;
        this.cacheType = cacheType;
    }

    /**
     * Matches on index, duration, distance and name, so two journeys with different ids can still
     * match; a NaN distance never matches because NaN == NaN is false.
     */
    public boolean isSameAs(Journey other) {
        return (
                index == other.index &&
                        duration == other.duration &&
                        distance == other.distance &&
                        name.equals(other.name)
        );
    }
}
