/*
 * Receives a fence list from a query, stores it through JourneyManager.saveFences tagged as the
 * single cache, and reports the outcome to an optional callback.
 */
package journey.sync;

import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLGeoFence;

import java.util.ArrayList;

import app.journey.store.CacheType;

public class FenceSaveHandler implements TLQueryListener {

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
        final ArrayList<TLGeoFence> fences = (ArrayList<TLGeoFence>) object;
        // saveFences hands the database writes to db.executor, so true is reported once they are
        // submitted.
        JourneyManager.saveFences(this.manager, fences, CacheType.__single_cache__);
        if (this.callback != null) {
            this.callback.onComplete(true);
        }
    }

}
