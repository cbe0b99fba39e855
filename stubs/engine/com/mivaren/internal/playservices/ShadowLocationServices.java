package com.mivaren.internal.playservices;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services' location entry points under Robolectric: hands out the fused
 * location and geofencing stand-ins, which work from Android's own location service.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {
    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationStandIn(context);
    }

    @Implementation
    protected static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingStandIn(context);
    }
}
