package app.journey.store;

import android.database.Cursor;

import com.talvolia.journeys.db.JourneyDB;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * For each journey id, rewrites either its route points (type 3) or its other points, but only
 * when the stored count differs from the given count.
 */
public class JourneyPointsReplaceTask implements Runnable {

    public final JourneyDB db;
    public final HashMap pointsByJourney;
    public final boolean excludeRoute;

    public JourneyPointsReplaceTask(final JourneyDB db, HashMap pointsByJourney, boolean excludeRoute) {
        this.db = db;
        this.pointsByJourney = pointsByJourney;
        this.excludeRoute = excludeRoute;
    }

    @Override
    public void run() {
        db.m(new Runnable() {
            @Override
            public void run() {
                for (Object obj : pointsByJourney.keySet()) {
                    String journeyId = (String) obj;
                    ArrayList points = (ArrayList) pointsByJourney.get(journeyId);
                    // Ids with no point list, or with no JourneyEntity row, are skipped without
                    // touching any points.
                    if (points == null || db.journeyDao().findJourneyById(journeyId) == null) {
                        continue;
                    }
                    // With excludeRoute set, only non-route points (type != 3) are compared and
                    // replaced, so route points are left as they are.
                    if (excludeRoute) {
                        JourneyPointDaoImpl pointDao = (JourneyPointDaoImpl) db.journeyPointDao();
                        // Rows come back ordered by idx, matching the order replacePoints
                        // receives.
                        b.v.j statement = b.v.j.z("SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type!=3 ORDER BY idx ASC",
                                1);
                        if (journeyId == null) {
                            statement.K(1);
                        } else {
                            statement.T(1, journeyId);
                        }
                        pointDao.database.b();
                        Cursor cursor = b.v.p.b_2.b(pointDao.database, statement, false, null);
                        ArrayList<JourneyPoint> dbPoints;
                        try {
                            int journeyIdIndex = b.i.b.f_2.z(cursor, "journey_id");
                            int indexIndex = b.i.b.f_2.z(cursor, "idx");
                            int latIndex = b.i.b.f_2.z(cursor, "lat");
                            int lngIndex = b.i.b.f_2.z(cursor, "lng");
                            int addressIndex = b.i.b.f_2.z(cursor, "address");
                            int typeIndex = b.i.b.f_2.z(cursor, "type");
                            dbPoints = new ArrayList<>(cursor.getCount());
                            while (cursor.moveToNext()) {
                                String pointJourneyId = cursor.getString(journeyIdIndex);
                                long index = cursor.getLong(indexIndex);
                                double lat = cursor.getDouble(latIndex);
                                double lng = cursor.getDouble(lngIndex);
                                String address = cursor.getString(addressIndex);
                                // A NULL type column becomes a null Integer before conversion.
                                Integer type = cursor.isNull(typeIndex) ? null : Integer.valueOf(cursor.getInt(typeIndex));
                                PointType pointType = pointDao.pointTypeConverter.toPointType(type);
                                dbPoints.add(new JourneyPoint(pointJourneyId, pointType, index, lat, lng, address));
                            }
                        } finally {
                            cursor.close();
                            statement.U();
                        }
                        // Only the counts are compared: 5 stored and 5 given writes nothing, even
                        // if coordinates differ; 5 stored and 6 given deletes the 5 and inserts
                        // the 6.
                        if (dbPoints.size() != points.size()) {
                            JourneyPointDaoImpl deleteDao = (JourneyPointDaoImpl) db.journeyPointDao();
                            deleteDao.database.b();
                            b.x.a.f.f_2 stmt = deleteDao.deleteStepsStatement.a();
                            if (journeyId == null) {
                                stmt.b.bindNull(1);
                            } else {
                                stmt.b.bindString(1, journeyId);
                            }
                            // The delete runs between c() and h(); n() is reached only when the
                            // delete does not throw.
                            deleteDao.database.c();
                            try {
                                stmt.a();
                                deleteDao.database.n();
                            } catch (Throwable e) {
                                deleteDao.database.h();
                                deleteDao.deleteStepsStatement.c(stmt);
                                throw e;
                            }
                            deleteDao.database.h();
                            // release the shared statement
                            b.v.m deleteStatement = deleteDao.deleteStepsStatement;
                            if (stmt == deleteStatement.c) {
                                deleteStatement.a.set(false);
                            }
                            // replacePoints opens its own c()/h() bracket after the delete bracket
                            // has closed.
                            db.journeyPointDao().replacePoints(points);
                        }
                        // Skips the route branch below, so one run never touches both kinds of
                        // point for the same journey.
                        continue;
                    }
                    // Route-only path: the same count check, limited to type = 3 rows.
                    JourneyPointDaoImpl pointDao = (JourneyPointDaoImpl) db.journeyPointDao();
                    b.v.j statement = b.v.j.z("SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type=3 ORDER BY idx ASC",
                            1);
                    if (journeyId == null) {
                        statement.K(1);
                    } else {
                        statement.T(1, journeyId);
                    }
                    pointDao.database.b();
                    Cursor cursor = b.v.p.b_2.b(pointDao.database, statement, false, null);
                    ArrayList<JourneyPoint> dbPoints;
                    try {
                        int journeyIdIndex = b.i.b.f_2.z(cursor, "journey_id");
                        int indexIndex = b.i.b.f_2.z(cursor, "idx");
                        int latIndex = b.i.b.f_2.z(cursor, "lat");
                        int lngIndex = b.i.b.f_2.z(cursor, "lng");
                        int addressIndex = b.i.b.f_2.z(cursor, "address");
                        int typeIndex = b.i.b.f_2.z(cursor, "type");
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
                        statement.U();
                    }
                    // Equal counts leave the stored route untouched; a different count deletes all
                    // route rows for the journey before inserting the given list.
                    if (dbPoints.size() != points.size()) {
                        JourneyPointDaoImpl deleteDao = (JourneyPointDaoImpl) db.journeyPointDao();
                        deleteDao.database.b();
                        b.x.a.f.f_2 stmt = deleteDao.deleteRouteStatement.a();
                        if (journeyId == null) {
                            stmt.b.bindNull(1);
                        } else {
                            stmt.b.bindString(1, journeyId);
                        }
                        deleteDao.database.c();
                        try {
                            stmt.a();
                            deleteDao.database.n();
                        } catch (Throwable e) {
                            deleteDao.database.h();
                            deleteDao.deleteRouteStatement.c(stmt);
                            throw e;
                        }
                        deleteDao.database.h();
                        // release the shared statement
                        b.v.m deleteStatement = deleteDao.deleteRouteStatement;
                        if (stmt == deleteStatement.c) {
                            deleteStatement.a.set(false);
                        }
                        // The inserted list is taken as given, so it should hold only route points
                        // for this journey, or the next comparison counts a different set.
                        db.journeyPointDao().replacePoints(points);
                    }
                }
            }
        });
    }

}
