/*
 * Receives JourneyManager's answer to a save. On the UI thread it either finishes the editor's
 * activity with RESULT_OK and both ids in the result intent, or shows an error toast.
 */
package app.journey.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import journey.sync.JourneyManager;

/**
 * Ends the journey editor with the saved journey (its collection and trip geofence ids) as the
 * screen's result, or tells the user when saving failed.
 */
public class TripResultListener implements JourneyManager.TripCallback {

    public final JourneyFragment owner;

    public TripResultListener(JourneyFragment owner) {
        this.owner = owner;
    }

    public void onResult(final boolean success, final String collectionId, final String journeyId) {
        owner.runOnUi(new Runnable() {
            @Override
            public void run() {
                Context context = owner.getContext();
                // A null context means the fragment is no longer attached, so the answer is
                // dropped.
                if (context == null) {
                    return;
                }
                if (!success) {
                    // On failure the editor stays open, so the user can save again.
                    app.util.AppUtils.showErrorToast(context);
                    return;
                }
                FragmentActivity activity = owner.getActivity();
                // The caller reads the ids under JourneyFragment's extra keys.
                activity.setResult(Activity.RESULT_OK, new Intent()
                        .putExtra(JourneyFragment.EXTRA_COLLECTION_ID, collectionId)
                        .putExtra(JourneyFragment.EXTRA_JOURNEY_ID, journeyId));
                activity.finish();
            }
        });
    }
}
