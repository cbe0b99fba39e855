/*
 * Sets up the journey section's views: setUpView finds the card container and adds an empty row
 * fragment with id 0 and type _none_, so the row sends nothing when clicked until it is updated.
 */
package com.talvolia.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import app.fleet.ServiceRegistry;
import app.job.detail.BaseFragment;

import com.tourmalinelabs.TLFleet.R;

/**
 * A job's journey section: the journey card when the job has one, else a button to create it.
 * JobDetailsFragment fills it.
 */
public class JobJourneyFragment extends BaseFragment {

    public int jobId;
    public FrameLayout journeyContainer;
    public InfoItemTextFragment createJourneyItem;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_job_journey;
    }

    @Override
    public void setUpView(ServiceRegistry services, View view) {
        journeyContainer = view.findViewById(R.id.journey_container);
        createJourneyItem = InfoItemTextFragment.newInstance("", "", 0, InfoItemTextFragment.FieldType._none_);
        // commitNow runs the transaction before setUpView returns instead of queuing it for later.
        getChildFragmentManager().beginTransaction()
                .add(R.id.journey_create_item, createJourneyItem).commitNow();
    }
}
