/*
 * Starts TLKit with a TLDefaultAuthenticationManager and checks that the engine's token comes from
 * the manager's register request to AccountServer. The manager reports its state through
 * state::set and TLKit.Init reports through the completion listener; the test idles the main
 * looper until the state arrives, then checks both, the token the engine store keeps for the
 * account, and the request on record.
 */
package com.mivaren.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;


import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.objects.TLCloudArea;
import com.mivaren.apis.objects.TLLaunchOptions;
import com.mivaren.apis.objects.TLMonitoringMode;
import com.mivaren.apis.util.auth.AccountServer;
import com.mivaren.apis.util.auth.TLAuthenticationResult;
import com.mivaren.apis.util.auth.TLDefaultAuthenticationManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineTokenTest {

    @Test
    public void engineGetsItsTokenFromTheDefaultManagersRegisterCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A phone has an ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        AccountServer server = AccountServer.start();
        AtomicReference<TLAuthenticationResult> state = new AtomicReference<>();
        AtomicReference<String> init = new AtomicReference<>();
        // Made for the EU area, which is why the register request is expected at "PRD.EU".
        TLDefaultAuthenticationManager manager = new TLDefaultAuthenticationManager(
                app, "key", TLCloudArea.EU, "dana@example.com", "pw", state::set);

        // The empty lambdas stand for the capability and sync listeners, which this test does not
        // watch.
        TLKit.Init(app, "test", manager, TLMonitoringMode.UNMONITORED, new TLLaunchOptions(),
                capability -> { }, () -> { }, new TLCompletionListener() {
                    @Override
                    public void OnSuccess() {
                        init.set("ok");
                    }

                    @Override
                    public void OnFail(int errorCode, String errorMessage) {
                        init.set(errorMessage);
                    }
                });
        // At most 1000 rounds of 10 ms, idling the main looper each round, since the manager's
        // state arrives through it.
        for (int i = 0; i < 1000 && state.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        try {
            assertEquals("ok", init.get());
            assertEquals(TLAuthenticationResult.State.authenticated, state.get().state);
            assertNotNull(manager.AccessToken());
            // The engine store must hold the same token under the account's user name as the
            // manager.
            assertEquals(manager.AccessToken(), EngineStore.account("dana@example.com").token);
            assertTrue(server.received.contains("PRD.EU /v1/identity-easy-register"));
        } finally {
            // In finally, so the kit is destroyed and the looper idled even when an assertion
            // fails, leaving the next test free to init.
            TLKit.Destroy(() -> { });
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
