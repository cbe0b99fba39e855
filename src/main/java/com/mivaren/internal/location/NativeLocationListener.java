/*
 * Bridges fused location callbacks to a native object identified by a handle. Each received fix is
 * forwarded as a flattened sample through a native method. The provider name of each fix is mapped
 * to a small integer code. Loss of availability is reported as a sample carrying the error code
 * and zeroed fields. A mute flag set by the owner stops forwarding, and ordering and cleanup are
 * delegated to native code.
 */
package com.mivaren.internal.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.mivaren.apis.util.TLDiag;


final class NativeLocationListener extends LocationCallback implements Comparable {
    private static final String LOG_AREA = "AndroidLocationListenerJava";

    /**
     * When true, onLocationResult stops forwarding samples. It is written through Mute.
     */
    private boolean mute = false;
    /**
     * Handle passed back with every native sample. Zero means there is no native target, so
     * nothing is forwarded.
     */
    private final long nativeHandle;

    /**
     * Provider codes passed to native code. They are not contiguous; 3 is unused.
     */
    private static final int NONE = 0;
    private static final int PASSIVE = 1;
    private static final int NETWORK = 2;
    private static final int GPS = 4;
    private static final int FUSED = 5;
    private static final int ERROR = 6;

    /**
     * Maps a provider name to its code. Any name not listed yields NONE.
     */
    private int ProviderStringToInt(String provider) {
        switch (provider) {
            case LocationManager.PASSIVE_PROVIDER:
                return PASSIVE;
            case LocationManager.NETWORK_PROVIDER:
                return NETWORK;
            case LocationManager.GPS_PROVIDER:
                return GPS;
            case "fused":
                return FUSED;
            case "error":
                return ERROR;
            default:
                return NONE;
        }
    }

    public NativeLocationListener(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    private void LogLocationInfo(Location loc) {
        Bundle bundle = loc.getExtras();
        StringBuilder sb = new StringBuilder("extras {");
        if (bundle != null) {
            // -1 marks the satellite count as absent, so it is left out of the extras text.
            int satellites = bundle.getInt("satellites", -1);
            if (satellites != -1) {
                sb.append(" satellites => ")
                  .append(satellites);
            }
        }
        sb.append(" }");
        TLDiag.d(LOG_AREA, "Location: " + loc.getTime()
                + ", " + loc.getLatitude()
                + ", " + loc.getLongitude()
                + ", " + loc.getAccuracy()
                + ", " + loc.getSpeed()
                + ", " + loc.getProvider()
                + ", " + sb);
    }

    public void OnLocationUnavailable() {
        if (nativeHandle == 0) return;
        // Error sample: both time fields are 0, and every coordinate, speed and accuracy value is
        // 0.0.
        OnSample(nativeHandle, ERROR, 0, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
    }

    // LocationCallback implmentation

    @Override
    public void onLocationAvailability(LocationAvailability availability) {
        TLDiag.i(LOG_AREA, "location Availability: " + availability.toString());
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        if (nativeHandle == 0) {
            TLDiag.w(LOG_AREA, "(nativeHandle == 0) nothing to callback");
            return;
        }

        for (Location location : locationResult.getLocations()) {
            int provider = ProviderStringToInt(location.getProvider());
            // Speed is -1 when the fix has none or comes from the network provider. For example, a
            // GPS fix with speed 3.5 passes 3.5, while a network fix passes -1.
            double speed = (provider != NETWORK && location.hasSpeed()) ? location.getSpeed() : -1;
            // An unknown provider is only logged in detail; the fix is still forwarded with code
            // NONE.
            if (provider == NONE) {
                TLDiag.w(LOG_AREA, "Unknown location provider: "
                        + location.getProvider());
                LogLocationInfo(location);
            }

            // Muting returns from the whole method, so the remaining fixes in this result are
            // dropped as well.
            if (mute) {
                return;
            }
            OnSample(nativeHandle,
                    provider,
                    location.getTime(),
                    location.getElapsedRealtimeNanos(),
                    location.getLatitude(),
                    location.getLongitude(),
                    location.getAltitude(),
                    location.getBearing(),
                    speed,
                    location.getAccuracy());
        }
    }

    public void Cleanup() {
        FreeNative();
    }

    public void Mute(boolean mute) {
        this.mute = mute;
    }

    public long getNativeHandle() {
        return nativeHandle;
    }

    /**
     * Ordering is decided natively. The cast throws ClassCastException for any other type.
     */
    @Override
    public int compareTo(Object other) {
        return NativeCompare((NativeLocationListener) other);
    }

    // Native
    private native void FreeNative();

    private native int NativeCompare(NativeLocationListener other);

    private native void OnSample(long nativeHandle,
                                 int provider,
                                 long time,
                                 long elapsedTime,
                                 double latitude,
                                 double longitude,
                                 double altitude,
                                 double bearing,
                                 double speed,
                                 double horizontalAccuracy);
}
