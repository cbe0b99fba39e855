/*
 * Gives the messaging database its file name and a single-thread executor, and counts unread
 * pushed messages per channel. The counts live in the channel table that the concrete database
 * creates. addUnread opens the writable database and runs its SQL directly, so it blocks its
 * caller.
 */
package com.talvolia.messaging.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The messaging database (Room, written by hand; Room.databaseBuilder finds MessagingDB_Impl by
 * name): per chat channel, how many pushed messages arrived unread. Work on it runs on its executor.
 */
public abstract class MessagingDB extends RoomDatabase {

    public static final String NAME = "messaging.db";

    /** Runs the database work, one task at a time, off the main thread. */
    public final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Counts one more unread message in the channel.
     *
     * @return the channel's unread messages, this one included
     */
    public int addUnread(String channelSid) {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // The insert adds the channel's row at zero only when it is missing, so the update
            // always has a row to add one to. A new channel ends at 1; one already at 3 ends at 4.
            db.execSQL("INSERT OR IGNORE INTO channel (sid, unread) VALUES (?, 0)", new Object[]{channelSid});
            db.execSQL("UPDATE channel SET unread = unread + 1 WHERE sid = ?", new Object[]{channelSid});
            int unread;
            // The count is read back inside the same transaction, so the value returned is the one
            // just written.
            try (Cursor c = query("SELECT unread FROM channel WHERE sid = ?", new Object[]{channelSid})) {
                c.moveToFirst();
                unread = c.getInt(0);
            }
            db.setTransactionSuccessful();
            return unread;
        } finally {
            // If a statement throws before setTransactionSuccessful, endTransaction rolls back
            // both the insert and the increment.
            db.endTransaction();
        }
    }
}
