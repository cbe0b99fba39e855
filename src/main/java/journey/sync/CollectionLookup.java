/*
 * Resolves the current user's geofence collection id from paged query results and stores it in the
 * shared manager.collectionId. While no name matches, it asks for the next page using this same
 * listener. Once the last page is passed without a match, it creates the collection.
 */
package journey.sync;

import android.content.Context;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListenerPaginated;
import com.mivaren.apis.objects.TLGeoFenceCollection;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Finds the per-user collection on the received pages, or creates it when no page holds it.
 */
public class CollectionLookup implements TLQueryListenerPaginated {

    public final JourneyManager manager;
    public final Context context;
    public final JourneyManager.Callback callback;

    public CollectionLookup(JourneyManager manager, Context context, JourneyManager.Callback callback) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void OnFail(int code, String message) {
        this.callback.onComplete(false);
    }

    @Override
    public void Result(int pageNum, int pageCount, int count, Object object) {
        final ArrayList<TLGeoFenceCollection> collections = (ArrayList<TLGeoFenceCollection>) object;
        for (final TLGeoFenceCollection collection : collections) {
            // buildCacheKey runs for each entry and first clears collectionId if the user changed,
            // so a stale id never survives into the checks below.
            if (this.manager
                    .buildCacheKey(this.context)
                    .equals(collection.Name())) {
                this.manager.collectionId = collection.Id();
                break;
            }
        }
        // Page size is 10; for example, no match on page 1 of 3 requests page 2.
        if (this.manager.collectionId == null && pageNum < pageCount) {
            // The collection may be on a later page
            TLKit.TLFleetManager().QueryGeoFenceCollections(pageNum + 1, 10, this);
        } else if (this.manager.collectionId == null) {
            // Creation uses a random UUID and the cache key as the name; CompletionForwarder hands
            // the matcher's outcome to this lookup's callback.
            TLKit.TLFleetManager().SetGeoFenceCollection(
                    UUID.randomUUID(),
                    this.manager.buildCacheKey(this.context),
                    new CollectionMatcher(
                            this.manager,
                            this.context,
                            new CompletionForwarder(this)));
        } else {
            this.callback.onComplete(true);
        }
    }

}
