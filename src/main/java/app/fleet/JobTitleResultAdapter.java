/*
 * Forwards an SDK completion to a FleetDataManager.ResultCallback: success as onSuccess, failure
 * as onError with the SDK's message, while its numeric code is dropped.
 */
package app.fleet;

import com.mivaren.apis.listeners.TLCompletionListener;

/**
 * Tells the profile's callback how saving a job title through the SDK ended.
 */
public class JobTitleResultAdapter implements TLCompletionListener {

    public final FleetDataManager dataManager;
    public final FleetDataManager.ResultCallback callback;

    public JobTitleResultAdapter(FleetDataManager dataManager, FleetDataManager.ResultCallback callback) {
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
