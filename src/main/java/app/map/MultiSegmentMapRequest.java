/*
 * A final-field holder for everything one multi-segment map image needs: the journey id, the size,
 * the two point lists and the callback for the result. The lists are stored as given, not copied,
 * so later changes to them show through.
 */
package app.map;

import java.util.List;

import app.image.BitmapCallback;
import app.journey.store.JourneyPoint;

/**
 * Asks a MapHost for a map image of a journey: its stops (segments) and its route points
 * (alternativeSegments), of the given size in pixels, delivered to the callback.
 */
public class MultiSegmentMapRequest {

    public final String journeyId;
    public final int width;
    public final int height;
    public final List<JourneyPoint> segments;
    public final List<JourneyPoint> alternativeSegments;
    public final BitmapCallback callback;

    public MultiSegmentMapRequest(String journeyId, int width, int height, List<JourneyPoint> segments,
                                  List<JourneyPoint> alternativeSegments, BitmapCallback callback) {
        this.journeyId = journeyId;
        this.width = width;
        this.height = height;
        this.segments = segments;
        this.alternativeSegments = alternativeSegments;
        this.callback = callback;
    }
}
