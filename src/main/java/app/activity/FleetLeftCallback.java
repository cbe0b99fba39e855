package app.activity;

import b.z.g_2;

import app.fleet.FleetService;

import com.talvolia.activities.FleetsActivity;

/**
 * After leaving a fleet: the fleets are shown again, or the error is.
 */
public class FleetLeftCallback implements FleetService.Listener {

    public final FleetsActivity activity;

    public FleetLeftCallback(FleetsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String error) {
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                activity.hideLoading();
                g_2.B0(activity);
            }
        });
    }

    @Override
    public void onSuccess() {
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                activity.new LoadFleetsTask().execute(activity.getServices());
            }
        });
    }
}
