/*
 * Tests the account helpers and TLDefaultAuthenticationManager against AccountServer, which logs
 * each request it receives as target, area and path in received. setUp gives the device an
 * ANDROID_ID, starts the server, clears its log and initialises the helpers with the app, so each
 * test sees only its own requests. Answers arrive through the main looper, so tests wait with
 * await, which idles the looper, and compare the strings that callback builds from each outcome.
 */
package com.mivaren.apis.util.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.mivaren.apis.objects.TLCloudArea;
import com.mivaren.apis.objects.TLCloudTarget;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TLAuthenticationTest {
    private Application app;
    private AccountServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A device always has an ANDROID_ID (the SDK's device id comes from it); Robolectric sets none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = AccountServer.start();
        // Cleared because one test below compares received as an exact list.
        server.received.clear();
        TLAuthenticationHelpers.initialize(app);
    }

    /** Waits (running the main looper) until the answer is set. */
    static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; each round idles the main looper so
        // that callbacks posted there can run. On timeout it returns null, and the caller's
        // assertion fails.
        for (int i = 0; i < 1000 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }

    /**
     * Flattens an outcome to "fail <code> <message>" or to "ok <id> <whether accessToken is
     * non-empty>"; an answer with no id gives 0.
     */
    static TLAuthenticationHelpers.RequestCallback<JSONObject> callback(AtomicReference<String> answer) {
        return new TLAuthenticationHelpers.RequestCallback<JSONObject>() {
            @Override
            public void onFail(int statusCode, String message) {
                answer.set("fail " + statusCode + " " + message);
            }

            @Override
            public void onSuccess(JSONObject object) {
                answer.set("ok " + object.optInt("id") + " " + !object.optString("accessToken").isEmpty());
            }
        };
    }

    /**
     * Writes the target meta-data key into the app's package info, the value Host and HostPersonal
     * read to pick the target.
     */
    private void target(String value) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.tourmalinelabs.target", value);
    }

    @Test
    public void eachAccountCallSendsItsRequestAndHandsTheAnswerToItsListener() throws Exception {
        AtomicReference<String> login = new AtomicReference<>(), loginMT = new AtomicReference<>(),
                sso = new AtomicReference<>(), register = new AtomicReference<>(), reset = new AtomicReference<>();
        // All five calls are started before any await, so they run side by side and the request
        // check uses containsAll, not order.
        TLAuthenticationHelpers.login("key", TLCloudArea.EU, "ann", "pw", callback(login));
        TLAuthenticationHelpers.loginMT("key", "ann", "pw", null, callback(loginMT));
        TLAuthenticationHelpers.loginSSO("key", "google", "sso-token", "reg", callback(sso));
        TLAuthenticationHelpers.registerMT("key",
                TLAuthenticationRegisterRequest.withExternalId("X1", "pw", "en"), callback(register));
        TLAuthenticationHelpers.sendPasswordReset("key", TLCloudArea.US, "ann", callback(reset));

        assertTrue(await(login).matches("ok [1-9]\\d* true"));
        // The multi-tenant login for the same user must give the identical string: the same id,
        // with a token.
        assertEquals(login.get(), await(loginMT));
        assertTrue(await(sso).matches("ok [1-9]\\d* true"));
        assertTrue(await(register).matches("ok [1-9]\\d* true"));
        // A password reset answers with neither id nor token, hence 0 and false.
        assertEquals("ok 0 false", await(reset));
        // loginMT, SSO and register go to the US area even though login used EU.
        assertTrue(server.received.containsAll(Arrays.asList(
                "PRD.EU /v1/identity-login", "PRD.US /v1/multi-tenant/identity-login",
                "PRD.US /v1/multi-tenant/sso-identity-register", "PRD.US /v1/multi-tenant/identity-register",
                "PRD.US /v1/identity-send-password-reset")));
    }

    @Test
    public void emptyUserNameOrPasswordIsRefused() throws Exception {
        AtomicReference<String> login = new AtomicReference<>(), reset = new AtomicReference<>();
        TLAuthenticationHelpers.login("key", TLCloudArea.US, "ann", "", callback(login));
        TLAuthenticationHelpers.sendPasswordReset("key", TLCloudArea.US, "", callback(reset));
        // An empty password or user name is refused through onFail with 400 by the helpers, while
        // the manager constructor throws.
        assertEquals("fail 400 Missing api-key or empty field", await(login));
        assertEquals("fail 400 Missing api-key or empty field", await(reset));

        assertThrows(IllegalArgumentException.class, () ->
                new TLDefaultAuthenticationManager(app, "key", TLCloudArea.US, "", "pw", r -> { }));
        assertThrows(IllegalArgumentException.class, () ->
                new TLDefaultAuthenticationManager(app, "key", TLCloudArea.US, "ann", "", r -> { }));
    }

    @Test
    public void hostFollowsTargetAndArea() {
        // With no target set, both hosts are production; Host always uses the US area, while
        // HostPersonal follows the area it is given.
        assertEquals(server.url(TLCloudTarget.PRD, TLCloudArea.US), TLAuthenticationHelpers.Host(app));
        assertEquals(server.url(TLCloudTarget.PRD, TLCloudArea.EU), TLAuthenticationHelpers.HostPersonal(app, TLCloudArea.EU));
        target("STG");
        assertEquals(server.url(TLCloudTarget.STG, TLCloudArea.US), TLAuthenticationHelpers.Host(app));
        assertEquals(server.url(TLCloudTarget.STG, TLCloudArea.US), TLAuthenticationHelpers.HostPersonal(app, TLCloudArea.US));
        TLDefaultAuthenticationManager manager =
                new TLDefaultAuthenticationManager(app, "key", TLCloudArea.EU, "ann", "pw", r -> { });
        // The manager was made with EU, yet its Host stays in the US and only HostPersonal is in
        // the EU.
        assertEquals(server.url(TLCloudTarget.STG, TLCloudArea.US), manager.Host());
        assertEquals(server.url(TLCloudTarget.STG, TLCloudArea.EU), manager.HostPersonal());
        // Any value other than STG is production.
        target("stg");
        assertEquals(server.url(TLCloudTarget.PRD, TLCloudArea.US), TLAuthenticationHelpers.Host(app));
        // A host app whose manifest declares no meta-data is production too.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals(server.url(TLCloudTarget.PRD, TLCloudArea.US), TLAuthenticationHelpers.Host(app));

        // The area of a personal host named in account data.
        assertEquals(TLCloudArea.EU, TLAuthenticationHelpers.areaFromPersonalHost("bw-dev.eu.api.tl"));
        assertEquals(TLCloudArea.US, TLAuthenticationHelpers.areaFromPersonalHost("bw.api.tl"));
        assertEquals(TLCloudArea.US, TLAuthenticationHelpers.areaFromPersonalHost(null));
        assertThrows(RuntimeException.class, () -> TLAuthenticationHelpers.areaFromPersonalHost("example.org"));
    }

    @Test
    public void managerReusesItsTokenAndRegistersAgainWhenTheTokenIsInvalid() throws Exception {
        TLDefaultAuthenticationManager manager =
                new TLDefaultAuthenticationManager(app, "key", TLCloudArea.EU, "bob", "pw", r -> { });
        AtomicReference<String> first = new AtomicReference<>(), cached = new AtomicReference<>(),
                renewed = new AtomicReference<>();
        manager.RetrieveToken((id, user, token) -> first.set(id + " " + user + " " + token));
        // The token is the third space-separated part of the string built just above.
        String token = await(first).split(" ")[2];
        // cached is read without await, so a stored token must be handed back before RetrieveToken
        // returns, and no request is sent.
        manager.RetrieveToken((id, user, t) -> cached.set(t));
        assertEquals(token, cached.get());
        // A 401 makes the manager register again, and the new token must differ from the first.
        manager.OnInvalidToken(401, (id, user, t) -> renewed.set(t));
        assertTrue(!token.equals(await(renewed)));
        // Exactly two register requests prove that the cached call sent none.
        assertEquals(Arrays.asList("PRD.EU /v1/identity-easy-register", "PRD.EU /v1/identity-easy-register"),
                server.received);
    }

    @Test
    public void httpFailureReachesTheListenersFailure() throws Exception {
        String key = "com.tourmalinelabs.host.PRD.US";
        // Port 0 takes a free port; the socket closes at the end of this block, so the property
        // points the PRD.US host at a port nothing listens on.
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            System.setProperty(key, "http://" + closed.getInetAddress().getHostAddress() + ":" + closed.getLocalPort());
        }
        try {
            AtomicReference<String> login = new AtomicReference<>(), client = new AtomicReference<>();
            AtomicReference<TLAuthenticationResult> state = new AtomicReference<>();
            TLAuthenticationHelpers.loginMT("key", "ann", "pw", null, callback(login));
            // A refused connection reaches onFail with code -1 and a message beginning "Parsing
            // error".
            assertTrue(await(login).startsWith("fail -1 Parsing error"));

            TLDefaultAuthenticationManager manager =
                    new TLDefaultAuthenticationManager(app, "key", TLCloudArea.US, "ann", "pw", state::set);
            manager.RetrieveToken((id, user, token) -> client.set(id + "|" + user + "|" + token));
            // The manager hands its client id 0 with an empty user and token, and reports
            // unspecified_error.
            assertEquals("0||", await(client));
            assertEquals(TLAuthenticationResult.State.unspecified_error, await(state).state);
        } finally {
            // Runs in finally so that following tests begin with a freshly started account server
            // even when an assertion fails.
            AccountServer.start();
        }
    }
}
