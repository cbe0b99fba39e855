/*
 * Builds Room-backed LiveData from the JourneyManager's database: one list of the journeys in the
 * main cache, and two lists derived from the journey LiveData by switchMap. Setting journey
 * switches both point lists to new queries for that journey's id, split by point type into stops
 * and route points. Each source re-runs its callable whenever its table is invalidated, and only
 * while it is observed.
 */
package app.journey.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.room.RoomSQLiteQuery;

import com.talvolia.journeys.db.JourneyDB;

import java.util.List;

import app.journey.store.CacheType;
import app.journey.store.Journey;
import app.journey.store.JourneyDaoImpl;
import app.journey.store.JourneyListCallable;
import app.journey.store.JourneyPoint;
import app.journey.store.JourneyPointDaoImpl;
import app.journey.store.JourneyPointsAltCallable;
import app.journey.store.JourneyPointsCallable;
import app.journey.store.PointType;
import journey.sync.JourneyManager;

/**
 * The journeys of the local store as live lists: the user's collection (journeys, newest first)
 * and, for the journey set in journey, its stops (addressList) and its route points (journeyLive).
 * Each list is read again whenever its table changes.
 */
public class JourneyViewModel extends AndroidViewModel {

    public final JourneyManager manager;
    public final LiveData<List<Journey>> journeys;
    public final MutableLiveData<Journey> journey = new MutableLiveData<>();
    public final LiveData<List<JourneyPoint>> addressList;
    public final LiveData<List<JourneyPoint>> journeyLive;

    public JourneyViewModel(@NonNull Application application) {
        super(application);
        manager = JourneyManager.getInstance(application);
        // The view model shares the manager's database instance.
        final JourneyDB db = manager.db;
        // The DAOs are cast to their implementations because the callables below take those types.
        final JourneyDaoImpl journeyDao = (JourneyDaoImpl) db.journeyDao();
        final JourneyPointDaoImpl pointDao = (JourneyPointDaoImpl) db.journeyPointDao();

        // The second argument is the number of ? parameters; rows come in descending idx.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM JourneyEntity WHERE cache=? ORDER BY idx DESC", 1);
        // The cache column is compared with the enum's ordinal, so the order of the CacheType
        // constants decides which rows match.
        query.bindLong(1, CacheType.__main_cache__.ordinal());
        // false means the query does not run inside a transaction. Any write to JourneyEntity
        // re-runs it while it is observed.
        journeys = db.getInvalidationTracker().createLiveData(
                new String[]{"JourneyEntity"}, false, new JourneyListCallable(journeyDao, query));

        // switchMap drops the previous journey's query and observes a new one each time journey is
        // set.
        addressList = Transformations.switchMap(journey, new Function<Journey, LiveData<List<JourneyPoint>>>() {
            @Override
            public LiveData<List<JourneyPoint>> apply(Journey journey) {
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                        "SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type!=? ORDER BY idx ASC", 2);
                query.bindString(1, journey.id);
                query.bindLong(2, PointType.__route__.ordinal());
                return db.getInvalidationTracker().createLiveData(
                        new String[]{"JourneyPointEntity"}, false, new JourneyPointsCallable(pointDao, query));
            }
        });
        journeyLive = Transformations.switchMap(journey, new Function<Journey, LiveData<List<JourneyPoint>>>() {
            @Override
            public LiveData<List<JourneyPoint>> apply(Journey journey) {
                // Only the journey's route points, in ascending idx.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                        "SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type=? ORDER BY idx ASC", 2);
                query.bindString(1, journey.id);
                query.bindLong(2, PointType.__route__.ordinal());
                // Both point lists watch the same table, so a write to any journey's points
                // re-runs both queries.
                return db.getInvalidationTracker().createLiveData(
                        new String[]{"JourneyPointEntity"}, false, new JourneyPointsAltCallable(pointDao, query));
            }
        });
    }
}
