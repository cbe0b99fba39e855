package app.journey.store;

import android.database.Cursor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Binds Journey fields to JourneyEntity columns; cacheType is stored as its ordinal.
 */
@SuppressWarnings("unchecked")
public final class JourneyDaoImpl extends JourneyDao {
    public final CacheTypeConverter cacheTypeConverter = new CacheTypeConverter();
    public final b.v.h_2 database;
    public final b.v.c_2<Journey> insertionAdapter;
    public final b.v.b_2<Journey> updateAdapter;

    public JourneyDaoImpl(b.v.h_2 database) {
        this.database = database;
        this.insertionAdapter = new b.v.c_2<Journey>(database) {
            @Override
            public String b() {
                // INSERT OR REPLACE overwrites a row that conflicts on a unique key instead of
                // failing.
                return "INSERT OR REPLACE INTO `JourneyEntity` (`id`,`name`,`distance`,`duration`,`idx`,`cache`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void d(b.x.a.f.f_2 statement, Journey value) {
                if (value.id == null) {
                    statement.b.bindNull(1);
                } else {
                    statement.b.bindString(1, value.id);
                }
                if (value.name == null) {
                    statement.b.bindNull(2);
                } else {
                    statement.b.bindString(2, value.name);
                }
                statement.b.bindDouble(3, value.distance);
                statement.b.bindLong(4, value.duration);
                statement.b.bindLong(5, value.index);
                // For example, __single_cache__ is written as 1.
                final Integer _tmp = cacheTypeConverter.toInteger(value.cacheType);
                if (_tmp == null) {
                    statement.b.bindNull(6);
                } else {
                    statement.b.bindLong(6, _tmp);
                }
            }
        };
        new AtomicBoolean(false);
        this.updateAdapter = new b.v.b_2<Journey>(database) {
            @Override
            public String b() {
                // id is both set and matched, so this update never changes a journey's id; a
                // constraint conflict aborts the statement.
                return "UPDATE OR ABORT `JourneyEntity` SET `id` = ?,`name` = ?,`distance` = ?,`duration` = ?,`idx` = ?,`cache` = ? WHERE `id` = ?";
            }

            @Override
            public void d(b.x.a.f.f_2 statement, Journey value) {
                if (value.id == null) {
                    statement.b.bindNull(1);
                } else {
                    statement.b.bindString(1, value.id);
                }
                if (value.name == null) {
                    statement.b.bindNull(2);
                } else {
                    statement.b.bindString(2, value.name);
                }
                statement.b.bindDouble(3, value.distance);
                statement.b.bindLong(4, value.duration);
                statement.b.bindLong(5, value.index);
                final Integer _tmp = cacheTypeConverter.toInteger(value.cacheType);
                if (_tmp == null) {
                    statement.b.bindNull(6);
                } else {
                    statement.b.bindLong(6, _tmp);
                }
                // Parameter 7 is the WHERE id, bound from the same value as parameter 1.
                if (value.id == null) {
                    statement.b.bindNull(7);
                } else {
                    statement.b.bindString(7, value.id);
                }
            }
        };
        new AtomicBoolean(false);
    }

    @Override
    public Journey findJourneyById(String id) {
        final String _sql = "SELECT * FROM JourneyEntity WHERE id=?";
        // One bound parameter: the id.
        final b.v.j _statement = b.v.j.z(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.K(_argIndex);
        } else {
            _statement.T(_argIndex, id);
        }
        database.b();
        Journey _result = null;
        final Cursor _cursor = b.v.p.b_2.b(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = b.i.b.f_2.z(_cursor, "id");
            final int _cursorIndexOfName = b.i.b.f_2.z(_cursor, "name");
            final int _cursorIndexOfDistance = b.i.b.f_2.z(_cursor, "distance");
            final int _cursorIndexOfDuration = b.i.b.f_2.z(_cursor, "duration");
            final int _cursorIndexOfIndex = b.i.b.f_2.z(_cursor, "idx");
            final int _cursorIndexOfCacheType = b.i.b.f_2.z(_cursor, "cache");
            // Only the first row is read; any further rows are ignored.
            if (_cursor.moveToFirst()) {
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final double _tmpDistance;
                _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final long _tmpIndex;
                _tmpIndex = _cursor.getLong(_cursorIndexOfIndex);
                final CacheType _tmpCacheType;
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfCacheType)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfCacheType);
                }
                // The cache column value must be 0 or 1 to map to a CacheType.
                _tmpCacheType = cacheTypeConverter.toCacheType(_tmp);
                _result = new Journey(_tmpId,_tmpName,_tmpDistance,_tmpDuration,_tmpIndex,_tmpCacheType);
            }
        } finally {
            // The cursor is closed and U() is called in finally, so both happen even when reading
            // throws.
            _cursor.close();
            _statement.U();
        }
        return _result;
    }
}
