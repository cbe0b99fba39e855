/*
 * Starts the SDK for a fresh user, gives FleetCloud an update status, and uses check() to see
 * whether CheckSdkUpdateStatus answers at once from its cache or has to ask. charge() puts the app
 * in the background, reports stillness and a network of the given kind, then plugs the charger in.
 * The tests expect that to trigger an update attempt, which stops ForegroundService. Because of
 * the instrumented packages, TLKitRun.pass ages both the cache and the time between attempts.
 */
package com.mivaren.internal.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Process;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.mivaren.apis.Answer;
import com.mivaren.apis.objects.TLKitUpdateStatus;
import com.mivaren.apis.objects.TLMonitoringMode;
import com.mivaren.internal.EngineManager;
import com.mivaren.internal.ForegroundService;
import com.mivaren.internal.FleetCloud;
import com.mivaren.internal.TLKitRun;
import com.mivaren.internal.playservices.ActivityRecognitionStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

/** The SDK update check: its 6-hour cache and the attempts at updating while the phone charges. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"androidx.work", "com.mivaren.internal.update"}) // on the emulated phone's clock
public class AutoUpdateManagerTest {
    private final Application app = TLKitRun.app();
    private final String user = "updates-" + UUID.randomUUID();

    @Before
    public void start() {
        TLKitRun.start(TLMonitoringMode.AUTOMATIC, user);
    }

    @After
    public void stop() {
        TLKitRun.stop();
    }

    // An answer that is done as soon as the call returns was served from the cache; one that is
    // not done had to be fetched.
    private Answer<TLKitUpdateStatus> check() {
        Answer<TLKitUpdateStatus> answer = new Answer<>();
        EngineManager.Instance().CheckSdkUpdateStatus(answer);
        return answer;
    }

    /** The cloud holds an update to version 2.0; the check fetches it. */
    private void update() throws Exception {
        // Without this, the engine knows of no update and the check answers null.
        FleetCloud.giveSdkUpdateStatus(user, new JSONObject("{updateAvailable: true, minimalTLKitVersion: '2.0'}"));
        assertEquals("2.0", check().get().MinimalTLKitVersion());
    }

    @Test
    public void engineAnswerIsKeptForSixHours() throws Exception {
        Answer<TLKitUpdateStatus> asked = check();
        assertFalse(asked.done); // the engine is asked
        assertNull(asked.get()); // and knows of no update, which is not kept
        // A second check right after the null answer is still not done, so the null was not kept.
        assertFalse(check().done);

        update(); // a non-empty answer is kept
        // Five hours and 59 minutes after the fetch, the answer is still kept.
        TLKitRun.pass(Duration.ofHours(6).minusMinutes(1));
        Answer<TLKitUpdateStatus> kept = check();
        assertTrue(kept.done);
        assertEquals("2.0", kept.value.MinimalTLKitVersion());

        // One more minute reaches exactly 6 hours, and the check has to ask again, so a kept
        // answer does not last to the full 6 hours.
        TLKitRun.pass(Duration.ofMinutes(1));
        assertFalse(check().done);
    }

    /** In the background, stationary, on the given network; then the charger is plugged in. */
    private void charge(int transport) throws Exception {
        // Listing this process as cached tells the SDK the app is in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        // STILL with 90 out of 100 confidence is how the phone reports being stationary.
        ActivityRecognitionStandIn.simulateActivity(app, new ActivityRecognitionResult(
                new DetectedActivity(DetectedActivity.STILL, 90), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        TLKitRun.idle();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The chosen transport is set on the active network, so the SDK sees Wi-Fi or cellular as
        // the current connection.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // A disconnect goes out before the connect, so every call, including the second and third
        // in one test, presents a fresh plug-in.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        TLKitRun.idle();
    }

    @Test
    public void firstAttemptSuspendsMonitoringOnWifi() throws Exception {
        update();
        charge(NetworkCapabilities.TRANSPORT_WIFI);
        // On Wi-Fi, the first attempt already stops the foreground service.
        assertFalse(ForegroundService.isRunning());
    }

    @Test
    public void secondAttemptSuspendsOnAnyNetworkAndTheThirdLocksTheVersion() throws Exception {
        update();
        charge(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertTrue(ForegroundService.isRunning()); // a first attempt waits for Wi-Fi

        // After 37 hours, a second charge on cellular is enough to stop the service, and a ping
        // does not bring it back while the attempt lasts.
        TLKitRun.pass(Duration.ofHours(37));
        charge(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertFalse(ForegroundService.isRunning());
        EngineManager.Instance().Ping(false, "test");
        assertFalse(ForegroundService.isRunning()); // the update has its chance

        // Another 37 hours (74 in all) ends the attempt, so a ping restarts the service. A third
        // charge leaves it running, and version 2.0 is then locked from further attempts.
        TLKitRun.pass(Duration.ofHours(37));
        EngineManager.Instance().Ping(false, "test");
        assertTrue(ForegroundService.isRunning()); // that attempt is over
        charge(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertTrue(ForegroundService.isRunning());
        assertTrue(AutoUpdateState.getInstance(app).attemptLocked("2.0"));
    }
}
