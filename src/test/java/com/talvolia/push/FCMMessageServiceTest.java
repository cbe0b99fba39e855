/*
 * Robolectric tests of the push service. A test may first sign in against the local servers. It
 * then feeds RemoteMessages built from key/value pairs to onNewToken or onMessageReceived and
 * checks what reaches the engine, the messaging database and the notification manager. The fields
 * are set per test instance, so each test gets a fresh service, and tearDown stops the engine
 * afterwards.
 */
package com.talvolia.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.os.Bundle;

import app.common.service.AppComponent;
import app.fleet.AccountManager;
import app.fleet.LoginResponseHandler;
import app.fleet.ServiceRegistry;
import app.network.ApiError;

import com.google.firebase.messaging.RemoteMessage;
import com.mivaren.apis.TLKit;
import com.talvolia.common.BWApplication;
import com.talvolia.common.Backends;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class FCMMessageServiceTest {

    private final BWApplication app = (BWApplication) RuntimeEnvironment.getApplication();
    private final FCMMessageService service = Robolectric.setupService(FCMMessageService.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @After
    public void tearDown() {
        Backends.stopEngine();
    }

    /** Signs in as "driver" through the account's backend client and starts the services. */
    private void signIn() {
        Backends.start();
        AccountManager account = (AccountManager) ServiceRegistry.getInstance(app).getService(23);
        boolean[] done = {false, false};
        // The login handler sets done[0] on error as well as on success. A failed login therefore
        // surfaces later, through startServices or the assertions, not here.
        account.apiClient.login("driver", "secret", new LoginResponseHandler(account, false, "driver",
                new AccountManager.LoginListener() {
                    @Override public void onError(ApiError error) { done[0] = true; }
                    @Override public void onSuccess() { done[0] = true; }
                }));
        Backends.waitFor(() -> done[0]);
        // onFailure throws an AssertionError and done[1] is then never set. If the throw does not
        // reach the test thread, waitFor times out instead.
        app.startServices(true, false, new BWApplication.ServiceCallback() {
            @Override public void onSuccess() { done[1] = true; }
            @Override public void onFailure(String message) { throw new AssertionError(message); }
        });
        Backends.waitFor(() -> done[1]);
    }

    /**
     * Arguments are taken two at a time, key then value; for example ("from", "chat") gives a
     * bundle with from=chat. An odd count reads past the array and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static RemoteMessage push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /**
     * Calls the static account(String) of a class loaded by name, using reflection. This fails
     * with ClassNotFoundException if that class is not on the test classpath.
     */
    private static Object engineAccount(String user) throws ClassNotFoundException {
        return ReflectionHelpers.callStaticMethod(Class.forName("com.mivaren.internal.EngineStore"), "account",
                ClassParameter.from(String.class, user));
    }

    @Test
    public void aNewTokenReachesTheEngineWhenSignedIn() throws Exception {
        signIn();
        service.onNewToken("token-1");
        // The main looper is idled only once before reading, so the token must reach both stores
        // through work that was already posted there.
        ShadowLooper.idleMainLooper();
        assertEquals("token-1", ReflectionHelpers.getField(engineAccount("driver"), "pushToken"));
        assertEquals("token-1", ((AppComponent) ServiceRegistry.getInstance(app).getService(26)).pushToken);
    }

    @Test
    public void chatPushesAreSavedAndShownAndOnDutyPushesRefreshTheOnDutyState() {
        signIn();
        AppComponent component = (AppComponent) ServiceRegistry.getInstance(app).getService(26);
        service.onMessageReceived(push("from", "chat", "channel_id", "CH1", "author", "Ann", "twi_body", "Hi"));
        service.onMessageReceived(push("from", "chat", "channel_id", "CH1", "author", "Ann", "twi_body", "There?"));
        // Two chat pushes on the same channel. The wait passes only once they are merged into a
        // single notification titled "2 new messages".
        Backends.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1
                && "2 new messages".equals(title(shadowOf(notifications).getAllNotifications().get(0))));
        try (Cursor c = component.messagingDB.query("SELECT unread FROM channel WHERE sid = ?", new Object[]{"CH1"})) {
            assertTrue(c.moveToFirst());
            // The channel row's unread count is 2, one for each push.
            assertEquals(2, c.getInt(0));
        }
        // The merged notification shows the body of the latest push.
        assertEquals("There?", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // Monitoring is switched off first, so the wait below can only pass when the on-duty push
        // turns it back on.
        TLKit.EngineUtils().MonitorTrips(false);
        service.onMessageReceived(push("tlkit", "{\"type\":\"ONDUTY_EVENT\"}", "alert", "You are on duty"));
        Backends.waitFor(() -> TLKit.EngineUtils().IsMonitoringTrips());
        // The alert is looked up by tag DefaultChannelSid and id 0.
        Notification alert = shadowOf(notifications).getNotification("DefaultChannelSid", 0);
        assertEquals("You are on duty", alert.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aChatPushWhileSignedOutIsDropped() throws Exception {
        // There is no signIn here, so the push arrives while the app is signed out.
        service.onMessageReceived(push("channel_id", "CH1", "twi_body", "Hi"));
        // What the database would have been given runs before this.
        java.util.concurrent.FutureTask<Void> flush = new java.util.concurrent.FutureTask<>(() -> null);
        ((AppComponent) ServiceRegistry.getInstance(app).getService(26)).messagingDB.executor.execute(flush);
        // flush.get() blocks until the no-op task has run on the database executor. The idle then
        // drains the main looper, so any notification posted late would still be counted.
        flush.get();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    private static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
