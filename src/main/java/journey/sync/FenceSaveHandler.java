package journey.sync;

import com.mivaren.context.GeoFence;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

import app.journey.store.CacheType;

public class FenceSaveHandler implements QueryHandler {

    public final JourneyManager manager;
    public final JourneyManager.Callback callback;

    public FenceSaveHandler(JourneyManager manager, JourneyManager.Callback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void OnFail(int code, String message) {
        if (this.callback != null) {
            this.callback.onComplete(false);
        }
    }

    @Override
    public void Result(Object object) {
        // Unchecked cast. A result that isn't a geofence list throws ClassCastException here.
        final ArrayList<GeoFence> fences = (ArrayList<GeoFence>) object;
        // The saves are only queued on the database executor, so success can be reported before
        // they are written.
        JourneyManager.saveFences(this.manager, fences, CacheType.__single_cache__);
        if (this.callback != null) {
            this.callback.onComplete(true);
        }
    }

}
