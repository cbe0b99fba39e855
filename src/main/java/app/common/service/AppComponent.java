/*
 * Built once from a context. The session comes from the SessionStore singleton, and a Room
 * database is built under MessagingDB.NAME. The push token is filled in later.
 */
package app.common.service;

import android.content.Context;

import androidx.room.Room;

import app.core.SessionStore;
import app.util.PermissionUtils;

import com.talvolia.messaging.db.MessagingDB;

/**
 * What the push service needs of the app (registry slot 26): the session, the notification
 * permissions, the messaging database and the current push token.
 */
public class AppComponent {

    public final SessionStore session;
    public final PermissionUtils permissions = new PermissionUtils();
    public final MessagingDB messagingDB;
    /** The current push token (PushTokenCallback); null until known. */
    public volatile String pushToken;

    public AppComponent(Context context) {
        session = SessionStore.getInstance(context);
        // Room opens the database only on first use and by default refuses queries on the main
        // thread, so reads and writes belong on a worker, such as the executor MessageDbTask runs
        // on.
        messagingDB = Room.databaseBuilder(context, MessagingDB.class, MessagingDB.NAME).build();
    }
}
