/*
 * Brackets every SDK test. start() and stop() must be paired: start saves the default
 * uncaught-exception handler and installs one that counts crashes, and stop restores it and
 * empties PalStore. Calling start twice without stop would save the counting handler as the one to
 * restore. idle and pass are how tests move work forward, since Robolectric runs posted messages
 * only when its loopers are told to.
 */
package com.mivaren.internal;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;


import com.mivaren.apis.Answer;
import com.mivaren.apis.Kit;
import com.mivaren.apis.TLKit;
import com.mivaren.apis.objects.TLLaunchOptions;
import com.mivaren.apis.objects.TLMonitoringMode;
import com.mivaren.internal.pal.PalStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Semaphore;

/**
 * Starts TLKit as the app does (signed in, permissions granted, GPS and network location on, the
 * platform's crash handler) and stops it again; runs the loopers the SDK posts to.
 */
public final class TLKitRun {
    /**
     * Set by start and put back by stop.
     */
    private static Thread.UncaughtExceptionHandler previousHandler;
    /** Released each time a crash reaches the platform's last-resort handler. */
    public static final Semaphore crashes = new Semaphore(0);

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void start(TLMonitoringMode mode) {
        // Tests that need no separate cloud state all sign in as "driver".
        start(mode, "driver");
    }

    public static void start(TLMonitoringMode mode, String user) {
        Application app = app();
        // A phone's clock shows the date, not the 100 ms Robolectric starts at.
        SystemClock.setCurrentTimeMillis(1_735_689_600_000L); // 2025-01-01
        // Granted before TLKit.Init, so the SDK finds every permission it asks about already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION,
                Manifest.permission.POST_NOTIFICATIONS);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The platform's last-resort handler, which the SDK's handler hands crashes on to.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        crashes.drainPermits();
        // Only releases a permit; the crash goes no further, so it does not end the test thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.release());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Answer<Object> answer = new Answer<>();
        TLKit.Init(app, "test", Kit.auth(user), mode, new TLLaunchOptions(), capability -> { }, () -> { }, answer);
        // Waits for Init's answer before running the loopers, so start returns with the SDK
        // initialized and its first posted work done.
        answer.get();
        idle();
    }

    public static void stop() {
        TLKit.Destroy(() -> { });
        // Runs the work Destroy posted before the handler is restored and PalStore is cleared, so
        // nothing recorded during shutdown survives into the next test.
        idle();
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        PalStore.clear();
    }

    /** Runs what is due on the main looper and on every background looper, until all are idle. */
    public static void idle() {
        // Three rounds, because running one looper can post to another; work posted during the
        // third round waits for the next idle.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // The main looper was idled just above, and loopers whose threads have ended are
                // skipped.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    try {
                        shadowOf(looper).idle();
                    } catch (IllegalStateException quitting) {
                        // A looper that has quit runs nothing more.
                    }
                }
            }
        }
    }

    /** Lets time pass, running what falls due. */
    public static void pass(Duration duration) {
        // idleFor moves the clock and runs what falls due on the main looper; idle then runs the
        // background loopers at the new time.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        idle();
    }
}
