/*
 * Holds a header's open state and flips it on each click of the header view. It mirrors the state
 * as the title view's selected state and reports every change to the listener with the fragment's
 * id, including the first one from setup. setup writes to titleView, so it must run after
 * setUpView has found it.
 */
package com.talvolia.fragments;

import android.view.View;
import android.widget.TextView;

import app.fleet.ServiceRegistry;
import app.job.detail.BaseFragment;

import com.tourmalinelabs.TLFleet.R;

/**
 * A section header that opens and closes its section when clicked.
 */
public class SelectableHeaderFragment extends BaseFragment {

    /**
     * Told the section's new state, with the header's view id.
     */
    public interface OnToggleListener {
        void onToggle(int viewId, boolean open);
    }

    public TextView titleView;
    public boolean open;
    public OnToggleListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_selectable_header;
    }

    @Override
    public void setUpView(ServiceRegistry services, final View view) {
        titleView = view.findViewById(R.id.selectable_header_title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped and shown before the listener hears of it, so the listener
                // sees the header already updated.
                open = !open;
                showState();
                if (listener != null) {
                    listener.onToggle(getId(), open);
                }
            }
        });
    }

    /**
     * Names the section and sets its first state, telling the listener about it.
     */
    public void setup(String title, boolean open, OnToggleListener listener) {
        this.open = open;
        this.listener = listener;
        titleView.setText(title);
        showState();
        // Unlike the click path, this call does not check for null, so setup needs a listener.
        listener.onToggle(getId(), open);
    }

    private void showState() {
        titleView.setSelected(open);
    }
}
