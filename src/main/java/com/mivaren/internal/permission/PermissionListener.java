/*
 * A single-method callback that passes back the reporting manager, so one listener can tell
 * several PermissionManagers apart.
 */
package com.mivaren.internal.permission;

/**
 * Told by a PermissionManager whether its permission is granted: once on registration and then on
 * every change.
 */
public interface PermissionListener {
    void onPermissionUpdate(PermissionManager permissionManager, boolean isGranted);
}
