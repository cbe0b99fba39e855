/*
 * Supplies the concrete messaging database: an open helper at schema version 1 whose callback
 * creates the channel table, a change tracker over it, and clearing of it. addUnread in
 * MessagingDB relies on this table's shape: one row per channel sid, with a non-null count.
 */
package com.talvolia.messaging.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * What Room's annotation processor would generate for MessagingDB, reduced to what it uses.
 */
public final class MessagingDB_Impl extends MessagingDB {
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Making sid the primary key is what lets INSERT OR IGNORE in addUnread skip a
                // channel that already has a row.
                db.execSQL("CREATE TABLE IF NOT EXISTS channel (sid TEXT PRIMARY KEY NOT NULL, unread INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Starts tracking changes to channel as soon as the database opens.
                internalInitInvalidationTracker(db);
            }
        };
        return config.sqliteOpenHelperFactory.create(
                SupportSQLiteOpenHelper.Configuration.builder(config.context)
                        .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "channel");
    }

    @Override
    public void clearAllTables() {
        // Empties the table in one statement, discarding every channel's unread count.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM channel");
    }
}
