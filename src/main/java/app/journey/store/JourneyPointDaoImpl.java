package app.journey.store;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Binds JourneyPoint fields to JourneyPointEntity columns; the type column holds the PointType
 * ordinal.
 */
@SuppressWarnings("unchecked")
public final class JourneyPointDaoImpl extends JourneyPointDao {
    public final PointTypeConverter pointTypeConverter = new PointTypeConverter();
    public final b.v.h_2 database;
    public final b.v.c_2<JourneyPoint> insertionAdapter;
    public final b.v.m deleteStepsStatement;
    public final b.v.m deleteRouteStatement;

    public JourneyPointDaoImpl(b.v.h_2 database) {
        this.database = database;
        this.insertionAdapter = new b.v.c_2<JourneyPoint>(database) {
            @Override
            public String b() {
                return "INSERT OR REPLACE INTO `JourneyPointEntity` (`journey_id`,`idx`,`lat`,`lng`,`address`,`type`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void d(b.x.a.f.f_2 statement, JourneyPoint value) {
                if (value.journeyId == null) {
                    statement.b.bindNull(1);
                } else {
                    statement.b.bindString(1, value.journeyId);
                }
                statement.b.bindLong(2, value.index);
                statement.b.bindDouble(3, value.lat);
                statement.b.bindDouble(4, value.lng);
                if (value.address == null) {
                    statement.b.bindNull(5);
                } else {
                    statement.b.bindString(5, value.address);
                }
                // For example, __route__ is written as 3, which the type=3 and type!=3 filters
                // depend on.
                final Integer _tmp = pointTypeConverter.toInteger(value.pointType);
                if (_tmp == null) {
                    statement.b.bindNull(6);
                } else {
                    statement.b.bindLong(6, _tmp);
                }
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        // Removes every non-route point of one journey; parameter 1 is the journey id.
        this.deleteStepsStatement = new b.v.m(database) {
            @Override
            public String b() {
                String _query = "DELETE FROM JourneyPointEntity WHERE journey_id=? AND type!=3";
                return _query;
            }
        };
        // Removes only the route points (type 3) of one journey.
        this.deleteRouteStatement = new b.v.m(database) {
            @Override
            public String b() {
                String _query = "DELETE FROM JourneyPointEntity WHERE journey_id=? AND type=3";
                return _query;
            }
        };
    }

    /**
     * All points are inserted inside one c()/h() bracket, and n() is reached only if every insert
     * completes.
     */
    @Override
    public void replacePoints(final List<JourneyPoint> points) {
        database.b();
        database.c();
        try {
            // INSERT OR REPLACE overwrites a point that conflicts on a unique key instead of
            // adding a duplicate.
            insertionAdapter.e(points);
            database.n();
        } finally {
            database.h();
        }
    }
}
