package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Maps' MapsInitializer, which no registry serves: the plain maps need no
 * set-up.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Always succeeds (0, the services' SUCCESS code).
     */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
