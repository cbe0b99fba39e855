/*
 * Stores the push token that a Play services task delivers. Registered as the task's success
 * listener, it writes each token it receives into the shared AppComponent, where the chat client
 * reads it.
 */
package app.common.service;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Receives the current push token and keeps it in the app component for the chat client.
 */
public class PushTokenCallback implements OnSuccessListener<String> {

    public final AppComponent appComponent;

    public PushTokenCallback(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    @Override
    public void onSuccess(String token) {
        // Each success overwrites the token kept before, so the component holds the token
        // delivered last.
        appComponent.pushToken = token;
    }
}
