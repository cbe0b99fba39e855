/*
 * Copies one SDK trip into final fields and replaces a null location list with an empty one, so
 * callers can loop over the path without a null check. The comparator orders trips newest first.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLPoint;
import com.mivaren.apis.objects.TLTrip;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.UUID;

/**
 * Copy of a TLTrip: its id, times, distance, addresses and path.
 */
public class BWTrip {

    /**
     * Newest trip first.
     */
    public static final Comparator<BWTrip> COMPARATOR_REVERSED = new Comparator<BWTrip>() {
        @Override
        public int compare(BWTrip trip1, BWTrip trip2) {
            // The arguments are swapped so the larger start time sorts first, e.g. start times 100
            // and 200 end up ordered 200, 100. Long.compare avoids the overflow that subtracting
            // two longs could cause.
            return Long.compare(trip2.startTime, trip1.startTime);
        }
    };

    private final UUID id;
    private final long startTime;
    private final long endTime;
    private final double distance;
    private final String startAddress;
    private final String endAddress;
    private final ArrayList<TLPoint> locations;

    public BWTrip(TLTrip trip) {
        id = trip.Id();
        startTime = trip.StartTime();
        endTime = trip.EndTime();
        distance = trip.Distance();
        startAddress = trip.StartAddress();
        endAddress = trip.EndAddress();
        // A null list from the SDK becomes an empty list, so getLocations never returns null.
        locations = trip.Locations() == null ? new ArrayList<TLPoint>() : trip.Locations();
    }

    public UUID getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * 0 while the trip runs.
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * In metres.
     */
    public double getDistance() {
        return distance;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    /**
     * The trip's path, oldest fix first.
     */
    public ArrayList<TLPoint> getLocations() {
        return locations;
    }
}
