package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not served by any registry): hands out
 * the registration token last given to the messaging service. Only the members the app calls.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    volatile String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** The current registration token; fails while none was issued. */
    public Task<String> getToken() {
        // Fails until onNewToken has run, whereas the real getToken requests a token itself.
        String current = token;
        if (current == null) {
            return Tasks.forException(new java.io.IOException("SERVICE_NOT_AVAILABLE"));
        }
        return Tasks.forResult(current);
    }
}
