/*
 * Runs a point query supplied at construction and returns all its rows as a List of JourneyPoint,
 * empty when nothing matches. Each call closes its own cursor. The bound statement is kept for
 * reuse until this object is finalized, and then it goes back to Room's pool. Columns are found by
 * name, so a result missing any of the six columns throws before any row is read.
 */
package app.journey.store;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public class JourneyPointsAltCallable implements Callable {

    public final JourneyPointDaoImpl dao;
    /**
     * Bound by the creator; call() only executes it.
     */
    public final RoomSQLiteQuery statement;

    public JourneyPointsAltCallable(JourneyPointDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public Object call() {
        final Cursor _cursor = DBUtil.query(dao.database, statement, false, null);
        try {
            final int _cursorIndexOfJourneyId = CursorUtil.getColumnIndexOrThrow(_cursor, "journey_id");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
            final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfPointType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            // Capacity equals the row count, so the add calls below never resize the list.
            final List<JourneyPoint> _result = new ArrayList<JourneyPoint>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final JourneyPoint _item;
                final String _tmpJourneyId;
                _tmpJourneyId = _cursor.getString(_cursorIndexOfJourneyId);
                final long _tmpIndex;
                _tmpIndex = _cursor.getLong(_cursorIndexOfIndex);
                final double _tmpLat;
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                final double _tmpLng;
                _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
                final String _tmpAddress;
                _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                final PointType _tmpPointType;
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfPointType)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfPointType);
                }
                // The type int is decoded by ordinal, e.g. 3 becomes __route__.
                _tmpPointType = dao.pointTypeConverter.toPointType(_tmp);
                // Constructor order differs from column order: type comes second and index third.
                _item = new JourneyPoint(_tmpJourneyId, _tmpPointType, _tmpIndex, _tmpLat, _tmpLng, _tmpAddress);
                _result.add(_item);
            }
            // Returning inside try still runs the finally block, so the cursor is closed before
            // the list reaches the caller.
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public void finalize() {
        statement.release();
    }

}
