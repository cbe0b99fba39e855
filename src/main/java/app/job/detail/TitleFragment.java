/*
 * Toolbar fragment that puts the title given to newInstance into its text view. The title is kept
 * in the arguments bundle and read back in onViewCreated.
 */
package app.job.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tourmalinelabs.TLFleet.R;

/**
 * A toolbar that shows only a title.
 */
public class TitleFragment extends BaseFragment {

    public static TitleFragment newInstance(String title) {
        TitleFragment fragment = new TitleFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ((TextView) v.findViewById(R.id.title_text)).setText(getArguments().getString("title"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_title;
    }
}
