/*
 * Runs a journey query supplied at construction and returns every row as a List of Journey, in
 * cursor order. Each call closes only the cursor. The statement stays bound until this object is
 * finalized, and then it goes back to Room's pool.
 */
package app.journey.store;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public class JourneyListCallable implements Callable {

    public final JourneyDaoImpl dao;
    /**
     * Bound by the creator and reused unchanged by each call().
     */
    public final RoomSQLiteQuery statement;

    public JourneyListCallable(JourneyDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public Object call() {
        final List<Journey> _result;
        // The query runs on the calling thread, with no cursor copy and no cancellation signal.
        final Cursor _cursor = DBUtil.query(dao.database, statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
            final int _cursorIndexOfCacheType = CursorUtil.getColumnIndexOrThrow(_cursor, "cache");
            // Sizing the list to the row count avoids regrowth; with zero rows an empty list is
            // returned, not null.
            _result = new ArrayList<Journey>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row exactly once.
            while(_cursor.moveToNext()) {
                final Journey _item;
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
                // The cache int is decoded with the DAO's converter, e.g. 0 becomes
                // __main_cache__.
                _tmpCacheType = dao.cacheTypeConverter.toCacheType(_tmp);
                _item = new Journey(_tmpId,_tmpName,_tmpDistance,_tmpDuration,_tmpIndex,_tmpCacheType);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
        }
        return _result;
    }

    @Override
    public void finalize() {
        // The statement goes back to the pool only when the collector finalizes this object, so
        // the time of release is not fixed.
        statement.release();
    }

}
