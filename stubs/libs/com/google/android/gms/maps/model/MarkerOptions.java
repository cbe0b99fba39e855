package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions, which no registry serves: where a marker goes.
 */
public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
