/*
 * Builds the platform managers the engine calls into and releases some of them again. The
 * constructor's order follows their dependencies: the alarm manager takes the CPU manager, and the
 * location manager takes the capability manager. The capability and fence managers share the same
 * weak PalListener reference. OnDestroy calls OnDestroy on the fence, connectivity, capability and
 * alarm managers only.
 */
package com.mivaren.internal.pal;

import android.content.Context;

import com.mivaren.internal.alarm.NativeAlarmManager;
import com.mivaren.internal.capability.NativeDeviceCapabilityManager;
import com.mivaren.internal.connectivity.NativeConnectivityManager;
import com.mivaren.internal.cpu.NativeCpuManager;
import com.mivaren.internal.geo.NativeFenceManager;
import com.mivaren.internal.http.NativeHttpClient;
import com.mivaren.internal.listeners.PalListener;
import com.mivaren.internal.location.NativeLocationManager;
import com.mivaren.internal.motion.NativeMotionManager;
import com.mivaren.internal.sensor.NativeSensorManager;

import java.lang.ref.WeakReference;

/**
 * The platform layer handed to the engine when it is created: the Android-side managers
 * (alarms, fences, location, motion, sensors, capabilities) that the native code calls into.
 * Each manager exists once per Pal; OnDestroy releases them in the reverse order of creation.
 */
public class Pal {
    /**
     * The HTTP client is passed in from outside rather than built here.
     */
    public final NativeHttpClient httpClient;
    public final NativeCpuManager cpuMgr;
    public final NativeAlarmManager alarmMgr;
    public final NativeDeviceCapabilityManager capMgr;
    public final NativeLocationManager locationMgr;
    public final NativeConnectivityManager connectivityMgr;
    public final NativeFenceManager fenceMgr;
    public final NativeMotionManager motionMgr;
    public final NativeSensorManager sensorMgr;

    /**
     * The listener is held through a WeakReference, so the managers given it do not keep it from
     * being garbage collected.
     */
    public Pal(Context context, NativeHttpClient httpClient, WeakReference<PalListener> wPalListener) {
        this.httpClient = httpClient;
        cpuMgr = new NativeCpuManager(context);
        // Must follow cpuMgr, since it receives that instance.
        alarmMgr = new NativeAlarmManager(context, cpuMgr);
        capMgr = new NativeDeviceCapabilityManager(context, wPalListener);
        // Must follow capMgr, since it receives that instance.
        locationMgr = new NativeLocationManager(context, capMgr);
        connectivityMgr = new NativeConnectivityManager(context);
        fenceMgr = new NativeFenceManager(context, wPalListener);
        motionMgr = new NativeMotionManager();
        sensorMgr = new NativeSensorManager(context);
    }

    public void OnDestroy() {
        fenceMgr.OnDestroy();
        connectivityMgr.OnDestroy();
        capMgr.OnDestroy();
        alarmMgr.OnDestroy();
    }
}
