/*
 * Sets the height of a spacer view from a dimension resource id and shows or hides a line under
 * it; both come from the arguments.
 */
package app.job.detail;

import android.os.Bundle;
import android.view.View;

import com.tourmalinelabs.TLFleet.R;

/**
 * Empty space between rows: of a given height, or the standard gap with or without a line
 * under it.
 */
public class SpacerFragment extends BaseFragment {

    public static SpacerFragment newInstance(boolean showLine) {
        SpacerFragment fragment = new SpacerFragment();
        Bundle args = new Bundle();
        args.putBoolean("showLine", showLine);
        // The standard height. The int overload overwrites it after this call, so both overloads
        // set both keys.
        args.putInt("heightId", R.dimen.view_size_15_dip);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the no-line spacer, then replaces heightId, so the argument must be a dimension
     * resource id.
     */
    public static SpacerFragment newInstance(int heightId) {
        SpacerFragment fragment = newInstance(false);
        fragment.getArguments().putInt("heightId", heightId);
        return fragment;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        View space = v.findViewById(R.id.spacer_space);
        // getDimension gives pixels for the device's density, and the cast truncates, e.g. 22.5 px
        // becomes 22. requestLayout makes the new height take effect.
        space.getLayoutParams().height = (int) getResources().getDimension(getArguments().getInt("heightId"));
        space.requestLayout();
        v.findViewById(R.id.spacer_line).setVisibility(getArguments().getBoolean("showLine") ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_spacer;
    }
}
