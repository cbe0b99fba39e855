/*
 * Carries everything needed to ask for a map image of one point: its coordinates, its point type
 * and index, the image size in pixels and the callback that receives the bitmap. Every field is
 * final, so a request never changes once it is built.
 */
package app.map;

import app.image.BitmapCallback;
import app.journey.store.PointType;

/**
 * Asks a MapHost for a map image of one point (a journey with a single stop), of the given size in
 * pixels, delivered to the callback.
 */
public class SingleSegmentMapRequest {

    public final double latitude;
    public final double longitude;
    public final PointType type;
    public final long index;
    public final int width;
    public final int height;
    public final BitmapCallback callback;

    public SingleSegmentMapRequest(double latitude, double longitude, PointType type, long index,
                                   int width, int height, BitmapCallback callback) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
        this.index = index;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }
}
