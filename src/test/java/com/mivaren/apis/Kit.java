/*
 * Starts TLKit in a test for a user whose authentication manager holds a token already. It can
 * also capture the engine's token request so a test answers it itself. init() returns the Answer
 * without waiting, while start() waits for it and uses a random user. stop() destroys the kit and
 * runs what that posts.
 */
package com.mivaren.apis;

import android.app.Application;
import android.provider.Settings;


import com.mivaren.apis.listeners.TLKitSyncListener;
import com.mivaren.apis.objects.TLLaunchOptions;
import com.mivaren.apis.objects.TLMonitoringMode;
import com.mivaren.apis.util.auth.TLAuthenticationManager;
import com.mivaren.internal.auth.AuthenticationClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;

/** Starts TLKit for a test as a signed-in user of its own, and stops it again. */
public final class Kit {
    private Kit() {
    }

    /** An auth manager whose user holds a token already. */
    public static TLAuthenticationManager auth(String user) {
        return auth(user, null);
    }

    /** As auth(user); with held, the engine's request for the token waits there for the test to answer it. */
    public static TLAuthenticationManager auth(String user, AuthenticationClient[] held) {
        // RetrieveToken either answers at once with the user's name or, when held is given, parks
        // the client in held[0] for the test to answer later.
        return new TLAuthenticationManager(result -> { }) {
            @Override public String AccessToken() { return "token"; }
            @Override public String ApiKey() { return "key"; }
            @Override public String Host() { return "http://localhost"; }
            @Override public String HostPersonal() { return "http://localhost"; }
            @Override public void RetrieveToken(AuthenticationClient client) {
                if (held != null) held[0] = client; else client.OnUpdateToken(0, user, "token");
            }
            // A token reported invalid is fetched again the same way, so with held a new request
            // replaces the parked client.
            @Override public void OnInvalidToken(int flags, AuthenticationClient client) { RetrieveToken(client); }
            @Override public String User() { return user; }
            @Override public String UserSignature() { return user; }
            @Override public void OnDestroy() { }
        };
    }

    public static Answer<Object> init(String user, TLMonitoringMode mode, TLKitSyncListener sync) {
        return init(auth(user), mode, sync);
    }

    public static Answer<Object> init(TLAuthenticationManager auth, TLMonitoringMode mode, TLKitSyncListener sync) {
        // The Answer is returned unanswered; callers decide whether to wait through get() or read
        // error().
        Answer<Object> answer = new Answer<>();
        Application app = RuntimeEnvironment.getApplication();
        // A phone has an ANDROID_ID, which the engine's device data is keyed on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        TLKit.Init(app, "test", auth, mode, new TLLaunchOptions(),
                capability -> { }, sync, answer);
        return answer;
    }

    /** Starts TLKit unmonitored for a new user; answers its name. */
    public static String start() {
        // A random user keeps each test's data apart from every other test's.
        String user = "user-" + UUID.randomUUID();
        // get() runs the looper and fails the test if the kit did not start.
        init(user, TLMonitoringMode.UNMONITORED, () -> { }).get();
        return user;
    }

    public static void stop() {
        // Idling after Destroy runs whatever the shutdown posted to the main looper before the
        // next test starts the kit.
        TLKit.Destroy(() -> { });
        ShadowLooper.idleMainLooper();
    }
}
