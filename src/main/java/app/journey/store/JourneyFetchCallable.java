/*
 * Runs a journey query supplied at construction and returns the first row as a Journey, or null
 * when no row matches. The creator binds the statement. call() only executes it and closes the
 * cursor, so the same object can run the query again. The statement goes back to its pool when
 * this object is finalized.
 */
package app.journey.store;

import android.database.Cursor;

import java.util.concurrent.Callable;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public class JourneyFetchCallable implements Callable {

    public final JourneyDaoImpl dao;
    /**
     * Already bound before construction; call() neither rebinds nor releases it.
     */
    public final RoomSQLiteQuery statement;

    public JourneyFetchCallable(JourneyDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public Object call() {
        // The query runs on whichever thread invokes call(), against the DAO's database.
        final Cursor _cursor = DBUtil.query(dao.database, statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
            final int _cursorIndexOfCacheType = CursorUtil.getColumnIndexOrThrow(_cursor, "cache");
            // Rows after the first are ignored.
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
                // Uses the DAO's converter, so decoding matches how the insert adapter encoded the
                // enum.
                _tmpCacheType = dao.cacheTypeConverter.toCacheType(_tmp);
                return new Journey(_tmpId, _tmpName, _tmpDistance, _tmpDuration, _tmpIndex, _tmpCacheType);
            } else {
                // A missing row gives null, not an exception.
                return null;
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * release() runs only at finalization, which ties the statement's release to garbage collection of
     * this object.
     */
    @Override
    public void finalize() {
        statement.release();
    }

}
