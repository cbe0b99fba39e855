/*
 * Acts both as a query listener for a telematics event and as an activity result callback, and the
 * index chooses what each callback does to the target activity. Index 3 treats success and failure
 * alike and builds the trigger detail rows. Index 4 calls onSessionReady again with the activity's
 * own managers when the launched screen returns. An index acts only through its own callback, so
 * any other pairing does nothing.
 */
package callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLTelematicsEvent;
import com.talvolia.activities.TriggerDetailsActivity;
import com.talvolia.activities.VehiclesActivity;

import app.job.detail.SpacerFragment;

import com.tourmalinelabs.TLFleet.R;

/**
 * Listeners folded into one class; the index picks the handler.
 * 3: a trigger event's telematics event loaded (or not): the screen shows the event's rows.
 * 4: the vehicles screen's create-vehicle screen closed: its rows are built again.
 */
public class ListenerDispatcher implements TLQueryListener<TLTelematicsEvent>, ActivityResultCallback<ActivityResult> {
    private final int index;
    private final Object target;

    public ListenerDispatcher(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public void Result(TLTelematicsEvent result) {
        // The delivered event is not used; the rows come from the activity's own triggerEvent
        // field.
        showRows();
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
        showRows();
    }

    private void showRows() {
        if (index == 3) {
            TriggerDetailsActivity activity = (TriggerDetailsActivity) target;
            // The view work is posted to the UI thread, whichever thread delivered the result.
            activity.runOnUiThread(() -> {
                activity.hideLoading();
                activity.addFragment(SpacerFragment.newInstance(R.dimen.view_size_10_dip));
                activity.addInfoViews(activity.triggerEvent);
                activity.addVideoViews(activity.triggerEvent, null);
                activity.loadPersonalInfo();
            });
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (index == 4) {
            VehiclesActivity activity = (VehiclesActivity) target;
            activity.onSessionReady(activity.getManagers());
        }
    }
}
