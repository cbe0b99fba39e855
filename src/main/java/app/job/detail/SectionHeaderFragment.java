/*
 * Shows the title given to newInstance in the header text. The title travels in the arguments
 * bundle, so it survives the fragment being recreated.
 */
package app.job.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tourmalinelabs.TLFleet.R;

/**
 * The title above a section of rows; an empty title leaves a blank gap.
 */
public class SectionHeaderFragment extends BaseFragment {

    /**
     * Build it through this method rather than the constructor: onViewCreated reads the "title"
     * argument, and a fragment without arguments would fail there.
     */
    public static SectionHeaderFragment newInstance(String title) {
        SectionHeaderFragment fragment = new SectionHeaderFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ((TextView) v.findViewById(R.id.section_header_text)).setText(getArguments().getString("title"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_section_header;
    }
}
