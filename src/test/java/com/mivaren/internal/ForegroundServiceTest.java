/*
 * Checks that ForegroundService follows the kit as TLKitRun starts and stops it in a given
 * monitoring mode. Robolectric's shadows record which services were started, so the test reads the
 * start intent, builds the service from it, runs create and startCommand and inspects its
 * foreground notification, then checks that stopping the kit ends the service. A context whose
 * start throws covers the case where the system refuses the start.
 */
package com.mivaren.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ForegroundServiceStartNotAllowedException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.mivaren.R;
import com.mivaren.apis.objects.TLMonitoringMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

/** The foreground service runs, with its notification, while TLKit monitors. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    /**
     * The application TLKitRun uses, whose shadow records the services that get started.
     */
    private final Application app = TLKitRun.app();

    @After
    public void stop() {
        TLKitRun.stop();
    }

    @Test
    public void runsWithItsNotificationWhileMonitoring() {
        TLKitRun.start(TLMonitoringMode.AUTOMATIC);
        // Starting in AUTOMATIC must have asked for ForegroundService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        // The shadow only records the intent, so the service is built from it and taken through
        // create and startCommand by hand.
        ForegroundService service = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        assertEquals(app.getString(R.string.tlkit_foreground_service_notif_text),
                shadowOf(shadow.getLastForegroundNotification()).getContentText());

        TLKitRun.stop();
        // Stopping the kit removes the foreground state and the service stops itself.
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.isStoppedBySelf());
    }

    @Test
    public void notStartedUnmonitored() {
        TLKitRun.start(TLMonitoringMode.UNMONITORED);
        // In UNMONITORED mode no service start is asked for.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startRefusedInTheBackgroundIsIssuedAgainLater() {
        Context background = new ContextWrapper(app) { // Android 12+ refuses it, the app being battery-optimised
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new ForegroundServiceStartNotAllowedException("app in the background");
            }
        };
        // The refusal is reported as false and the service is not counted as running.
        assertFalse(ForegroundService.start(background));
        assertFalse(ForegroundService.isRunning());

        // A later start of the kit in AUTOMATIC asks for the service again.
        TLKitRun.start(TLMonitoringMode.AUTOMATIC);
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
