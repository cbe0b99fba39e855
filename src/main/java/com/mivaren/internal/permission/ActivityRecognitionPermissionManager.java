/*
 * Reports whether activity recognition may be used, under the "Motion" type; the instance check
 * returns false once the weak context has been cleared.
 */
package com.mivaren.internal.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public final class ActivityRecognitionPermissionManager extends PermissionManager {

    public ActivityRecognitionPermissionManager(Context context) {
        super(context);
    }

    @Override
    public boolean isGranted() {
        Context context = wContext.get();
        if (context == null) return false;
        return isGranted(context);
    }

    @Override
    public String type() {
        return "Motion";
    }

    public static boolean isGranted(Context context) {
        // ACTIVITY_RECOGNITION became a runtime permission in API 29 (Q), so older versions count
        // as granted.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true;
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
    }

}
