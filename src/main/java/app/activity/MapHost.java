/*
 * Both methods share one name, so a row can pass either request type and overload resolution picks
 * the matching drawing.
 */
package app.activity;

import app.map.MultiSegmentMapRequest;
import app.map.SingleSegmentMapRequest;

/**
 * An activity that draws map images for the rows it shows; a null request asks for nothing.
 */
public interface MapHost {

    void requestRouteMap(SingleSegmentMapRequest request);

    void requestRouteMap(MultiSegmentMapRequest request);
}
