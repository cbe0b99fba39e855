package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback, which no registry serves.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
