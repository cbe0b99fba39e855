/*
 * Inflates the margin layout; BaseFragment is given only the layout id.
 */
package app.job.detail;

import com.tourmalinelabs.TLFleet.R;

/**
 * A vertical margin between groups of rows.
 */
public class MarginFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_margin;
    }
}
