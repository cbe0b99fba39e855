package com.mivaren.internal.rescue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mivaren.apis.objects.TLKitUpdateStatus;
import com.mivaren.apis.objects.TLMonitoringMode;
import com.mivaren.internal.EngineManager;
import com.mivaren.internal.ForegroundService;
import com.mivaren.internal.TLKitRun;
import com.mivaren.internal.update.AutoUpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * KeepAlive and RestartWorker ping the engine; a ping brings back the foreground service that the
 * system ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work") // WorkManager keeps the emulated phone's time
public class KeepAliveTest {
    private final Application app = TLKitRun.app();

    @Before
    public void start() {
        TLKitRun.start(TLMonitoringMode.AUTOMATIC);
        Robolectric.buildService(ForegroundService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).destroy();
    }

    @After
    public void stop() {
        TLKitRun.stop();
    }

    private boolean serviceStarted() {
        Intent started = shadowOf(app).getNextStartedService();
        return started != null && started.getComponent().getClassName().equals(ForegroundService.class.getName());
    }

    @Test
    public void bootPingsTheEngine() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TLKitRun.idle();
        assertTrue(serviceStarted());
    }

    @Test
    public void packageReplacedDropsTheKeptUpdateStatusAndPings() {
        AutoUpdateManager updates = ReflectionHelpers.getField(EngineManager.Instance(), "autoUpdateManager");
        AutoUpdateManager.storeSdkUpdateStatus(updates, new TLKitUpdateStatus("{\"updateAvailable\":true}"));
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        TLKitRun.idle();
        assertNull(updates.GetSdkCurrentStatus());
        assertTrue(serviceStarted());
    }

    @Test
    public void intentWithoutActionIsDropped() {
        new KeepAlive().onReceive(app, new Intent());
        TLKitRun.idle();
        assertFalse(serviceStarted());
    }

    @Test
    public void crashSchedulesARestartThatPingsTheEngine() throws Exception {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        assertTrue(TLKitRun.crashes.tryAcquire(10, TimeUnit.SECONDS)); // handed on to the platform
        TLKitRun.idle();
        assertFalse(serviceStarted());

        TLKitRun.pass(Duration.ofMinutes(1));
        assertTrue(serviceStarted());
    }
}
