/*
 * Brings stored journey points in line with a map from journey id to point list, touching either
 * the step points or the route points of each journey. A key is handled only if its list is
 * non-null and its journey row exists. For such a key, the task counts the matching stored points.
 * Only when that count differs from the size of the new list does it delete that group and insert
 * the new list. All work runs inside one database transaction, the transactions begun below nest
 * inside it, and excludeRoute picks the same group for every key in a run.
 */
package app.journey.store;

import android.database.Cursor;

import com.talvolia.journeys.db.JourneyDB;

import java.util.ArrayList;
import java.util.HashMap;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public class JourneyPointsReplaceTask implements Runnable {

    public final JourneyDB db;
    /**
     * Raw map: keys are cast to String and values to ArrayList, so entries of other types throw
     * ClassCastException while the task runs.
     */
    public final HashMap pointsByJourney;
    /**
     * true limits the work to points whose type is not 3; false limits it to __route__ points.
     */
    public final boolean excludeRoute;

    public JourneyPointsReplaceTask(final JourneyDB db, HashMap pointsByJourney, boolean excludeRoute) {
        this.db = db;
        this.pointsByJourney = pointsByJourney;
        this.excludeRoute = excludeRoute;
    }

    @Override
    public void run() {
        // runInTransaction begins a transaction, runs the body, marks it successful and ends it,
        // so the whole batch commits or rolls back together.
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                for (Object obj : pointsByJourney.keySet()) {
                    String journeyId = (String) obj;
                    ArrayList points = (ArrayList) pointsByJourney.get(journeyId);
                    // Keys with no list, or with no Journey row for that id, are skipped; a null
                    // key is always skipped because id=NULL never matches in SQL.
                    if (points == null || db.journeyDao().findJourneyById(journeyId) == null) {
                        continue;
                    }
                    if (excludeRoute) {
                        JourneyPointDaoImpl pointDao = (JourneyPointDaoImpl) db.journeyPointDao();
                        // Reads the journey's stored step points, every row whose type is not 3,
                        // ordered by idx.
                        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type!=3 ORDER BY idx ASC",
                                1);
                        if (journeyId == null) {
                            statement.bindNull(1);
                        } else {
                            statement.bindString(1, journeyId);
                        }
                        pointDao.database.assertNotSuspendingTransaction();
                        Cursor cursor = DBUtil.query(pointDao.database, statement, false, null);
                        ArrayList<JourneyPoint> dbPoints;
                        try {
                            int journeyIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "journey_id");
                            int indexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idx");
                            int latIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
                            int lngIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
                            int addressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "address");
                            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                            // Only the size of this list is used below.
                            dbPoints = new ArrayList<>(cursor.getCount());
                            while (cursor.moveToNext()) {
                                String pointJourneyId = cursor.getString(journeyIdIndex);
                                long index = cursor.getLong(indexIndex);
                                double lat = cursor.getDouble(latIndex);
                                double lng = cursor.getDouble(lngIndex);
                                String address = cursor.getString(addressIndex);
                                Integer type = cursor.isNull(typeIndex) ? null : Integer.valueOf(cursor.getInt(typeIndex));
                                PointType pointType = pointDao.pointTypeConverter.toPointType(type);
                                dbPoints.add(new JourneyPoint(pointJourneyId, pointType, index, lat, lng, address));
                            }
                        } finally {
                            cursor.close();
                            statement.release();
                        }
                        // Only counts are compared: 4 stored step points against 5 new ones
                        // triggers a rewrite, while 4 against 4 writes nothing even if coordinates
                        // or addresses differ.
                        if (dbPoints.size() != points.size()) {
                            JourneyPointDaoImpl deleteDao = (JourneyPointDaoImpl) db.journeyPointDao();
                            deleteDao.database.assertNotSuspendingTransaction();
                            // Acquire returns the shared compiled statement, which must be
                            // released on both the success path and the failure path below.
                            SupportSQLiteStatement stmt = deleteDao.deleteStepsStatement.acquire();
                            if (journeyId == null) {
                                stmt.bindNull(1);
                            } else {
                                stmt.bindString(1, journeyId);
                            }
                            // The delete runs in its own transaction, marked successful only when the
                            // delete does not throw.
                            deleteDao.database.beginTransaction();
                            try {
                                stmt.executeUpdateDelete();
                                deleteDao.database.setTransactionSuccessful();
                            } catch (Throwable e) {
                                deleteDao.database.endTransaction();
                                deleteDao.deleteStepsStatement.release(stmt);
                                throw e;
                            }
                            deleteDao.database.endTransaction();
                            // release the shared statement
                            deleteDao.deleteStepsStatement.release(stmt);
                            // replacePoints opens its own transaction after the delete transaction
                            // has closed.
                            db.journeyPointDao().replacePoints(points);
                        }
                        // Skips the route branch, so each key is handled by exactly one of the two
                        // branches.
                        continue;
                    }
                    JourneyPointDaoImpl pointDao = (JourneyPointDaoImpl) db.journeyPointDao();
                    // Route branch: reads only the journey's type 3 rows, ordered by idx.
                    RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type=3 ORDER BY idx ASC",
                            1);
                    if (journeyId == null) {
                        statement.bindNull(1);
                    } else {
                        statement.bindString(1, journeyId);
                    }
                    pointDao.database.assertNotSuspendingTransaction();
                    Cursor cursor = DBUtil.query(pointDao.database, statement, false, null);
                    ArrayList<JourneyPoint> dbPoints;
                    try {
                        int journeyIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "journey_id");
                        int indexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idx");
                        int latIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
                        int lngIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
                        int addressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "address");
                        int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        dbPoints = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            String pointJourneyId = cursor.getString(journeyIdIndex);
                            long index = cursor.getLong(indexIndex);
                            double lat = cursor.getDouble(latIndex);
                            double lng = cursor.getDouble(lngIndex);
                            String address = cursor.getString(addressIndex);
                            Integer type = cursor.isNull(typeIndex) ? null : Integer.valueOf(cursor.getInt(typeIndex));
                            PointType pointType = pointDao.pointTypeConverter.toPointType(type);
                            dbPoints.add(new JourneyPoint(pointJourneyId, pointType, index, lat, lng, address));
                        }
                    } finally {
                        cursor.close();
                        statement.release();
                    }
                    // As in the step branch, a rewrite happens only when the stored route count
                    // differs from the new list's size, e.g. 0 stored and 12 new.
                    if (dbPoints.size() != points.size()) {
                        JourneyPointDaoImpl deleteDao = (JourneyPointDaoImpl) db.journeyPointDao();
                        deleteDao.database.assertNotSuspendingTransaction();
                        // Acquires the shared route delete, which removes only this journey's type
                        // 3 rows.
                        SupportSQLiteStatement stmt = deleteDao.deleteRouteStatement.acquire();
                        if (journeyId == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, journeyId);
                        }
                        // This delete transaction nests inside the outer one opened by
                        // runInTransaction.
                        deleteDao.database.beginTransaction();
                        try {
                            stmt.executeUpdateDelete();
                            deleteDao.database.setTransactionSuccessful();
                        } catch (Throwable e) {
                            deleteDao.database.endTransaction();
                            deleteDao.deleteRouteStatement.release(stmt);
                            throw e;
                        }
                        // On success the marked transaction is ended before the shared statement
                        // is released.
                        deleteDao.database.endTransaction();
                        // release the shared statement
                        deleteDao.deleteRouteStatement.release(stmt);
                        // Inserts the new route list with INSERT OR REPLACE, in a nested
                        // transaction of its own.
                        db.journeyPointDao().replacePoints(points);
                    }
                }
            }
        });
    }

}
