package app.journey.store;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps every row of a prepared JourneyPointEntity query to a JourneyPoint, in the order the
 * statement returns.
 */
public class JourneyPointsAltCallable implements Callable {

    public final JourneyPointDaoImpl dao;
    public final b.v.j statement;

    public JourneyPointsAltCallable(JourneyPointDaoImpl dao, b.v.j statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public Object call() {
        final Cursor _cursor = b.v.p.b_2.b(dao.database, statement, false, null);
        try {
            final int _cursorIndexOfJourneyId = b.i.b.f_2.z(_cursor, "journey_id");
            final int _cursorIndexOfIndex = b.i.b.f_2.z(_cursor, "idx");
            final int _cursorIndexOfLat = b.i.b.f_2.z(_cursor, "lat");
            final int _cursorIndexOfLng = b.i.b.f_2.z(_cursor, "lng");
            final int _cursorIndexOfAddress = b.i.b.f_2.z(_cursor, "address");
            final int _cursorIndexOfPointType = b.i.b.f_2.z(_cursor, "type");
            // Sized from the row count; no rows yields an empty list.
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
                // The type column must hold 0 to 3; any other value throws
                // ArrayIndexOutOfBoundsException.
                _tmpPointType = dao.pointTypeConverter.toPointType(_tmp);
                _item = new JourneyPoint(_tmpJourneyId, _tmpPointType, _tmpIndex, _tmpLat, _tmpLng, _tmpAddress);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    /**
     * The statement is released only at finalization, so call() can be repeated on it.
     */
    @Override
    public void finalize() {
        statement.U();
    }

}
