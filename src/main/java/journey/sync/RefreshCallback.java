/*
 * Chains a collection lookup to a refresh: on success it loads the collection's trip fences into
 * the main cache, otherwise it reports false to an optional callback.
 */
package journey.sync;

public class RefreshCallback implements JourneyManager.Callback {

    public final JourneyManager manager;
    public final JourneyManager.Callback callback;

    public RefreshCallback(JourneyManager manager, JourneyManager.Callback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onComplete(boolean success) {
        if (success) {
            this.manager.loadCollection(this.callback);
        } else if (this.callback != null) {
            this.callback.onComplete(false);
        }
    }

}
