package com.mivaren.internal.pal;

import com.mivaren.internal.connectivity.ConnectivityInfo;
import com.mivaren.internal.geo.FenceEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the engine stand-in (the native library "engine" is not to be had): what the natives of the
 * platform listeners receive, kept in memory. The listeners call in from several threads, so every
 * list is safe to read while it grows.
 */
public final class PalStore {
    private PalStore() {
    }

    /** A location sample as NativeLocationListener hands it over. */
    public static final class LocationSample {
        public final long handle;
        public final int provider;
        public final long time;
        public final double latitude, longitude, altitude, bearing, speed, accuracy;

        LocationSample(long handle, int provider, long time, double latitude, double longitude,
                       double altitude, double bearing, double speed, double accuracy) {
            this.handle = handle;
            this.provider = provider;
            this.time = time;
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
            this.bearing = bearing;
            this.speed = speed;
            this.accuracy = accuracy;
        }
    }

    /** A motion change: the MotionType ordinal and a confidence from 0 to 1. */
    public static final class Motion {
        public final long handle;
        public final int motionType;
        public final double confidence;

        Motion(long handle, int motionType, double confidence) {
            this.handle = handle;
            this.motionType = motionType;
            this.confidence = confidence;
        }
    }

    /** A sensor sample: the Android sensor type and up to six values. */
    public static final class SensorSample {
        public final long handle;
        public final int sensorType;
        public final long refTime;
        public final double[] values;

        SensorSample(long handle, int sensorType, long refTime, double[] values) {
            this.handle = handle;
            this.sensorType = sensorType;
            this.refTime = refTime;
            this.values = values;
        }
    }

    /** A capability update: which capability (the native method's name) and its state. */
    public static final class Capability {
        public final long handle;
        public final String name;
        public final int state;

        Capability(long handle, String name, int state) {
            this.handle = handle;
            this.name = name;
            this.state = state;
        }
    }

    /** A handle with a value it received: a fence event, a connectivity change, a status or an alarm id. */
    public static final class Received<T> {
        public final long handle;
        public final T value;

        Received(long handle, T value) {
            this.handle = handle;
            this.value = value;
        }
    }

    public static final List<LocationSample> locations = new CopyOnWriteArrayList<>();
    public static final List<Motion> motions = new CopyOnWriteArrayList<>();
    public static final List<SensorSample> sensorSamples = new CopyOnWriteArrayList<>();
    public static final List<Received<ConnectivityInfo>> connectivity = new CopyOnWriteArrayList<>();
    public static final List<Capability> capabilities = new CopyOnWriteArrayList<>();
    public static final List<Received<FenceEvent>> fenceEvents = new CopyOnWriteArrayList<>();
    public static final List<Received<Integer>> fenceStatuses = new CopyOnWriteArrayList<>();
    public static final List<Received<String>> expiredAlarms = new CopyOnWriteArrayList<>();
    /** Handles whose Java listener has been freed. */
    public static final List<Long> freed = new CopyOnWriteArrayList<>();

    public static void addLocation(long handle, int provider, long time, double latitude, double longitude,
                            double altitude, double bearing, double speed, double accuracy) {
        locations.add(new LocationSample(handle, provider, time, latitude, longitude, altitude, bearing, speed, accuracy));
    }

    public static void addMotion(long handle, int motionType, double confidence) {
        motions.add(new Motion(handle, motionType, confidence));
    }

    public static void addSensorSample(long handle, int sensorType, long refTime, double[] values) {
        sensorSamples.add(new SensorSample(handle, sensorType, refTime, values));
    }

    public static void addCapability(long handle, String name, int state) {
        capabilities.add(new Capability(handle, name, state));
    }

    public static <T> void add(List<Received<T>> list, long handle, T value) {
        list.add(new Received<>(handle, value));
    }

    /** The latest state a capability was reported in, or -1 when it was never reported. */
    public static int lastCapability(String name) {
        int state = -1;
        for (Capability c : capabilities) {
            if (c.name.equals(name)) state = c.state;
        }
        return state;
    }

    /** Forgets everything received, e.g. between two tests. */
    public static void clear() {
        locations.clear();
        motions.clear();
        sensorSamples.clear();
        connectivity.clear();
        capabilities.clear();
        fenceEvents.clear();
        fenceStatuses.clear();
        expiredAlarms.clear();
        freed.clear();
    }
}
