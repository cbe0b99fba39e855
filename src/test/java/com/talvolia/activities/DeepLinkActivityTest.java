package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.core.SessionStore;
import app.network.api.BackendServer;

import com.mivaren.apis.TLKit;
import com.talvolia.common.Backends;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = Backends.start();
    }

    @After
    public void tearDown() {
        // Only the engine is stopped, so the signed-in session left by a test is not undone here.
        Backends.stopEngine();
    }

    private static DeepLinkActivity open(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Setting the package confines the view intent to this app.
        intent.setPackage(app.getPackageName());
        return Robolectric.buildActivity(DeepLinkActivity.class, intent).setup().get();
    }

    /** Signs in through the deep link, as a new user would, with the permissions it asks for granted. */
    public static void signIn(String identity) {
        // Starts the backend itself, because callers from other test classes do not run this
        // class's setUp.
        Backends.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // With all four permissions already granted, the flow is expected to finish without asking
        // for any of them.
        assertResult(open("app://app.deep.link/login?identity=" + identity), true, "Login success");
    }

    public static void signOut() {
        assertResult(open("app://app.deep.link/logout"), true, "Logout success");
    }

    private static void assertResult(DeepLinkActivity activity, boolean success, String message) {
        Backends.waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(message, result.getStringExtra("message"));
        // The default is the opposite of the expected value, so a missing success extra fails the
        // check.
        assertEquals(success, result.getBooleanExtra("success", !success));
    }

    /**
     * Answers the permission request the activity makes with the request code, as Android does:
     * granting its first permission, or denying it.
     */
    private void answer(DeepLinkActivity activity, int requestCode, String permission, boolean grant) {
        ShadowActivity shadow = shadowOf(activity);
        // The request is made asynchronously after earlier steps, so the test waits until one is
        // queued before taking it.
        Backends.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        String[] permissions = shadow.getLastRequestedPermission().requestedPermissions;
        assertEquals(permission, permissions[0]);
        if (grant) {
            // The grant is recorded on the app before the result is delivered, so a later
            // permission check by the activity agrees with the result.
            shadowOf(app).grantPermissions(permission);
        }
        // The result carries the requested names and a single grant or denial under the extra keys
        // Android uses for permission results.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    @Test
    public void loginSwitchesAccountStartsServicesAsksPermissionsAndFinishes() {
        int before = backend.received.size();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        assertResult(open("app://app.deep.link/login?identity=first"), true, "Login success");
        assertEquals("first", SessionStore.getInstance(app).getIdentity());
        // Everything is revoked after the first login, so the second login has to ask for each
        // permission in turn.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        DeepLinkActivity activity = open("app://app.deep.link/login?identity=second");
        // The order of the answers below must match the order in which the activity asks; the
        // account switches and the SDK starts after the first of them.
        answer(activity, 1029, Manifest.permission.READ_PHONE_STATE, true);
        assertEquals("second", SessionStore.getInstance(app).getIdentity());
        assertTrue(TLKit.IsInitialized());
        answer(activity, 1030, Manifest.permission.ACTIVITY_RECOGNITION, true);
        answer(activity, 1027, Manifest.permission.ACCESS_FINE_LOCATION, true);
        // Denying only background location makes the whole login report failure, naming that
        // permission.
        answer(activity, 1028, Manifest.permission.ACCESS_BACKGROUND_LOCATION, false);
        assertResult(activity, false, "Missing Permissions: Background Location Permission");
        // Both logins are expected to reach the backend exactly once each, counted only among
        // requests received after the test began.
        assertEquals(2, backend.received.subList(before, backend.received.size()).stream()
                .filter("POST /v1/login"::equals).count());
    }

    @Test
    public void emptyIdentityIsRefused() {
        int before = backend.received.size();
        // An empty identity is refused before any request is sent and leaves no session behind.
        assertResult(open("app://app.deep.link/login?identity="), false, "The Uri is not valid");
        assertEquals(before, backend.received.size());
        assertFalse(SessionStore.getInstance(app).isLoggedIn());
    }

    @Test
    public void logoutStopsTheEngineAndFinishes() {
        signIn("driver");
        assertTrue(TLKit.IsInitialized());

        // Signing out must stop the SDK as well as end the session.
        signOut();
        assertFalse(TLKit.IsInitialized());
        assertFalse(SessionStore.getInstance(app).isLoggedIn());
    }
}
