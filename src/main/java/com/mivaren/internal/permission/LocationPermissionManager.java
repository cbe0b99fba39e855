/*
 * Treats location as granted only when fine location is held and, from API 29 on, background
 * location as well.
 */
package com.mivaren.internal.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public final class LocationPermissionManager extends PermissionManager {

    public LocationPermissionManager(Context context) {
        super(context);
    }

    @Override
    public boolean isGranted() {
        Context context = wContext.get();
        if (context == null) return false;
        boolean fineGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean backgroundGranted = false;
        // Background location is a separate permission only from Q on. For example, API 28 with
        // fine granted returns true, while API 29 with only fine granted returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            backgroundGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        else backgroundGranted = true;

        return fineGranted && backgroundGranted;
    }

    @Override
    public String type() {
        return "Location";
    }

}
