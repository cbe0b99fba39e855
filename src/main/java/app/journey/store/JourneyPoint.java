/*
 * Holds one stored point of a journey: the owning journey id, its idx position, coordinates,
 * address text and point kind.
 */
package app.journey.store;

public class JourneyPoint {
    public final String journeyId;
    public final long index;
    public final double lat;
    public final double lng;
    public final String address;
    public PointType pointType;

    /**
     * pointType comes second here but is the last column, and every reader passes it in this
     * order.
     */
    public JourneyPoint(String journeyId, PointType pointType, long index, double lat, double lng, String address) {
        this.journeyId = journeyId;
        this.pointType = pointType;
        this.index = index;
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }
}
