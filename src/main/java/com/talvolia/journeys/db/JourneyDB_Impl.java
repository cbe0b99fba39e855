/*
 * Supplies the concrete journey database: the open helper whose callback creates both tables at
 * schema version 1, and the change tracker over them. It also clears both tables and hands out the
 * two DAOs, each made on first request and then reused. Room calls createOpenHelper and
 * createInvalidationTracker while initialising the database, and the DAO implementations run their
 * SQL against the tables created here.
 */
package com.talvolia.journeys.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.journey.store.JourneyDao;
import app.journey.store.JourneyDaoImpl;
import app.journey.store.JourneyPointDao;
import app.journey.store.JourneyPointDaoImpl;

/**
 * What Room's annotation processor would generate for JourneyDB: the two tables as the DAO code
 * reads and writes them, and the DAOs.
 */
public final class JourneyDB_Impl extends JourneyDB {

    /**
     * volatile lets the double-checked creation below hand other threads a fully built DAO.
     */
    private volatile JourneyDao journeyDao;
    private volatile JourneyPointDao journeyPointDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 1 is the schema version; a stored database at another version goes through
        // onUpgrade.
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `JourneyEntity` (`id` TEXT NOT NULL, `name` TEXT, "
                        + "`distance` REAL NOT NULL, `duration` INTEGER NOT NULL, `idx` INTEGER NOT NULL, "
                        + "`cache` INTEGER, PRIMARY KEY(`id`))");
                // A point is identified by its journey, type and idx together, so the same idx may
                // appear once per type within one journey.
                db.execSQL("CREATE TABLE IF NOT EXISTS `JourneyPointEntity` (`journey_id` TEXT NOT NULL, "
                        + "`idx` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `address` TEXT, "
                        + "`type` INTEGER, PRIMARY KEY(`journey_id`, `type`, `idx`))");
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                // Any version change drops both tables and recreates them empty, so stored
                // journeys do not survive an upgrade.
                db.execSQL("DROP TABLE IF EXISTS `JourneyEntity`");
                db.execSQL("DROP TABLE IF EXISTS `JourneyPointEntity`");
                onCreate(db);
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Room reads mDatabase to tell whether the store is open, before it tracks changes
                mDatabase = db;
                // The tracker is set up on open so that writes to the tables named in
                // createInvalidationTracker are observed.
                internalInitInvalidationTracker(db);
            }
        };
        return config.sqliteOpenHelperFactory.create(
                SupportSQLiteOpenHelper.Configuration.builder(config.context)
                        .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "JourneyEntity", "JourneyPointEntity");
    }

    @Override
    public void clearAllTables() {
        // Clearing is refused on the main thread. Both deletes share one transaction: either both
        // tables are emptied or, if a statement throws, neither change is kept.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            db.execSQL("DELETE FROM `JourneyPointEntity`");
            db.execSQL("DELETE FROM `JourneyEntity`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public JourneyDao journeyDao() {
        // Checked once without the lock and again under it, so concurrent first callers still
        // create only one DAO.
        if (journeyDao == null) {
            synchronized (this) {
                if (journeyDao == null) {
                    journeyDao = new JourneyDaoImpl(this);
                }
            }
        }
        return journeyDao;
    }

    @Override
    public JourneyPointDao journeyPointDao() {
        // Same double-checked creation as journeyDao, guarded by the same lock.
        if (journeyPointDao == null) {
            synchronized (this) {
                if (journeyPointDao == null) {
                    journeyPointDao = new JourneyPointDaoImpl(this);
                }
            }
        }
        return journeyPointDao;
    }
}
