package com.mivaren.apis.objects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An object that represents a route with map points and segments.
 */
public class TLRoute extends TLBase
{
    private static final String TAG = "TLRoute";

    /**
     * Private, so a route can be built only from inside this class.
     */
    private TLRoute(String json)
    {
        super(json);
    }

    /**
     * A segment in the route.
     */
    public static class Segment extends TLBase
    {
        private Segment(JSONObject json)
        {
            super(json);
        }

        private Segment(String json)
        {
            super(json);
        }

        /**
         * Gets the distance for the route segment, in meters.
         * @return The number of meters.
         */
        public double DistanceMeters()
        {
            // Read from the length key; 0 when it is absent.
            return jsonObj.optDouble("length", 0);
        }

        /**
         * Gets the duration for the route segment.
         * @return The duration.
         */
        public long Duration()
        {
            // 0 when duration is absent.
            return jsonObj.optLong("duration", 0);
        }

        /**
         * Gets the instruction for the route segment.
         * @return The instruction string.
         */
        public String Instruction()
        {
            return TLBase.optString(jsonObj, "instruction", "");
        }

        /**
         * Gets the road name for the route segment.
         * @return The road name as a string.
         */
        public String RoadName()
        {
            return TLBase.optString(jsonObj, "roadName", "");
        }

        /**
         * Gets the start location for the route segment.
         * @return The point.
         */
        public TLPoint StartPoint()
        {
            try
            {
                // startLoc is a [lat, lng] array. A missing array, fewer than two entries or
                // non-numeric entries all end in the (0, 0) fallback below.
                JSONArray startLoc = jsonObj.getJSONArray("startLoc");
                if (startLoc.length() >= 2)
                {
                    double lat = startLoc.optDouble(0, 0);
                    double lng = startLoc.optDouble(1, 0);
                    // A point at exactly (0, 0) counts as no location and is reported through the
                    // same fallback.
                    if (lat != 0 || lng != 0)
                    {
                        return new TLPoint(lat, lng);
                    }
                }
            }
            catch (Exception ignored)
            {
            }

            // Return a bad point on error
            return new TLPoint(0, 0);
        }
    }

    /**
     * Gets the distance for the route, in meters.
     * @return The number of meters.
     */
    public double DistanceMeters()
    {
        return jsonObj.optDouble("length", 0);
    }

    /**
     * Gets the duration for the route.
     * @return The duration.
     */
    public long Duration()
    {
        return jsonObj.optLong("duration", 0);
    }

    /**
     * Gets the end address for the route.
     * @return A string with the ending address.
     */
    public String EndAddress()
    {
        return TLBase.optString(jsonObj, "endAddress", "");
    }

    /**
     * The list of points on the map for the route.
     * @return An array list of points.
     */
    public List<TLPoint> MapPoints()
    {
        ArrayList<TLPoint> list = new ArrayList<>();
        try
        {
            // Each entry is a [lat, lng] array. Short entries and points at exactly (0, 0) are
            // skipped. A non-array entry throws and ends the loop, but points already added are
            // kept.
            JSONArray mapLocations = jsonObj.getJSONArray("mapLocations");
            for (int i = 0; i < mapLocations.length(); ++i)
            {
                JSONArray mapLoc = mapLocations.getJSONArray(i);
                if (mapLoc.length() >= 2)
                {
                    double lat = mapLoc.optDouble(0, 0);
                    double lng = mapLoc.optDouble(1, 0);
                    if (lat != 0 || lng != 0)
                    {
                        list.add(new TLPoint(lat, lng));
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // No need to handle, just means array was bogus
        }

        return list;
    }

    /**
     * Gets the north east point for the route.
     * @return The point.
     */
    public TLPoint NorthEast()
    {
        double x = jsonObj.optDouble("east", 0);
        double y = jsonObj.optDouble("north", 0);
        return new TLPoint(y, x);
    }

    /**
     * The list of segments for the route, where each segment has a start location
     * and, optionally, an instruction, road name, and a distance.
     * @return The list of segments, or an empty list if none.
     */
    public List<Segment> Segments()
    {
        ArrayList<Segment> list = new ArrayList<>();
        try
        {
            JSONArray segs = jsonObj.getJSONArray("segments");
            for (int i = 0; i < segs.length(); ++i)
            {
                // A non-object element throws and ends the loop, keeping earlier segments. A
                // missing segments array yields an empty list.
                JSONObject obj = segs.getJSONObject(i);
                list.add(new Segment(obj));
            }
        }
        catch (Exception ignored)
        {
            // No need to handle
        }
        return list;
    }

    /**
     * Gets the south west point for the route.
     * @return The point.
     */
    public TLPoint SouthWest()
    {
        double x = jsonObj.optDouble("west", 0);
        double y = jsonObj.optDouble("south", 0);
        return new TLPoint(y, x);
    }

    /**
     * Gets the start address for the route.
     * @return A string with the starting address.
     */
    public String StartAddress()
    {
        return TLBase.optString(jsonObj, "startAddress", "");
    }
}
