/*
 * Writes JourneyPoint rows to the JourneyPointEntity table through a Room database and prepares
 * two deletes keyed by journey id. The two deletes split a journey's points on the stored type
 * value 3, which the ordinal mapping gives to __route__. One removes the step points and the other
 * the route points. Other classes use the public fields to run these deletes and to decode rows.
 */
package app.journey.store;

import java.util.List;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class JourneyPointDaoImpl extends JourneyPointDao {
    /**
     * Shared with readers, so the int written for a point type decodes back to the same enum.
     */
    public final PointTypeConverter pointTypeConverter = new PointTypeConverter();
    public final RoomDatabase database;
    public final EntityInsertionAdapter<JourneyPoint> insertionAdapter;
    /**
     * Each shared statement reuses one compiled statement; a caller acquires it, binds the journey
     * id, runs it and releases it.
     */
    public final SharedSQLiteStatement deleteStepsStatement;
    public final SharedSQLiteStatement deleteRouteStatement;

    public JourneyPointDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<JourneyPoint>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `JourneyPointEntity` (`journey_id`,`idx`,`lat`,`lng`,`address`,`type`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, JourneyPoint value) {
                if (value.journeyId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.journeyId);
                }
                statement.bindLong(2, value.index);
                statement.bindDouble(3, value.lat);
                statement.bindDouble(4, value.lng);
                if (value.address == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.address);
                }
                // The type is stored as its ordinal, e.g. __step_stop__ writes 1 and __route__
                // writes 3.
                final Integer _tmp = pointTypeConverter.toInteger(value.pointType);
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, _tmp);
                }
            }
        };
        this.deleteStepsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every point of the journey whose type is not 3, that is all
                // __step_start__, __step_stop__ and __step_end__ rows.
                String _query = "DELETE FROM JourneyPointEntity WHERE journey_id=? AND type!=3";
                return _query;
            }
        };
        this.deleteRouteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes only the journey's __route__ rows, the counterpart of the delete above.
                String _query = "DELETE FROM JourneyPointEntity WHERE journey_id=? AND type=3";
                return _query;
            }
        };
    }

    /**
     * All points are inserted inside one transaction, marked successful only if every insert
     * completes.
     */
    @Override
    public void replacePoints(final List<JourneyPoint> points) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Each element is bound and run with the INSERT OR REPLACE statement; an empty list
            // writes nothing.
            insertionAdapter.insert(points);
            database.setTransactionSuccessful();
        } finally {
            // endTransaction sits in finally, so the transaction closes even when an insert
            // throws.
            database.endTransaction();
        }
    }
}
