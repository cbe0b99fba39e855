package com.mivaren.internal.permission;

import android.content.Context;

import y.a0_2;

public final class PushPermissionManager extends PermissionManager {

    public PushPermissionManager(Context context) {
        super(context);
    }

    @Override
    public boolean isGranted() {
        // Reports false once the weak context has been cleared.
        Context context = wContext.get();
        if (context == null) return false;
        return new a0_2(context).a();
    }

    @Override
    public String type() {
        return "Notification";
    }

}
