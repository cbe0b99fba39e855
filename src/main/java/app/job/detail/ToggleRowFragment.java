/*
 * Row with a label and a switch, built from id, text and checked arguments. The "checked" argument
 * holds the state: a tap writes it and tells the activity when it is a RowClickListener, isChecked
 * reads it, and setChecked writes it and moves the switch when the view exists. This keeps the
 * state right before the view is created and after it is rebuilt.
 */
package app.job.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.core.RowClickListener;

import com.tourmalinelabs.TLFleet.R;

/**
 * A row with a label and a switch. A tap on the switch tells the host (a RowClickListener) the
 * row's id and the new state; setChecked moves the switch without telling it.
 */
public class ToggleRowFragment extends BaseFragment {

    /** The label; null until the view is created. */
    public TextView label;
    /**
     * Null until onViewCreated, which is why setChecked tests it.
     */
    private CompoundButton toggle;

    public static ToggleRowFragment newInstance(int id, String text, boolean checked) {
        ToggleRowFragment fragment = new ToggleRowFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("text", text);
        args.putBoolean("checked", checked);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        final int id = getArguments().getInt("id");
        label = (TextView) v.findViewById(R.id.toggle_row_text);
        label.setText(getArguments().getString("text"));
        toggle = (CompoundButton) v.findViewById(R.id.toggle_row_switch);
        toggle.setChecked(getArguments().getBoolean("checked"));
        // A click listener rather than a checked-change listener, so setChecked moving the switch
        // from code does not notify the host.
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored first, so isChecked agrees with the switch even when the activity is not
                // a RowClickListener and gets no call.
                getArguments().putBoolean("checked", toggle.isChecked());
                if (getActivity() instanceof RowClickListener) {
                    ((RowClickListener) getActivity()).onMenuToggle(id, toggle.isChecked());
                }
            }
        });
    }

    public boolean isChecked() {
        return getArguments().getBoolean("checked");
    }

    public void setChecked(boolean checked) {
        getArguments().putBoolean("checked", checked);
        if (toggle != null) {
            toggle.setChecked(checked);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_toggle_row;
    }
}
