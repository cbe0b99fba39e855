/*
 * Each test starts the SDK for a fresh random user and runs the foreground service it started
 * through create, start command and destroy. It then triggers one ping source: boot, package
 * replacement, a crash, or an intent with no action. Finally it checks whether ForegroundService
 * is asked to start again. serviceStarted pops Robolectric's queue of started services, so each
 * call consumes one start, and a later call reports only a newer start.
 */
package com.mivaren.internal.rescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mivaren.apis.Answer;
import com.mivaren.apis.objects.TLKitUpdateStatus;
import com.mivaren.apis.objects.TLMonitoringMode;
import com.mivaren.internal.EngineManager;
import com.mivaren.internal.FleetCloud;
import com.mivaren.internal.ForegroundService;
import com.mivaren.internal.TLKitRun;
import com.mivaren.internal.update.AutoUpdateManager;

import com.talvolia.common.Backends;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * KeepAlive and RestartWorker ping the engine; a ping brings back the foreground service that the
 * system ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work") // WorkManager keeps the emulated phone's time
public class KeepAliveTest {
    private final Application app = TLKitRun.app();
    /**
     * A random user keeps the update status given to FleetCloud in one test from being seen by
     * another.
     */
    private final String user = "keep-alive-" + UUID.randomUUID();

    @Before
    public void start() {
        TLKitRun.start(TLMonitoringMode.AUTOMATIC, user);
        // Popping the start made during TLKitRun.start leaves the queue empty, so serviceStarted
        // reports only starts caused by the test. Destroying the service leaves it ended, as
        // though the system had ended it.
        Robolectric.buildService(ForegroundService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).destroy();
    }

    @After
    public void stop() {
        TLKitRun.stop();
    }

    private boolean serviceStarted() {
        Intent started = shadowOf(app).getNextStartedService();
        // A null intent means no start is queued.
        return started != null && started.getComponent().getClassName().equals(ForegroundService.class.getName());
    }

    @Test
    public void bootPingsTheEngine() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TLKitRun.idle();
        assertTrue(serviceStarted());
    }

    @Test
    public void packageReplacedDropsTheKeptUpdateStatusAndPings() throws Exception {
        FleetCloud.giveSdkUpdateStatus(user, new JSONObject("{id: 1, updateAvailable: true, minimalTLKitVersion: '2.0'}"));
        Answer<TLKitUpdateStatus> fetched = new Answer<>();
        EngineManager.Instance().CheckSdkUpdateStatus(fetched);
        assertEquals("2.0", fetched.get().MinimalTLKitVersion()); // kept for 6 hours
        FleetCloud.giveSdkUpdateStatus(user, new JSONObject("{id: 1, updateAvailable: true, minimalTLKitVersion: '3.0'}"));
        // The cloud now holds 3.0 while the kept answer still says 2.0, so reading 3.0 afterwards
        // shows that the package broadcast dropped the kept status.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        TLKitRun.idle();
        // the kept status was dropped: the ping fetched the cloud's anew
        AutoUpdateManager updates = ReflectionHelpers.getField(EngineManager.Instance(), "autoUpdateManager");
        assertEquals("3.0", updates.GetSdkCurrentStatus().MinimalTLKitVersion());
        assertTrue(serviceStarted());
    }

    @Test
    public void intentWithoutActionIsDropped() {
        // Calls onReceive directly rather than through a broadcast, so only the receiver's own
        // check on the action can stop the ping.
        new KeepAlive().onReceive(app, new Intent());
        TLKitRun.idle();
        assertFalse(serviceStarted());
    }

    @Test
    public void crashSchedulesARestartThatPingsTheEngine() throws Exception {
        // Calls the handler the SDK installed over TLKitRun's counting one; a permit on crashes
        // shows the crash reached the saved handler.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        assertTrue(TLKitRun.crashes.tryAcquire(10, TimeUnit.SECONDS)); // handed on to the platform
        TLKitRun.idle();
        // Right after the crash, no restart has happened yet.
        assertFalse(serviceStarted());

        Backends.waitFor(() -> { // the app's WorkManager schedules and runs the restart on its own threads
            TLKitRun.pass(Duration.ofMinutes(1));
            return serviceStarted();
        });
        TLKitRun.idle();
        // The restart's start was popped by the last serviceStarted call, so false here means no
        // second start came after more idling.
        assertFalse(serviceStarted()); // once
    }
}
