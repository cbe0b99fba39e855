/*
 * Tracks whether push, location and activity-recognition permissions are granted, whether location
 * is in FULL mode, and whether power saving and battery optimisation are on. Changes go to one
 * weakly held Java listener and to any number of native listeners. A single TLDeviceCapability
 * snapshot is filled from the managers at construction. After that, each change is posted to the
 * main looper and compared with the snapshot, and only a differing value is written back and sent
 * to the Java listener. Native listeners are added per handle by Register and removed by
 * Unregister under a lock, and the class also exposes battery and memory readings.
 */
package com.mivaren.internal.capability;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

import com.mivaren.apis.listeners.TLDeviceCapabilityListener;
import com.mivaren.apis.objects.TLDeviceCapability;
import com.mivaren.internal.listeners.PalListener;
import com.mivaren.internal.location.LocationModeListener;
import com.mivaren.internal.location.LocationModeManager;
import com.mivaren.internal.permission.ActivityRecognitionPermissionManager;
import com.mivaren.internal.permission.LocationPermissionManager;
import com.mivaren.internal.permission.PermissionListener;
import com.mivaren.internal.permission.PermissionManager;
import com.mivaren.internal.permission.PushPermissionManager;
import com.mivaren.internal.power.PowerSaveModeListener;
import com.mivaren.internal.power.PowerSaveModeManager;
import com.mivaren.internal.util.HandlerUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

final public class NativeDeviceCapabilityManager
{
    /**
     * Divisors used by the memory getters: MB turns bytes into megabytes and KB turns kilobytes
     * into megabytes.
     */
    private static final double MB = 1024.0 * 1024.0;
    private static final double KB = 1024.0;

    private final ActivityManager activityManager;

    private final Context context;
    /**
     * Sticky ACTION_BATTERY_CHANGED intent captured once at construction; only MaxBatteryLevel
     * reads it.
     */
    private final Intent batteryStatus;
    private final PushPermissionManager pushPermissionManager;
    private final LocationPermissionManager locationPermissionManager;
    private final ActivityRecognitionPermissionManager activityRecognitionPermissionManager;
    private final LocationModeManager locationModeManager;
    private final PowerSaveModeManager powerSaveModeManager;
    private final PermissionListener pushPermissionListener;
    private final PermissionListener locationPermissionListener;
    private final PermissionListener activityRecognitionPermissionListener;
    private final LocationModeListener locationModeListener;
    private final PowerSaveModeListener powerSaveModeListener;
    /**
     * Last known state of all six capabilities; after construction it is read and written only
     * inside tasks posted to mainLooperHandler, so updates are applied one at a time in posting
     * order.
     */
    private final TLDeviceCapability deviceCapability;
    private final Handler mainLooperHandler;

    /**
     * Guards the listeners list in Register and Unregister; in Register the manager register calls
     * run before the lock is taken.
     */
    private final ReentrantLock lock;
    private final ArrayList<NativeDeviceCapabilityListener> listeners;

    /**
     * weakPal is held only weakly, so the Java listener can be collected; every report path checks
     * get() for null and then keeps the recorded change without reporting it.
     */
    public NativeDeviceCapabilityManager(Context context, WeakReference<PalListener> weakPal)
    {
        lock = new ReentrantLock();
        mainLooperHandler = HandlerUtils.mainHandler();
        listeners = new ArrayList<>();

        // The managers must exist before the snapshot below, because the is* getters it calls read
        // from them.
        pushPermissionManager = new PushPermissionManager(context);
        locationPermissionManager = new LocationPermissionManager(context);
        activityRecognitionPermissionManager = new ActivityRecognitionPermissionManager(context);
        locationModeManager = new LocationModeManager(context);
        powerSaveModeManager = new PowerSaveModeManager(context);

        this.context = context;
        batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Initial snapshot, in argument order: push, location, activity, GPS (FULL mode), power
        // saving, battery optimisation.
        deviceCapability = new TLDeviceCapability(
        		isGrantedPush(),
                isGrantedLocation(),
                isGrantedActivity(),
                isGPSEnable(),
                isPowerSavingEnable(),
                isBatteryOptimisationEnable());

        // The first report is posted instead of called directly, so it runs on the main looper
        // like every later report and delivers the construction-time snapshot even if nothing
        // changes afterwards.
        mainLooperHandler.post(() -> notifyCapabilityListener(weakPal));

        pushPermissionListener = (permissionManager, granted) -> onPushPermissionChanged(weakPal, permissionManager, granted);
        locationPermissionListener = (permissionManager, granted) -> onLocationPermissionChanged(weakPal, permissionManager, granted);
        activityRecognitionPermissionListener = (permissionManager, granted) -> onActivityRecognitionPermissionChanged(weakPal, permissionManager, granted);

        locationModeListener = provider -> onLocationModeChanged(weakPal, provider);
        // Power states arrive as ints: STATE_UNKNOWN is dropped before posting, and any value
        // other than STATE_ON means disabled, e.g. STATE_OFF or 2 both give false.
        powerSaveModeListener = new PowerSaveModeListener() {

            @Override
            public void onBatteryOptimisationUpdate(int state)
            {
                if (state == NativeDeviceCapabilityListener.STATE_UNKNOWN) {
                	return;
                }

                mainLooperHandler.post(() -> {
		            final boolean enabled = state == NativeDeviceCapabilityListener.STATE_ON;

		            // A repeat of the current value does nothing, so the listener hears only real
		            // transitions.
		            if (deviceCapability.batteryOptimisationEnabled == enabled)
		            {
		                return;
		            }

		            deviceCapability.batteryOptimisationEnabled = enabled;
		            final TLDeviceCapabilityListener listener = weakPal.get();
		            if (listener == null) {
		            	return;
		            }

		            // Each report gets a new TLDeviceCapability built from the snapshot rather
		            // than deviceCapability itself.
		            listener.onCapabilityUpdate(new TLDeviceCapability(deviceCapability));
                });
            }

            @Override
            public void onPowerSaveModeUpdate(int state)
            {
            	if (state == NativeDeviceCapabilityListener.STATE_UNKNOWN) {
                    return;
                }

            	mainLooperHandler.post(() -> {
		            final boolean enabled = state == NativeDeviceCapabilityListener.STATE_ON;

		            if (deviceCapability.powerSavingEnabled == enabled)
		            {
		                return;
		            }

		            deviceCapability.powerSavingEnabled = enabled;

		            final TLDeviceCapabilityListener listener = weakPal.get();
		            if (listener == null) {
		            	return;
		            }

		            listener.onCapabilityUpdate(new TLDeviceCapability(deviceCapability));
                });
            }
        };

        // Registration comes last, after deviceCapability and every listener field are assigned,
        // since the callbacks read those fields.
        pushPermissionManager.register(pushPermissionListener);
        locationPermissionManager.register(locationPermissionListener);
        activityRecognitionPermissionManager.register(activityRecognitionPermissionListener);

        locationModeManager.register(locationModeListener);
        powerSaveModeManager.register(powerSaveModeListener);
    }

    /**
     * Creates one native bridge per handle and attaches it to all five managers; calling it twice
     * with the same handle adds two entries, and Unregister removes only the first match.
     */
    private void Register(long nativeHandle)
    {
        final NativeDeviceCapabilityListener listener = new NativeDeviceCapabilityListener(nativeHandle);

        pushPermissionManager.register(listener);
        locationPermissionManager.register(listener);
        activityRecognitionPermissionManager.register(listener);

        locationModeManager.register(listener);
        powerSaveModeManager.register(listener);

        lock.lock();
        listeners.add(listener);
        lock.unlock();
    }

    // OBSERVERS

    private void notifyCapabilityListener(WeakReference weakDeviceCapabilityListener)
    {
        // Reports the current snapshot without the change check the other handlers use; a
        // collected listener means nothing is sent.
        final TLDeviceCapabilityListener listener = (TLDeviceCapabilityListener) weakDeviceCapabilityListener.get();
        if (listener == null) {
            return;
        }

        listener.onCapabilityUpdate(new TLDeviceCapability(deviceCapability));
    }

    // PERMISSION

    private void onPushPermissionChanged(WeakReference weakDeviceCapabilityListener, PermissionManager permissionManager, boolean granted)
    { 
        // The manager argument is not used; only granted is carried to the main thread, where the
        // snapshot is updated.
        mainLooperHandler.post(() -> setPushPermissionGranted(granted, weakDeviceCapabilityListener));
    }

    private void setPushPermissionGranted(boolean isGranted, WeakReference weakDeviceCapabilityListener)
    { 
        // Example: with the snapshot false, a true value sets the field and reports once; a second
        // true returns here with no report.
        if (deviceCapability.pushPermissionGranted == isGranted) {
            return;
        }

        deviceCapability.pushPermissionGranted = isGranted;
        final TLDeviceCapabilityListener listener = (TLDeviceCapabilityListener) weakDeviceCapabilityListener.get();
        if (listener == null) {
            return;
        }

        listener.onCapabilityUpdate(new TLDeviceCapability(deviceCapability));
    }

    private void onActivityRecognitionPermissionChanged(WeakReference weakDeviceCapabilityListener, PermissionManager permissionManager, boolean granted)
    {
        // Same pattern as push: only granted is posted, and the compare-and-report step runs on
        // the main thread.
        mainLooperHandler.post(() -> setActivityPermissionGranted(granted, weakDeviceCapabilityListener));
    }

    private void setActivityPermissionGranted(boolean isGranted, WeakReference weakDeviceCapabilityListener)
    { 
        if (deviceCapability.activityPermissionGranted == isGranted) {
            return;
        }

        deviceCapability.activityPermissionGranted = isGranted;
        final TLDeviceCapabilityListener listener = (TLDeviceCapabilityListener) weakDeviceCapabilityListener.get();
        if (listener == null) {
            return;
        }

        listener.onCapabilityUpdate(new TLDeviceCapability(deviceCapability));
    }

    private void onLocationPermissionChanged(WeakReference weakDeviceCapabilityListener, PermissionManager permissionManager, boolean granted)
    {
        // Same pattern as push: only granted is posted, and the compare-and-report step runs on
        // the main thread.
        mainLooperHandler.post(() -> setLocationPermissionGranted(granted, weakDeviceCapabilityListener));
    }

    private void setLocationPermissionGranted(boolean isGranted, WeakReference weakDeviceCapabilityListener)
    { 
        if (deviceCapability.locationPermissionGranted == isGranted) {
            return;
        }

        deviceCapability.locationPermissionGranted = isGranted;
        final TLDeviceCapabilityListener listener = (TLDeviceCapabilityListener) weakDeviceCapabilityListener.get();
        if (listener == null) {
            return;
        }

        listener.onCapabilityUpdate(new TLDeviceCapability(deviceCapability));
    }

    // LOCATION MODE

    private void onLocationProviderChanged(LocationModeManager.LocationProvider provider, WeakReference weakDeviceCapabilityListener)
    {  
        // Only FULL counts as GPS enabled; any other provider sets gpsEnabled to false.
        final boolean enabled =
            provider == LocationModeManager.LocationProvider.FULL;
        if (deviceCapability.gpsEnabled == enabled)
        {
            return;
        }

        deviceCapability.gpsEnabled = enabled;
        final TLDeviceCapabilityListener listener = (TLDeviceCapabilityListener) weakDeviceCapabilityListener.get();
        if (listener == null) {
            return;
        }

        listener.onCapabilityUpdate(new TLDeviceCapability(deviceCapability));
    }

    private void onLocationModeChanged(WeakReference weakDeviceCapabilityListener, LocationModeManager.LocationProvider provider)
    { 
        // Posting keeps location updates on the same main-thread queue as the permission and power
        // updates, so each handler sees the results of the ones queued before it.
        mainLooperHandler.post(() -> onLocationProviderChanged(provider, weakDeviceCapabilityListener));
    }

    // GETTER

    public int BatteryLevel()
    {
        // The sticky battery intent is read anew, as the level changes after construction.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                .getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    /**
     * The scale comes from the intent captured at construction, with -1 if the extra is absent.
     */
    public int MaxBatteryLevel()
    {
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    }

    public double MemoryAppUsed()
    {
        // getProcessMemoryInfo takes an array of pids, so this process's pid, read through
        // getMyMemoryState, is wrapped in a one-element array.
        final int[] pids = new int[1];
        final ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();

        ActivityManager.getMyMemoryState(processInfo);

        pids[0] = processInfo.pid;

        // getTotalPrivateDirty reports kilobytes, so dividing by KB gives megabytes, e.g. 51200
        // becomes 50.0.
        return activityManager.getProcessMemoryInfo(pids)[0].getTotalPrivateDirty() / KB;
    }

    public double MemoryDeviceTotal()
    {
        final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);

        // totalMem is in bytes, e.g. 4294967296 / MB gives 4096.0.
        return memInfo.totalMem / MB;
    }

    public double MemoryDeviceUsed()
    {
        final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);

        // Used memory is total minus available, e.g. 4096 MB total with 1024 MB available gives
        // 3072.0.
        return (memInfo.totalMem - memInfo.availMem) / MB;
    }

    // api

    public void OnDestroy()
    { 
        // Detaches only the five listeners built in the constructor; native listeners in the list
        // stay attached until Unregister is called with their handles.
        pushPermissionManager.unregister(pushPermissionListener);
        locationPermissionManager.unregister(locationPermissionListener);
        activityRecognitionPermissionManager.unregister(activityRecognitionPermissionListener);
        
        locationModeManager.unregister(locationModeListener);
        powerSaveModeManager.unregister(powerSaveModeListener);
    }

    public void Unregister(long nativeHandle)
    { 
        // Searches under the lock with HasHandle and stops at the first match; an unknown handle
        // unlocks and returns without changes.
        NativeDeviceCapabilityListener target = null;
        lock.lock();
        for (NativeDeviceCapabilityListener listener: listeners)
        {
            if (listener.HasHandle(nativeHandle))
            {
                target = listener;
                break;
            }
        }
        if (target == null) {
            lock.unlock();
            return;
        }

        pushPermissionManager.unregister(target);
        locationPermissionManager.unregister(target);
        activityRecognitionPermissionManager.unregister(target);
        locationModeManager.unregister(target);
        powerSaveModeManager.unregister(target);

        // FreeNative runs only after the listener has been detached from every manager, and the
        // list entry is removed while the lock is still held.
        target.FreeNative();
        listeners.remove(target);
        lock.unlock();
    }

    public void checkCapability()
    {  
        // Asks each manager to re-check; this method writes nothing to deviceCapability, so the
        // snapshot and native listeners change only through the registered callbacks.
        locationModeManager.checkProvider();
        
        pushPermissionManager.checkPermission();
        locationPermissionManager.checkPermission();
        activityRecognitionPermissionManager.checkPermission();
        
        powerSaveModeManager.checkBatteryOptimisation();
    }

    public boolean isBatteryOptimisationEnable()
    {
        // batteryOptimized returns an int state; STATE_OFF and STATE_UNKNOWN both give false here.
        return powerSaveModeManager.batteryOptimized() == NativeDeviceCapabilityListener.STATE_ON;
    }

    public boolean isGPSEnable()
    {
        // Matches the callbacks' rule: only the FULL provider counts as enabled.
        return locationModeManager.provider() == LocationModeManager.LocationProvider.FULL;
    }

    public boolean isGrantedActivity()
    {
        return activityRecognitionPermissionManager.isGranted();
    }

    public boolean isGrantedLocation()
    {
        return locationPermissionManager.isGranted();
    }

    public boolean isGrantedPush()
    {
        return pushPermissionManager.isGranted();
    }

    public boolean isPowerSavingEnable()
    {
        // powerSaving returns an int state; only STATE_ON gives true, so STATE_UNKNOWN reads as
        // disabled.
        return powerSaveModeManager.powerSaving() == NativeDeviceCapabilityListener.STATE_ON;
    }
}
