/*
 * Shared permission constants and checks: allGranted judges the answer to a permission request,
 * and the other methods read the current state from the platform or from the app's settings.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;

/**
 * Permission names and checks the app's screens and services share.
 */
public class PermissionUtils {

    /**
     * Trips are recorded in the background, so monitoring needs the background location.
     */
    public static final String LOCATION_PERMISSION = Manifest.permission.ACCESS_BACKGROUND_LOCATION;

    /**
     * True when a permission request granted every permission it asked for; an empty answer (a
     * cancelled request) grants nothing.
     */
    public static boolean allGranted(String[] permissions, int[] grantResults) {
        // A result array shorter than the request means some permission got no answer, so the
        // check fails; for example, two permissions with one result gives false.
        if (permissions == null || grantResults == null || grantResults.length == 0
                || grantResults.length < permissions.length) {
            return false;
        }
        // Every result must be granted, so a single denial among three results gives false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The user lets the app show notifications.
     */
    public boolean isNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The SDK's own pushes are shown ("tlkit.push.enable" flag, default false).
     */
    public boolean isPushEnabled(Context context) {
        // Read from the app's settings file through AppUtils, so while the flag is unset the SDK's
        // pushes stay hidden.
        return AppUtils.getBooleanSetting(context, "tlkit.push.enable", false);
    }
}
