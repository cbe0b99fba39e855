package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.api.net.StandInPlacesClient;

/**
 * Stand-in for Google Places' entry point (com.google.android.libraries.places.api.Places), which no
 * registry serves: its clients ask the in-memory place server of StandInPlacesClient.
 */
public final class Places {

    private Places() {
    }

    /**
     * Needs no prior Places.initialize, unlike the real library, which throws without it.
     */
    public static PlacesClient createClient(Context context) {
        return new StandInPlacesClient();
    }
}
