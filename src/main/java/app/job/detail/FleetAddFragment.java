/*
 * Reads the code only when the button is tapped, so the listener always gets the field's current
 * text.
 */
package app.job.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.util.JoinFleetListener;

import com.tourmalinelabs.TLFleet.R;

/**
 * A fleet code field and a join button; the button hands the code to the host
 * (a JoinFleetListener).
 */
public class FleetAddFragment extends BaseFragment {

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        final EditText code = (EditText) v.findViewById(R.id.fleet_add_code);
        v.findViewById(R.id.fleet_add_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing if the fragment is detached or the host is not a JoinFleetListener;
                // the code is trimmed, so " AB12 " arrives as "AB12" and a blank field arrives
                // empty.
                if (getActivity() instanceof JoinFleetListener) {
                    ((JoinFleetListener) getActivity()).onJoinFleet(code.getText().toString().trim());
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fleet_add;
    }
}
