/*
 * Sets up the test process for the local servers and lets tests wait on their replies. start()
 * writes a device id, starts the account server and the backend server, and returns the backend
 * server. waitFor() pumps the main looper until a condition holds. stopEngine() destroys the
 * engine and then waits for its completion callback.
 */
package com.talvolia.common;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;


import app.network.api.BackendServer;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.util.auth.AccountServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** What a phone gives the app (device id) and the stand-ins of its servers. */
public final class Backends {
    private Backends() {
    }

    public static BackendServer start() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AccountServer.start();
        return BackendServer.start(context);
    }

    /** Runs the main looper until the condition holds (answers come from server threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each pump, so a condition that never holds fails
            // after ten seconds instead of hanging the run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void stopEngine() {
        boolean[] done = {false};
        TLKit.Destroy(() -> done[0] = true);
        waitFor(() -> done[0]);
    }
}
