/*
 * An immutable record of one fence transition. type holds one of the bit values below, and ts is
 * kept apart from the location's own time.
 */
package com.mivaren.internal.geo;

import com.mivaren.apis.objects.TLLocation;

/**
 * A geofence transition: the fence, the location that triggered it, the kind of transition and
 * when it happened.
 */
public final class FenceEvent {
    /** Transition kinds, the same bits as the fence transition types. */
    public static final int Enter = 1;
    public static final int Exit = 2;
    /**
     * The kinds are distinct powers of two, so they can be combined and tested with bit operators;
     * for example Enter | Exit is 3.
     */
    public static final int Dwell = 4;

    public final Fence fence;
    public final TLLocation location;
    public final int type;
    public final long ts;

    public FenceEvent(Fence fence, TLLocation location, int type, long ts) {
        this.fence = fence;
        this.location = location;
        this.type = type;
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "FenceEvent{" +
                "fence=" + fence +
                ", location=" + location +
                ", type=" + type +
                ", ts=" + ts +
                '}';
    }
}
