/*
 * Serves as both an activity-result callback and an SDK query listener for two screens, casting
 * target to the screen that its index names. On either path, any other index is ignored.
 */
package base;

import android.util.LongSparseArray;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLIdentityPersonal;
import com.talvolia.activities.TriggerDetailsActivity;
import com.talvolia.activities.VehiclesActivity;
import com.talvolia.datamodel.BWPersonalInfo;

import java.util.ArrayList;

/**
 * Callbacks folded into one class; the index picks the handler.
 * 12: a trigger event screen's personal info, by identity id, to bindPersonNames (none on failure).
 * 14: the vehicles screen's default vehicle was picked: its rows are built again.
 */
public class CallbackDispatcher implements ActivityResultCallback<ActivityResult>,
        TLQueryListener<ArrayList<TLIdentityPersonal>> {
    private final int index;
    private final Object target;

    public CallbackDispatcher(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (index == 14) {
            VehiclesActivity activity = (VehiclesActivity) target;
            // The result itself is not read: any return from the picker rebuilds the vehicles
            // screen from the services.
            activity.onSessionReady(activity.getManagers());
        }
    }

    @Override
    public void Result(ArrayList<TLIdentityPersonal> result) {
        LongSparseArray<BWPersonalInfo> infos = new LongSparseArray<>();
        for (TLIdentityPersonal personal : result) {
            // Keyed by identity id, so if an id repeats, the last info wins.
            infos.put(personal.Id(), new BWPersonalInfo(personal));
        }
        bind(infos);
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
        // A failure binds an empty set, so the screen still gets its binding call, just with no
        // names.
        bind(new LongSparseArray<>());
    }

    private void bind(LongSparseArray<BWPersonalInfo> infos) {
        if (index == 12) {
            TriggerDetailsActivity activity = (TriggerDetailsActivity) target;
            // The SDK listener may be called off the main thread, so the binding is posted to the
            // UI thread.
            activity.runOnUiThread(() -> activity.bindPersonNames(activity.getApplicationContext(), infos));
        }
    }
}
