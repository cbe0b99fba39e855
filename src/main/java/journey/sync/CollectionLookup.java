package journey.sync;

import android.content.Context;

import com.mivaren.context.FleetManager;
import com.mivaren.context.GeoFenceCollection;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Finds the per-user collection on the received page, or creates it when none is found.
 */
public class CollectionLookup implements PaginatedQueryHandler {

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
    public void Result(int pageNum, int perPage, int totalPages, Object object) {
        final ArrayList<GeoFenceCollection> collections = (ArrayList<GeoFenceCollection>) object;
        for (final GeoFenceCollection collection : collections) {
            if (this.manager
                    .buildCacheKey(this.context)
                    .equals(collection.Name())) {
                this.manager.collectionId = collection.Id();
                break;
            }
        }
        if (this.manager.collectionId == null) {
            // Creates a collection named by the cache key with a random id. CollectionMatcher then
            // picks its id out of the response.
            FleetManager.SetGeoFenceCollection(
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
