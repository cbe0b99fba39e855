/*
 * Reports whether the app's notifications are enabled, under the "Notification" type, returning
 * false once the weak context has been cleared.
 */
package com.mivaren.internal.permission;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class PushPermissionManager extends PermissionManager {

    public PushPermissionManager(Context context) {
        super(context);
    }

    @Override
    public boolean isGranted() {
        Context context = wContext.get();
        if (context == null) return false;
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    @Override
    public String type() {
        return "Notification";
    }

}
