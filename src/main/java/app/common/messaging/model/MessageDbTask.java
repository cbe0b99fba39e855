/*
 * Counts and notifies in one step: run calls db.addUnread for the channel and passes the returned
 * count to the callback. The callback runs on the same executor thread, so it must move any UI
 * work itself, as MessageSaveCallback does.
 */
package app.common.messaging.model;

import app.common.service.MessageSaveCallback;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Saves a pushed chat message to the messaging database (one more unread message in its channel)
 * and hands the channel's unread count to the callback. Runs on the database's executor.
 */
public class MessageDbTask implements Runnable {

    public final MessagingDB db;
    public final MessageSaveCallback callback;
    public final String channelSid;

    public MessageDbTask(MessagingDB db, MessageSaveCallback callback, String channelSid) {
        this.db = db;
        this.callback = callback;
        this.channelSid = channelSid;
    }

    @Override
    public void run() {
        callback.onSaved(db.addUnread(channelSid));
    }
}
