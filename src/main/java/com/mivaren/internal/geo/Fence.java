/*
 * Geofence settings for one region, converted into Google Play services Geofence objects for
 * registration. ToGoogleFences maps the entries in list order. toGoogleFence validates the values
 * and derives the transition bits and loitering delay before it builds each fence.
 */
package com.mivaren.internal.geo;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.Geofence;
import com.mivaren.apis.util.TLDiag;

import java.util.ArrayList;
import java.util.List;

public final class Fence {
    private static final String LOG_AREA = "Fence";
    public final double lat;
    public final double lng;
    public final float rad;
    public final boolean onEntry;
    public final boolean onExit;
    public final int delay;
    /**
     * Used as the Geofence request id, and as the key that matches triggered fences back to this
     * config.
     */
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
            // A validation exception from any one fence propagates out, and no list is returned.
            geofenceList.add(cfg.toGoogleFence());
        }
        return geofenceList;
    }

    private Geofence toGoogleFence() {
        // transition bits: 1 = enter, 2 = exit, 4 = dwell
        int transitionTypes = 0;
        transitionTypes |= onExit ? Geofence.GEOFENCE_TRANSITION_EXIT : 0;
        transitionTypes |= onEntry ? Geofence.GEOFENCE_TRANSITION_ENTER : 0;
        // Example: onEntry true, onExit false and delay 30000 give 1 | 4 = 5, with a loitering
        // delay of 30000.
        transitionTypes |= delay != 0 ? Geofence.GEOFENCE_TRANSITION_DWELL : 0;

        String requestId = this.id;
        Preconditions.checkNotNull(requestId, "Request ID can't be set to null");
        // Written as !(x < min) && x <= max, so NaN fails the upper test and is rejected like an
        // out-of-range value.
        Preconditions.checkArgument(!(lat < -90.0d) && lat <= 90.0d, "Invalid latitude: " + lat);
        Preconditions.checkArgument(!(lng < -180.0d) && lng <= 180.0d, "Invalid longitude: " + lng);
        Preconditions.checkArgument(rad > 0.0f, "Invalid radius: " + rad);

        int loiteringDelay = delay;
        if (loiteringDelay == 0) {
            // A zero delay set no dwell bit and becomes -1; a negative delay keeps its dwell bit
            // and fails the check below.
            loiteringDelay = -1;
        }
        if (transitionTypes == 0) {
            // Reached when onEntry and onExit are both false and delay is 0.
            throw new IllegalArgumentException("Transitions types not set.");
        }
        if ((transitionTypes & Geofence.GEOFENCE_TRANSITION_DWELL) != 0 && loiteringDelay < 0) {
            throw new IllegalArgumentException("Non-negative loitering delay needs to be set when transition types include GEOFENCE_TRANSITION_DWELL.");
        }
        // never expires (-1), notification responsiveness 0
        Geofence f = new Geofence.Builder().setRequestId(requestId).setTransitionTypes(transitionTypes)
                .setCircularRegion(lat, lng, rad).setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setNotificationResponsiveness(0).setLoiteringDelay(loiteringDelay).build();
        TLDiag.d(LOG_AREA, "Google fence: " + f + " / TLKIT fence: " + toString());
        return f;
    }
}
