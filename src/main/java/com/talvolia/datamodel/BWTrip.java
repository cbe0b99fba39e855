package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLTrip;

import java.util.Comparator;
import java.util.UUID;

/**
 * Copy of a TLTrip: its id and start time.
 */
public class BWTrip {

    /**
     * Newest trip first.
     */
    public static final Comparator<BWTrip> COMPARATOR_REVERSED = new Comparator<BWTrip>() {
        @Override
        public int compare(BWTrip trip1, BWTrip trip2) {
            return Long.compare(trip2.startTime, trip1.startTime);
        }
    };

    private final UUID id;
    private final long startTime;

    public BWTrip(TLTrip trip) {
        id = trip.Id();
        startTime = trip.StartTime();
    }

    public UUID getId() {
        return id;
    }
}
