/*
 * Checks, under Robolectric, that each kind of device signal ends up in PalStore's recorded lists
 * once the SDK runs in automatic mode: a location fix, a recognized activity, an accelerometer
 * sample, a network change, a geofence crossing, an alarm and a capability change. Before each
 * test, start() installs an accelerometer, leaves a sticky battery broadcast at 80 and starts the
 * SDK. Each test then drives one signal through a Robolectric shadow and runs the loopers with
 * TLKitRun.idle or pass. It then reads the matching PalStore list, usually its first or newest
 * entry. stop() destroys the SDK and clears PalStore, so no test sees another's samples.
 */
package com.mivaren.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.mivaren.apis.objects.TLMonitoringMode;
import com.mivaren.internal.capability.NativeDeviceCapabilityListener;
import com.mivaren.internal.connectivity.ConnectivityInfo;
import com.mivaren.internal.geo.FenceEvent;
import com.mivaren.internal.location.LocationModeManager;
import com.mivaren.internal.motion.NativeMotionListener;
import com.mivaren.internal.pal.Pal;
import com.mivaren.internal.pal.PalDriver;
import com.mivaren.internal.pal.PalStore;
import com.mivaren.internal.playservices.ActivityRecognitionStandIn;
import com.mivaren.internal.power.PowerSaveModeManager;

import com.talvolia.common.Backends;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** While TLKit monitors, what the phone senses reaches the engine through Pal's managers. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work") // WorkManager keeps the emulated phone's time
public class MonitoringTest {
    private final Application app = TLKitRun.app();
    /**
     * Its shadow serves both to feed fixes in fix() and to switch providers off in
     * capabilityChangesReachTheEngine.
     */
    private final LocationManager locations = app.getSystemService(LocationManager.class);

    @Before
    public void start() {
        // Added before TLKitRun.start, so the accelerometer already exists when the SDK starts;
        // accelerometerSamplesReachTheEngine fetches this same sensor with getDefaultSensor.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Sent before the SDK starts, so a level of 80 out of 100 is already there;
        // batteryLevelIsTheCurrentOne replaces it with 79.
        app.sendStickyBroadcast(battery(80)); // the system keeps the battery's state
        TLKitRun.start(TLMonitoringMode.AUTOMATIC);
    }

    /**
     * The scale is always 100, so the level reads directly as a percentage: battery(79) is 79 of
     * 100.
     */
    private static Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    @After
    public void stop() {
        TLKitRun.stop();
    }

    /**
     * Advances the clock one second first, so two fixes in a row carry different times. It then
     * feeds a 5 m accurate GPS fix stamped with the current wall time and runs the loopers so the
     * listener's callback can reach PalStore.
     */
    private void fix(double latitude, double longitude) {
        TLKitRun.pass(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
        TLKitRun.idle();
    }

    @Test
    public void locationFixesReachTheEngineUntilItStops() {
        fix(48.8566, 2.3522);
        PalStore.LocationSample sample = PalStore.locations.get(0);
        assertEquals(4, sample.provider); // GPS
        assertEquals(48.8566, sample.latitude, 1e-9);
        assertEquals(2.3522, sample.longitude, 1e-9);
        assertEquals(-1, sample.speed, 0); // the fix has no speed

        // stop() clears PalStore as well as destroying the SDK, so an empty list after the second
        // fix shows that the fix was not recorded at all, not merely that it came late.
        TLKitRun.stop();
        fix(48.8566, 2.3522);
        assertTrue(PalStore.locations.isEmpty());
    }

    @Test
    public void recognizedActivityReachesTheEngine() throws Exception {
        // A confidence of 80 out of 100 is expected back as 0.8, and IN_VEHICLE as the Automotive
        // motion type, compared by its ordinal.
        ActivityRecognitionStandIn.simulateActivity(app, new ActivityRecognitionResult(
                new DetectedActivity(DetectedActivity.IN_VEHICLE, 80), System.currentTimeMillis(),
                SystemClock.elapsedRealtime()));
        TLKitRun.idle();
        PalStore.Motion motion = PalStore.motions.get(0);
        assertEquals(NativeMotionListener.MotionType.Automotive.ordinal(), motion.motionType);
        assertEquals(0.8, motion.confidence, 1e-9);
    }

    @Test
    public void accelerometerSamplesReachTheEngine() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // The shadow calls the registered listeners on this thread, so no idle is needed before
        // reading PalStore. The raw values {1, 2, 4} are expected back negated, followed by three
        // zeros, with no tolerance.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {1, 2, 4}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        // in the engine's reference frame
        assertArrayEquals(new double[] {-1, -2, -4, 0, 0, 0}, PalStore.sensorSamples.get(0).values, 0);
    }

    @Test
    public void connectivityChangesReachTheEngine() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        Network wifi = ShadowNetwork.newInstance(7);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(wifi, capabilities);
        // Captured once, so the same set of callbacks receives all three events below.
        List<ConnectivityManager.NetworkCallback> callbacks = new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks());

        callbacks.forEach(callback -> callback.onAvailable(wifi)); // behind a captive portal: not validated
        // The newest entry holds the latest state: a network with INTERNET but without VALIDATED
        // is expected to count as not connected.
        assertFalse(PalStore.connectivity.get(PalStore.connectivity.size() - 1).value.connected);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The shadow is updated before the callbacks run, so any lookup of the network's
        // capabilities made from within them agrees with the argument they receive.
        shadowOf(connectivity).setNetworkCapabilities(wifi, capabilities);
        callbacks.forEach(callback -> callback.onCapabilitiesChanged(wifi, capabilities));
        ConnectivityInfo info = PalStore.connectivity.get(PalStore.connectivity.size() - 1).value;
        assertTrue(info.connected);
        assertEquals(1, info.type); // Wi-Fi

        // Losing the only network is expected to turn the newest entry back to not connected.
        callbacks.forEach(callback -> callback.onLost(wifi));
        assertFalse(PalStore.connectivity.get(PalStore.connectivity.size() - 1).value.connected);
    }

    @Test
    public void geofenceEnterAndExitReachTheEngine() {
        fix(48.8566, 2.3522); // the engine keeps a stationary fence around the device
        fix(48.8656, 2.3522); // a kilometre north
        List<Integer> transitions = new ArrayList<>();
        // Every event must belong to the stationary fence, and the order matters: the first fix
        // enters it and the second, 0.009 degrees of latitude further north (about 1 km), leaves
        // it.
        for (PalStore.Received<FenceEvent> event : PalStore.fenceEvents) {
            assertEquals(PalDriver.STATIONARY_FENCE_ID, event.value.fence.id);
            transitions.add(event.value.type);
        }
        assertEquals(Arrays.asList(FenceEvent.Enter, FenceEvent.Exit), transitions);
        // The exit event carries the fix that caused it, not the one the fence was built around.
        assertEquals(48.8656, PalStore.fenceEvents.get(1).value.location.lat, 1e-9);
    }

    @Test
    public void alarmsReachTheEngine() {
        // The test lets exactly 30 seconds pass after this call and then expects the alarm named
        // "upload" to have expired.
        EngineManager.Instance().AlarmManager().Set("upload", 99, 30_000, "Upload");
        TLKitRun.pass(Duration.ofSeconds(30));
        assertEquals("upload", PalStore.expiredAlarms.get(0).value);

        // the engine's wake-up alarm, served by LongAlarmWorker
        Backends.waitFor(() -> { // the app's WorkManager schedules and runs it on its own threads
            TLKitRun.pass(Duration.ofMinutes(1));
            return PalStore.expiredAlarms.size() > 1;
        });
        // Index 1 because index 0 is the upload alarm from above.
        assertEquals(PalDriver.WAKE_UP_ALARM_ID, PalStore.expiredAlarms.get(1).value);
    }

    @Test
    public void capabilityChangesReachTheEngine() {
        // Before any change, the state set up by TLKitRun.start reads as 1 for the permission and
        // location mode, and power saving off reads as 0.
        assertEquals(1, PalStore.lastCapability("OnLocationPermissionUpdated"));
        assertEquals(1, PalStore.lastCapability("OnLocationModeUpdated"));
        assertEquals(0, PalStore.lastCapability("OnPowerSaveModeUpdated"));

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Only the network provider is switched off while GPS stays on, yet the location mode is
        // expected to drop to 0.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        // The broadcast is sent by hand after the shadow change, then Ping and idle give the
        // engine a chance to read all three new states.
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        EngineManager.Instance().Ping(false, "test");
        TLKitRun.idle();

        assertEquals(0, PalStore.lastCapability("OnLocationPermissionUpdated"));
        assertEquals(0, PalStore.lastCapability("OnLocationModeUpdated"));
        assertEquals(1, PalStore.lastCapability("OnPowerSaveModeUpdated"));
    }

    @Test
    public void batteryLevelIsTheCurrentOne() {
        // No idle runs before the read, so the test expects BatteryLevel to reflect the current
        // sticky intent rather than a value kept from the broadcast at 80.
        app.sendStickyBroadcast(battery(79));
        // Read through reflection because pal is a private field of EngineManager.
        Pal pal = ReflectionHelpers.getField(EngineManager.Instance(), "pal");
        assertEquals(79, pal.capMgr.BatteryLevel());
    }

    @Test
    public void unregisteringAListenerTwiceIsHarmless() {
        NativeDeviceCapabilityListener listener = new NativeDeviceCapabilityListener(99);
        LocationModeManager modes = new LocationModeManager(app);
        PowerSaveModeManager power = new PowerSaveModeManager(app);
        modes.register(listener);
        power.register(listener);
        // The test passes as long as neither pass throws; it makes no assertion.
        for (int i = 0; i < 2; i++) { // the second finds no listener and no receiver
            modes.unregister(listener);
            power.unregister(listener);
        }
    }
}
