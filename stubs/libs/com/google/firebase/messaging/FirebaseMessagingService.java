package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by any registry):
 * the service the push library hands new tokens and messages to. Only the members the app calls.
 */
public class FirebaseMessagingService extends Service {

    /** A new registration token: FirebaseMessaging.getToken() answers it from now on. */
    public void onNewToken(String token) {
        // Reaches FirebaseMessaging only if an override calls super; the real onNewToken does
        // nothing.
        FirebaseMessaging.getInstance().token = token;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
