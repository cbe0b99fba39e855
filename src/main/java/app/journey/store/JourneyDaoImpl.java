/*
 * Reads and writes Journey rows in the JourneyEntity table through a Room database. The
 * constructor builds an insert adapter and an update adapter whose bind methods fill placeholders
 * in the column order of their SQL, with the enum field turned into an int by the shared
 * converter. findJourneyById runs a one-argument select on the calling thread and builds a Journey
 * from the first row. Other classes use the public fields to run inserts and updates and to decode
 * rows, so these fields must keep matching what those callers use.
 */
package app.journey.store;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class JourneyDaoImpl extends JourneyDao {
    /**
     * One converter serves both adapters and the read path, so the int written for a cache kind
     * decodes back to the same enum.
     */
    public final CacheTypeConverter cacheTypeConverter = new CacheTypeConverter();
    public final RoomDatabase database;
    public final EntityInsertionAdapter<Journey> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<Journey> updateAdapter;

    public JourneyDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Journey>(database) {
            @Override
            public String createQuery() {
                // Column order fixes the placeholder numbers in bind: id 1, name 2, distance 3,
                // duration 4, idx 5, cache 6. A row that conflicts on a unique key is replaced
                // rather than rejected.
                return "INSERT OR REPLACE INTO `JourneyEntity` (`id`,`name`,`distance`,`duration`,`idx`,`cache`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Journey value) {
                // Placeholder indices start at 1; a null string is bound as SQL NULL instead of
                // being passed to bindString.
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }
                if (value.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.name);
                }
                statement.bindDouble(3, value.distance);
                statement.bindLong(4, value.duration);
                statement.bindLong(5, value.index);
                // The enum is stored as its ordinal, so __main_cache__ writes 0 and
                // __single_cache__ writes 1.
                final Integer _tmp = cacheTypeConverter.toInteger(value.cacheType);
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, _tmp);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Journey>(database) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 6 set every column and placeholder 7 picks the row by id; if a
                // constraint fails, the statement aborts instead of replacing.
                return "UPDATE OR ABORT `JourneyEntity` SET `id` = ?,`name` = ?,`distance` = ?,`duration` = ?,`idx` = ?,`cache` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Journey value) {
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }
                if (value.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.name);
                }
                statement.bindDouble(3, value.distance);
                statement.bindLong(4, value.duration);
                statement.bindLong(5, value.index);
                final Integer _tmp = cacheTypeConverter.toInteger(value.cacheType);
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, _tmp);
                }
                // The WHERE id is bound from the same id as placeholder 1, so the update rewrites
                // the matched row without changing its id.
                if (value.id == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.id);
                }
            }
        };
    }

    @Override
    public Journey findJourneyById(String id) {
        final String _sql = "SELECT * FROM JourneyEntity WHERE id=?";
        // Takes a query object from Room's pool, sized for one bound argument.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        // Fails fast when called from within a suspending transaction, where this blocking read is
        // not allowed.
        database.assertNotSuspendingTransaction();
        Journey _result = null;
        // false skips copying the cursor into memory, and null passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Each lookup throws if the result lacks that column, so a renamed column fails here
            // instead of reading the wrong one.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
            final int _cursorIndexOfCacheType = CursorUtil.getColumnIndexOrThrow(_cursor, "cache");
            // Only the first row is read; when no row has this id, the method returns null.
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
                // The stored int becomes the enum again by ordinal, e.g. 1 gives __single_cache__.
                _tmpCacheType = cacheTypeConverter.toCacheType(_tmp);
                _result = new Journey(_tmpId,_tmpName,_tmpDistance,_tmpDuration,_tmpIndex,_tmpCacheType);
            }
        } finally {
            // The cursor is closed and the statement released in finally, even when reading
            // throws.
            _cursor.close();
            _statement.release();
        }
        return _result;
    }
}
