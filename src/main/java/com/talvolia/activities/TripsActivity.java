/*
 * Sets the layout and, only on a fresh start, adds a TripsFragment that receives the Intent's
 * extras as its arguments. After recreation the fragment manager restores the fragment, so it is
 * not added twice.
 */
package com.talvolia.activities;

import android.os.Bundle;

import app.activity.KeyboardHost;
import app.job.detail.TripsFragment;

import com.tourmalinelabs.TLFleet.R;

/**
 * The trips screen: recent trips, or the one trip its Intent names by KEY_TRIP_ID (with the
 * event KEY_EVENT_ID), shown by TripsFragment.
 */
public class TripsActivity extends KeyboardHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips);
        if (savedInstanceState == null) {
            TripsFragment fragment = new TripsFragment();
            fragment.setArguments(getIntent().getExtras());
            addFragment(R.id.trips_container, fragment, null);
        }
    }
}
