/*
 * Shows a trigger event's trip id in fragment_trigger_trip. Build it with newInstance, since
 * setUpView reads the id back from the arguments that newInstance writes.
 */
package ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tourmalinelabs.TLFleet.R;

import app.fleet.ServiceRegistry;

/**
 * The trip a trigger event happened on, by its id; the event's position within the trip (start
 * and end index, -1 for none) and whether a map is shown are kept in its arguments.
 */
public class TripFragment extends BaseFragment {

    public static TripFragment newInstance(String tripId, int startIndex, int endIndex, boolean showMap) {
        Bundle args = new Bundle();
        args.putString("KEY_TRIP_ID", tripId);
        args.putInt("KEY_START_INDEX", startIndex);
        args.putInt("KEY_END_INDEX", endIndex);
        args.putBoolean("KEY_SHOW_MAP", showMap);
        TripFragment fragment = new TripFragment();
        // Arguments survive the fragment being recreated, unlike constructor parameters, which is
        // why the values are stored there.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trigger_trip;
    }

    /**
     * Formats the id into the trigger_trip_id string resource. requireArguments throws if the
     * fragment has no arguments, and a missing id is passed on as null.
     */
    @Override
    public void setUpView(ServiceRegistry services, View view) {
        ((TextView) view.findViewById(R.id.trigger_trip_id))
                .setText(getString(R.string.trigger_trip_id, requireArguments().getString("KEY_TRIP_ID")));
    }
}
