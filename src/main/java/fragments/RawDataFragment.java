/*
 * Shows the TEXT_DATA string argument in the layout's text view.
 */
package fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.job.detail.BaseFragment;

import com.tourmalinelabs.TLFleet.R;

/**
 * Shows the text of its TEXT_DATA argument, scrollable and selectable.
 */
public class RawDataFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_raw_data;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.raw_data_text)).setText(requireArguments().getString("TEXT_DATA"));
    }
}
