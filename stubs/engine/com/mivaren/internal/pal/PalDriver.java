package com.mivaren.internal.pal;

import android.hardware.Sensor;

import com.mivaren.internal.geo.Fence;
import com.mivaren.internal.geo.FenceEvent;
import com.mivaren.internal.geo.FenceMgrCallback;
import com.mivaren.internal.geo.NativeFenceListener;
import com.mivaren.internal.motion.NativeMotionListener;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the engine stand-in (the native library "engine" is not to be had): what the engine does with
 * the platform layer while it monitors. start() registers through Pal's managers, calling the same
 * (often private) methods the native code calls: capabilities, location, motion, sensors, connectivity,
 * fences and a wake-up alarm. stop() unregisters. While monitoring, a stationary fence is kept around
 * the device: set at the first location fix, and again at the first fix after the device has left it.
 */
public final class PalDriver {
    /** NativeLocationManager's precision code for fine locations. */
    private static final int FINE = 2;
    private static final int ACCELEROMETER_PERIOD_US = 20_000;
    public static final float STATIONARY_RADIUS_M = 150f;
    public static final String STATIONARY_FENCE_ID = "stationary";
    public static final String WAKE_UP_ALARM_ID = "monitoring.wakeup";
    public static final long WAKE_UP_ALARM_MS = 15 * 60 * 1000L;

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static volatile Monitoring current;

    /** The handles and listeners of one monitoring Pal. */
    private static final class Monitoring {
        final Pal pal;
        final long capability = nextHandle.getAndIncrement();
        final long location = nextHandle.getAndIncrement();
        final long motion = nextHandle.getAndIncrement();
        final long sensor = nextHandle.getAndIncrement();
        final long connectivity = nextHandle.getAndIncrement();
        final long fence = nextHandle.getAndIncrement();
        final long stationaryFence = nextHandle.getAndIncrement();
        final long fenceStatus = nextHandle.getAndIncrement();
        final long alarm = nextHandle.getAndIncrement();
        final Object locationListener;
        final NativeMotionListener motionListener = new NativeMotionListener(motion);
        final NativeFenceListener fenceListener = new NativeFenceListener(fence);
        final NativeFenceListener stationaryListener = new NativeFenceListener(stationaryFence);
        volatile boolean needStationaryFence = true;

        Monitoring(Pal pal) {
            this.pal = pal;
            // NativeLocationListener is package-private; the native side builds it all the same.
            locationListener = ReflectionHelpers.callConstructor(
                    ReflectionHelpers.loadClass(Pal.class.getClassLoader(),
                            "com.mivaren.internal.location.NativeLocationListener"),
                    ClassParameter.from(long.class, location));
        }
    }

    private PalDriver() {
    }

    public static void start(Pal pal) {
        Monitoring previous = current;
        if (previous != null) stop(previous.pal);
        Monitoring m = new Monitoring(pal);
        current = m;

        call(pal.capMgr, "Register", ClassParameter.from(long.class, m.capability));
        pal.capMgr.checkCapability();
        call(pal.locationMgr, "RegisterNativeListener", ClassParameter.from(int.class, FINE),
                ClassParameter.from(double.class, 0.0),
                listenerParameter(m.locationListener));
        if (ReflectionHelpers.<Boolean>callInstanceMethod(pal.motionMgr, "IsMotionActivityAvailable")) {
            call(pal.motionMgr, "RegisterListener", ClassParameter.from(NativeMotionListener.class, m.motionListener));
        }
        call(pal.sensorMgr, "RegisterNativeListener", ClassParameter.from(int.class, Sensor.TYPE_ACCELEROMETER),
                ClassParameter.from(int.class, ACCELEROMETER_PERIOD_US), ClassParameter.from(long.class, m.sensor));
        pal.connectivityMgr.Register(m.connectivity);
        pal.fenceMgr.RegisterNativeFenceListener(m.fenceListener);
        pal.fenceMgr.RegisterNativeStationaryFenceListener(m.stationaryListener);
        pal.alarmMgr.Set(WAKE_UP_ALARM_ID, m.alarm, WAKE_UP_ALARM_MS, "MonitoringWakeUp");
    }

    public static void stop(Pal pal) {
        Monitoring m = current;
        if (m == null || m.pal != pal) return;
        current = null;

        pal.alarmMgr.Cancel(WAKE_UP_ALARM_ID, m.alarm);
        pal.fenceMgr.SetStationaryFences(Collections.emptyList(), new FenceMgrCallback(m.fenceStatus));
        pal.fenceMgr.UnregisterNativeStationaryFenceListener(m.stationaryListener);
        pal.fenceMgr.UnregisterNativeFenceListener(m.fenceListener);
        pal.connectivityMgr.Unregister(m.connectivity);
        call(pal.sensorMgr, "UnregisterNativeListener", ClassParameter.from(long.class, m.sensor));
        call(pal.motionMgr, "UnregisterListener", ClassParameter.from(NativeMotionListener.class, m.motionListener));
        call(pal.locationMgr, "UnRegisterNativeListener", listenerParameter(m.locationListener));
        pal.capMgr.Unregister(m.capability);
    }

    /** A location fix reached the engine: keeps a stationary fence around the device. */
    public static void onLocation(long handle, double latitude, double longitude) {
        Monitoring m = current;
        if (m == null || handle != m.location || !m.needStationaryFence) return;
        m.needStationaryFence = false;
        Fence fence = new Fence(latitude, longitude, STATIONARY_RADIUS_M, true, true, 0, STATIONARY_FENCE_ID);
        m.pal.fenceMgr.SetStationaryFences(Collections.singletonList(fence), new FenceMgrCallback(m.fenceStatus));
    }

    /** A fence event reached the engine: leaving the stationary fence asks for a new one. */
    public static void onFenceEvent(long handle, FenceEvent event) {
        Monitoring m = current;
        if (m != null && handle == m.stationaryFence && event.type == FenceEvent.Exit) {
            m.needStationaryFence = true;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ClassParameter<?> listenerParameter(Object listener) {
        return new ClassParameter(listener.getClass(), listener);
    }

    private static void call(Object manager, String method, ClassParameter<?>... parameters) {
        ReflectionHelpers.callInstanceMethod(manager, method, parameters);
    }
}
