/*
 * Checks the application's service wiring and its engine lifecycle. signIn logs in through the
 * account manager's backend client and returns the error text, or null on success. run wraps a
 * ServiceCallback call the same way and returns the failure message or null once either callback
 * fires. The first test simulates a new process by clearing the SessionStore and ServiceRegistry
 * singletons and calling onCreate again. The second walks through sign-in, startServices,
 * changeMonitorMode and logout in that order.
 */
package com.talvolia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.MonitorMode;
import app.core.SessionStore;
import app.fleet.AccountManager;
import app.fleet.ClientState;
import app.fleet.FeatureManager;
import app.fleet.LoginResponseHandler;
import app.fleet.PlaceService;
import app.fleet.ServiceRegistry;
import app.network.ApiError;

import com.mivaren.apis.TLKit;

import managers.OrganizationManager;
import managers.VehicleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BWApplicationTest {

    private final BWApplication app = (BWApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Backends.stopEngine();
    }

    /** Signs in through the account's backend client; the answer is the error, null on success. */
    private String signIn(String identity, String password) {
        AccountManager account = (AccountManager) ServiceRegistry.getInstance(app).getService(23);
        // answer[1] marks that a callback fired and answer[0] holds any error, so null means
        // success only once the wait has ended.
        String[] answer = {null, null};
        account.apiClient.login(identity, password, new LoginResponseHandler(account, false, identity,
                new AccountManager.LoginListener() {
                    @Override public void onError(ApiError error) { answer[0] = error.toString(); answer[1] = "done"; }
                    @Override public void onSuccess() { answer[1] = "done"; }
                }));
        Backends.waitFor(() -> answer[1] != null);
        return answer[0];
    }

    private static String run(java.util.function.Consumer<BWApplication.ServiceCallback> call) {
        String[] answer = {null, null};
        call.accept(new BWApplication.ServiceCallback() {
            @Override public void onSuccess() { answer[1] = "done"; }
            @Override public void onFailure(String message) { answer[0] = message; answer[1] = "done"; }
        });
        Backends.waitFor(() -> answer[1] != null);
        return answer[0];
    }

    @Test
    public void servicesStartWithTheAppAndASignedInSessionSurvivesARestart() {
        Object account = ServiceRegistry.getInstance(app).getService(23);
        Object fleets = ServiceRegistry.getInstance(app).getService(2);
        // One registry object fills several roles: the one under 23 is both ClientState and
        // VehicleManager, and the one under 2 is three types. The engine is not yet initialized.
        assertTrue(account instanceof ClientState && account instanceof VehicleManager);
        assertTrue(fleets instanceof FeatureManager && fleets instanceof OrganizationManager
                && fleets instanceof PlaceService);
        assertFalse(TLKit.IsInitialized());

        Backends.start();
        // An empty password fails with the message shown. The session from the second call is the
        // one the restart below must keep.
        assertEquals("Username and password are required", signIn("driver", ""));
        assertEquals(null, signIn("driver", "secret"));

        // A new process: the engine and the in-memory services are gone, the preferences stay.
        Backends.stopEngine();
        // Clearing both singletons drops the in-memory state, so onCreate builds them again from
        // what was stored. The engine starting on its own shows that the saved session is picked
        // up.
        ReflectionHelpers.setStaticField(SessionStore.class, "instance", null);
        ReflectionHelpers.setStaticField(ServiceRegistry.class, "instance", null);
        app.onCreate();
        Backends.waitFor(TLKit::IsInitialized);
        assertEquals("driver", SessionStore.getInstance(app).getIdentity());
    }

    @Test
    public void startServicesStartsTheEngineInTheAskedModeAndChangeMonitorModeChangesIt() {
        Backends.start();
        // Before sign-in, startServices fails with "Not signed in", so signing in must come before
        // starting.
        assertEquals("Not signed in", run(cb -> app.startServices(true, false, cb)));
        signIn("driver", "secret");

        assertEquals(null, run(cb -> app.startServices(true, false, cb)));
        assertTrue(TLKit.IsInitialized());
        assertTrue(TLKit.EngineUtils().IsMonitoringTrips());

        // UNMONITORED_FORCED keeps the engine initialized but stops trip monitoring, and
        // getTrackingState reports that mode.
        assertEquals(null, run(cb -> app.changeMonitorMode(MonitorMode.State.UNMONITORED_FORCED, true, false, cb)));
        assertTrue(TLKit.IsInitialized());
        assertFalse(TLKit.EngineUtils().IsMonitoringTrips());
        assertEquals(MonitorMode.State.UNMONITORED_FORCED, app.getTrackingState(false));

        // Logout stops the engine and clears the stored session.
        assertEquals(null, run(app::logout));
        assertFalse(TLKit.IsInitialized());
        assertFalse(SessionStore.getInstance(app).isLoggedIn());
    }
}
