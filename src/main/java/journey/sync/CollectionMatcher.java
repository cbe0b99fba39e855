/*
 * Reads the collection list returned after the per-user collection is created and stores, in
 * manager.collectionId, the id of the entry named by the cache key. It then reports whether an id
 * is now known.
 */
package journey.sync;

import android.content.Context;

import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLGeoFenceCollection;

import java.util.ArrayList;

public class CollectionMatcher implements TLQueryListener {

    public final JourneyManager manager;
    public final Context context;
    public final JourneyManager.Callback callback;

    public CollectionMatcher(JourneyManager manager, Context context, JourneyManager.Callback callback) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void OnFail(int code, String message) {
        this.callback.onComplete(false);
    }

    @Override
    public void Result(Object object) {
        final ArrayList<TLGeoFenceCollection> collections = (ArrayList<TLGeoFenceCollection>) object;
        for (final TLGeoFenceCollection collection : collections) {
            if (this.manager
                    .buildCacheKey(this.context)
                    .equals(collection.Name())) {
                this.manager.collectionId = collection.Id();
                break;
            }
        }
        // Success depends only on collectionId being non-null after the scan.
        this.callback.onComplete(this.manager.collectionId != null);
    }

}
