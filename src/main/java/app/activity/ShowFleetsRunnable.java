/*
 * Must run on the main thread, since it changes views. It finds or creates one vertical list
 * tagged fleet_list at the end of the rows container and empties it. It then inflates one
 * item_fleet row per organization, wiring each leave button to onLeaveFleet.
 */
package app.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvolia.activities.FleetsActivity;
import com.talvolia.datamodel.BWOrganization;
import com.tourmalinelabs.TLFleet.R;

import java.util.List;

/**
 * Shows the fleets below the join row, each with its leave button, in place of the ones shown
 * before.
 */
public class ShowFleetsRunnable implements Runnable {

    public static final String TAG_LIST = "fleet_list";

    public final FleetsActivity activity;
    public final List<BWOrganization> organizations;

    public ShowFleetsRunnable(FleetsActivity activity, List<BWOrganization> organizations) {
        this.activity = activity;
        this.organizations = organizations;
    }

    @Override
    public void run() {
        // Looking the list up by tag lets repeated runs reuse it; the first run appends it after
        // the rows already present, and later runs keep that place.
        LinearLayout list = (LinearLayout) activity.rowsLayout.findViewWithTag(TAG_LIST);
        if (list == null) {
            list = new LinearLayout(activity);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setTag(TAG_LIST);
            activity.rowsLayout.addView(list);
        }
        // Cleared before the null check, so a null list of organizations leaves an empty fleet
        // list rather than the old rows.
        list.removeAllViews();
        if (organizations == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final BWOrganization organization : organizations) {
            // Inflating with the list as parent, but without attaching, gives the row the list's
            // layout params; addView then attaches it.
            View row = inflater.inflate(R.layout.item_fleet, list, false);
            ((TextView) row.findViewById(R.id.fleet_name)).setText(organization.getName());
            row.findViewById(R.id.fleet_leave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own organization, so a tap leaves the fleet shown
                    // on that row.
                    activity.onLeaveFleet(organization);
                }
            });
            list.addView(row);
        }
    }
}
