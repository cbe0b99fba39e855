package com.mivaren.internal.geo;

import b5.GeofenceImpl;

import com.mivaren.apis.util.TLDiag;

import e5.Geofence;

import java.util.ArrayList;
import java.util.List;

import w1.Preconditions;

public final class Fence {
    private static final String LOG_AREA = "Fence";
    public final double lat;
    public final double lng;
    public final float rad;
    public final boolean onEntry;
    public final boolean onExit;
    public final int delay;
    public final String id;

    public Fence(double lat, double lng, float rad, boolean onEntry, boolean onExit, int delay, String id) {
        this.lat = lat;
        this.lng = lng;
        this.rad = rad;
        this.onEntry = onEntry;
        this.onExit = onExit;
        this.delay = delay;
        this.id = id;
    }

    @Override
    public String toString() {
        return "Fence{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", rad=" + rad +
                ", onEntry=" + onEntry +
                ", onExit=" + onExit +
                ", delay=" + delay +
                ", id='" + id + '\'' +
                '}';
    }

    public static List<Geofence> ToGoogleFences(List<Fence> fenceCfgs) {
        List<Geofence> geofenceList = new ArrayList<>(fenceCfgs.size());
        for (Fence cfg : fenceCfgs) {
            Geofence g = cfg.toGoogleFence();
            geofenceList.add(g);
        }
        return geofenceList;
    }

    private Geofence toGoogleFence() {
        // transition bits: 1 = enter, 2 = exit, 4 = dwell
        int transitionTypes = 0;
        transitionTypes |= onExit ? 2 : 0;
        transitionTypes |= onEntry ? 1 : 0;
        transitionTypes |= delay != 0 ? 4 : 0;

        String requestId = this.id;
        Preconditions.checkNotNull(requestId, "Request ID can't be set to null");
        Preconditions.checkArgument("Invalid latitude: " + lat, !(lat < -90.0d) && lat <= 90.0d);
        Preconditions.checkArgument("Invalid longitude: " + lng, !(lng < -180.0d) && lng <= 180.0d);
        Preconditions.checkArgument("Invalid radius: " + rad, rad > 0.0f);

        int loiteringDelay = delay;
        if (loiteringDelay == 0) {
            loiteringDelay = -1;
        }
        if (transitionTypes == 0) {
            throw new IllegalArgumentException("Transitions types not set.");
        }
        if ((transitionTypes & 4) != 0 && loiteringDelay < 0) {
            throw new IllegalArgumentException("Non-negative loitering delay needs to be set when transition types include GEOFENCE_TRANSITION_DWELL.");
        }
        // never expires (-1), notification responsiveness 0
        GeofenceImpl f = new GeofenceImpl(requestId, transitionTypes, (short) 1, lat, lng, rad, -1L, 0, loiteringDelay);
        TLDiag.d(LOG_AREA, "Google fence: " + f + " / TLKIT fence: " + toString());
        return f;
    }
}
