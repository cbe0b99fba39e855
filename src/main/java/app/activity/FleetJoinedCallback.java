/*
 * Posts both outcomes through runOnUi so that views are touched on the main thread. On an error it
 * drops the loading message and shows a toast; on success it reloads the fleet list.
 */
package app.activity;

import app.util.AppUtils;

import app.fleet.FleetService;

import com.talvolia.activities.FleetsActivity;

/**
 * After joining a fleet: the fleets are shown again, or the error is.
 */
public class FleetJoinedCallback implements FleetService.Listener {

    public final FleetsActivity activity;

    public FleetJoinedCallback(FleetsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String error) {
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                activity.hideLoading();
                AppUtils.showErrorToast(activity);
            }
        });
    }

    @Override
    public void onSuccess() {
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                // The loading message is not hidden here; this only starts a new LoadFleetsTask,
                // the activity's inner class, with the app's services.
                activity.new LoadFleetsTask().execute(activity.getServices());
            }
        });
    }
}
