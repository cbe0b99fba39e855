package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLPoint;

import java.util.ArrayList;

/**
 * A concrete list type for the map points of an event.
 */
public class PointList extends ArrayList<TLPoint> {
}
