/*
 * Maps PointType to its ordinal and back by indexing values(), e.g. 3 to __route__.
 */
package app.journey.store;

public class PointTypeConverter {

    public Integer toInteger(PointType type) {
        return type.ordinal();
    }

    public PointType toPointType(int value) {
        return PointType.values()[value];
    }


}
