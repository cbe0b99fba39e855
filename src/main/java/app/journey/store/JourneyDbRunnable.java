package app.journey.store;

import com.talvolia.journeys.db.JourneyDB;

/**
 * Wraps the call db.clearAllTables() as a Runnable on the database given at construction.
 */
public class JourneyDbRunnable implements Runnable {
    public final JourneyDB db;

    public JourneyDbRunnable(JourneyDB db) {
        this.db = db;
    }

    @Override
    public void run() {
        db.clearAllTables();
    }
}
