package app.common.service;

import android.content.Context;

import app.core.SessionStore;
import app.util.PermissionUtils;

/**
 * What the push service needs of the app (registry slot 26): the session and the notification
 * permissions.
 */
public class AppComponent {

    public final SessionStore session;
    public final PermissionUtils permissions = new PermissionUtils();

    public AppComponent(Context context) {
        session = SessionStore.getInstance(context);
    }
}
