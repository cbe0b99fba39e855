/*
 * newInstance stores the dimension resource id in the arguments, and onViewCreated reads it back
 * to size the line after BaseFragment inflates the layout.
 */
package app.job.detail;

import android.os.Bundle;
import android.view.View;

import com.tourmalinelabs.TLFleet.R;

/**
 * A thin line between rows, one pixel high unless a height is given.
 */
public class DividerFragment extends BaseFragment {

    public static DividerFragment newInstance(int heightId) {
        DividerFragment fragment = new DividerFragment();
        Bundle args = new Bundle();
        args.putInt("heightId", heightId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // A fragment built with the plain constructor has no arguments and keeps the layout's own
        // height.
        if (getArguments() != null) {
            View line = v.findViewById(R.id.divider_line);
            // getDimension returns pixels as a float, and the cast truncates it, e.g. 1.5 becomes
            // 1.
            line.getLayoutParams().height = (int) getResources().getDimension(getArguments().getInt("heightId"));
            line.requestLayout();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_divider;
    }
}
