package app.fleet;

import com.mivaren.apis.listeners.TLCompletionListener;

/**
 * Tells the profile's callback how saving an organization field through the SDK ended.
 */
public class OrgFieldResultAdapter implements TLCompletionListener {

    public final FleetDataManager dataManager;
    public final FleetDataManager.ResultCallback callback;

    public OrgFieldResultAdapter(FleetDataManager dataManager, FleetDataManager.ResultCallback callback) {
        this.dataManager = dataManager;
        this.callback = callback;
    }

    @Override
    public void OnSuccess() {
        callback.onSuccess();
    }

    @Override
    public void OnFail(int errorCode, String message) {
        callback.onError(message);
    }
}
