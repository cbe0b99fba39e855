/*
 * Passes a completion result unchanged to the callback held by a CollectionLookup, so creation
 * outcomes reach the lookup's caller.
 */
package journey.sync;

public class CompletionForwarder implements JourneyManager.Callback {

    public final CollectionLookup collectionLookup;

    public CompletionForwarder(CollectionLookup collectionLookup) {
        this.collectionLookup = collectionLookup;
    }

    @Override
    public void onComplete(boolean success) {
        this.collectionLookup.callback.onComplete(success);
    }

}
