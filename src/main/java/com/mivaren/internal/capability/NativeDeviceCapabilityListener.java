/*
 * Bridges capability callbacks from the permission, location-mode and power managers into native
 * code bound to one native handle. Each Java callback turns its input into an int state and
 * forwards it to the matching native method. Permissions and location mode become STATE_OFF or
 * STATE_ON, while the power callbacks pass their int through untouched. The handle is set once at
 * construction and never changes, and HasHandle and FreeNative let an owner find this instance by
 * handle and release its native side.
 */
package com.mivaren.internal.capability;

import com.mivaren.internal.location.LocationModeListener;
import com.mivaren.internal.location.LocationModeManager;
import com.mivaren.internal.permission.ActivityRecognitionPermissionManager;
import com.mivaren.internal.permission.LocationPermissionManager;
import com.mivaren.internal.permission.PermissionListener;
import com.mivaren.internal.permission.PermissionManager;
import com.mivaren.internal.permission.PushPermissionManager;
import com.mivaren.internal.power.PowerSaveModeListener;

public final class NativeDeviceCapabilityListener
    implements LocationModeListener, PermissionListener, PowerSaveModeListener
{

    /**
     * Int states handed to native code; booleans map to STATE_OFF or STATE_ON, and STATE_UNKNOWN
     * is a separate value the power callbacks may carry through.
     */
    public static final int STATE_OFF = 0, STATE_ON = 1, STATE_UNKNOWN = 255;

    private final long nativeHandle;

    public NativeDeviceCapabilityListener(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    public void onBatteryOptimisationUpdate(int state)
    {
        // The state goes to native code unchanged, STATE_UNKNOWN included, whereas
        // NativeDeviceCapabilityManager's own power listener drops that value before posting.
        OnBatteryOptimisationUpdated(state);
    }

    @Override
    public void onLocationModeUpdate(LocationModeManager.LocationProvider provider)
    {
        // Only the FULL provider counts as on; every other provider is reported as STATE_OFF.
        final int state = provider == LocationModeManager.LocationProvider.FULL ? STATE_ON : STATE_OFF;
        OnLocationModeUpdated(state);
    }

    @Override
    public void onPermissionUpdate(PermissionManager permissionManager, boolean isGranted)
    {
        // Matching uses the exact runtime class, so a subclass of one of these managers, or any
        // other manager, falls through every branch and nothing reaches native code.
        if (permissionManager.getClass() == LocationPermissionManager.class)
        {
            OnLocationPermissionUpdated(isGranted ? STATE_ON : STATE_OFF);
        }
        else if (permissionManager.getClass() == PushPermissionManager.class)
        {
            OnPushPermissionUpdated(isGranted ? STATE_ON : STATE_OFF);
        }
        else if (permissionManager.getClass() == ActivityRecognitionPermissionManager.class)
        {
            OnActivityRecognitionPermissionUpdated(isGranted ? STATE_ON : STATE_OFF);
        }
    }

    @Override
    public void onPowerSaveModeUpdate(int state)
    {
        OnPowerSaveModeUpdated(state);
    }

    // NATIVE

    private native void OnLocationPermissionUpdated(int gps_permissions_state);

    private native void OnPushPermissionUpdated(int push_permissions_state);

    private native void OnActivityRecognitionPermissionUpdated(int activity_permissions_state);

    private native void OnLocationModeUpdated(int location_mode_state);

    private native void OnBatteryOptimisationUpdated(int battery_optimisation_state);

    private native void OnPowerSaveModeUpdated(int power_save_mode_state);

    public native boolean HasHandle(long nativeHandle);

    /**
     * NativeDeviceCapabilityManager.Unregister calls this only after it has detached the listener
     * from all five managers.
     */
    public native void FreeNative();
}
