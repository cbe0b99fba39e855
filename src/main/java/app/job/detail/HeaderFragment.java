/*
 * newInstance puts the title and the back flag into the arguments, and onViewCreated reads both
 * after inflation.
 */
package app.job.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.activity.KeyboardHost;

import com.tourmalinelabs.TLFleet.R;

/**
 * A screen's header: its title and, when asked for, a back button that tells the host
 * (onHeaderBack).
 */
public class HeaderFragment extends BaseFragment {

    public static HeaderFragment newInstance(String title, boolean hasBack) {
        HeaderFragment fragment = new HeaderFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("hasBack", hasBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ((TextView) v.findViewById(R.id.header_title)).setText(getArguments().getString("title"));
        View back = v.findViewById(R.id.header_back);
        if (getArguments().getBoolean("hasBack")) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A KeyboardHost handles the back itself; any other activity gets a normal
                    // back press, and a detached fragment ignores the tap.
                    if (getActivity() instanceof KeyboardHost) {
                        ((KeyboardHost) getActivity()).onHeaderBack();
                    } else if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        } else {
            // GONE hides the button and frees its space in the layout.
            back.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_header;
    }
}
