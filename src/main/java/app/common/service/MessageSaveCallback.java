/*
 * Called on the database thread with the channel's unread count. It stores the count in the shared
 * NotificationTask and posts that task to the main looper.
 */
package app.common.service;

import android.os.Handler;
import android.os.Looper;

import app.common.messaging.notification.NotificationTask;

/**
 * Told when a pushed chat message is saved: shows its notification on the main thread, unless the
 * user signed out meanwhile.
 */
public class MessageSaveCallback {

    public final AppComponent appComponent;
    public final NotificationTask notificationTask;

    public MessageSaveCallback(AppComponent appComponent, NotificationTask notificationTask) {
        this.appComponent = appComponent;
        this.notificationTask = notificationTask;
    }

    /** The message is saved; its channel now holds this many unread messages. */
    public void onSaved(int unread) {
        // A signed-out user gets no notification, even though the message has already been saved.
        if (!appComponent.session.isSignedIn()) {
            return;
        }
        // The count is set before posting, so the task's run on the main thread sees the new
        // count.
        notificationTask.unread = unread;
        new Handler(Looper.getMainLooper()).post(notificationTask);
    }
}
