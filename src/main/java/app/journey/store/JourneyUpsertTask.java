/*
 * Writes a list of journeys inside one database transaction. A journey whose id has no row yet is
 * inserted, and one that already has a row is updated.
 */
package app.journey.store;

import com.talvolia.journeys.db.JourneyDB;

import java.util.List;

public class JourneyUpsertTask implements Runnable {

    public final JourneyDB db;
    /**
     * Raw list whose elements are cast to Journey; any other element type throws
     * ClassCastException.
     */
    public final List journeys;

    public JourneyUpsertTask(final JourneyDB db, List journeys) {
        this.db = db;
        this.journeys = journeys;
    }

    @Override
    public void run() {
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                for (Object obj : journeys) {
                    Journey journey = (Journey) obj;
                    // A journey whose id finds no row is inserted; a null id always finds none
                    // because id=NULL never matches.
                    if (db.journeyDao().findJourneyById(journey.id) == null) {
                        JourneyDaoImpl dao = (JourneyDaoImpl) db.journeyDao();
                        dao.database.assertNotSuspendingTransaction();
                        dao.database.beginTransaction();
                        try {
                            // Each journey gets its own transaction, marked successful only
                            // when the write does not throw.
                            dao.insertionAdapter.insert(journey);
                            dao.database.setTransactionSuccessful();
                        } finally {
                            dao.database.endTransaction();
                        }
                    } else {
                        JourneyDaoImpl dao = (JourneyDaoImpl) db.journeyDao();
                        dao.database.assertNotSuspendingTransaction();
                        dao.database.beginTransaction();
                        try {
                            // handle runs the UPDATE bound from this journey, which matches the
                            // stored row by id.
                            dao.updateAdapter.handle(journey);
                            dao.database.setTransactionSuccessful();
                        } finally {
                            dao.database.endTransaction();
                        }
                    }
                }
            }
        });
    }

}
