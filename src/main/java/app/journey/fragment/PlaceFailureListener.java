/*
 * Reports any failed place lookup with an error toast on the journey fragment's context, whatever
 * the exception.
 */
package app.journey.fragment;

import com.google.android.gms.tasks.OnFailureListener;

public class PlaceFailureListener implements OnFailureListener {

    public final JourneyFragment owner;

    public PlaceFailureListener(JourneyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Exception exception) {
        app.util.AppUtils.showErrorToast(owner.getContext());
    }
}
