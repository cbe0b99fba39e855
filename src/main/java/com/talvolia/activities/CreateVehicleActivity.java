/*
 * Hosts the vehicle creation screen, built the same way as the customer screen. onSetupContent
 * adds a toolbar with a back button, titled from create_vehicle and subtitled from the optional
 * KEY_SUBTITLE extra. A CreateVehicleFragment then becomes the content and receives the whole
 * extras bundle as its arguments. Back from the toolbar or the system closes the screen with a
 * left-in, right-out slide.
 */
package com.talvolia.activities;

import android.os.Bundle;

import util.Builders;

import com.tourmalinelabs.TLFleet.R;

import base.BaseFragmentActivity;

import state.ScreenState;

import fragments.CreateVehicleFragment;
import fragments.ToolbarFragment;
import fragments.VehicleActionListener;

public class CreateVehicleActivity extends BaseFragmentActivity implements VehicleActionListener {

    @Override
    public final void onBackButtonClicked() {
        onBackPressed();
    }

    /**
     * Confirm does nothing on this screen.
     */
    @Override
    public final void onConfirm() {
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public final void onSetupContent(ScreenState savedInstanceState) {
        Bundle args = getIntent().getExtras();

        clearFragments();

        String headerText = getResources().getString(R.string.create_vehicle);
        // Extras may be absent here; in that case, or when KEY_SUBTITLE is missing, the toolbar
        // gets a null subtitle.
        String secondaryText = args != null ? args.getString("KEY_SUBTITLE", null) : null;

        ToolbarFragment toolbarFragment = new ToolbarFragment();
        Bundle b = Builders.bundleOf("KEY_TEXT", headerText, "KEY_SUB_TEXT", secondaryText);
        b.putBoolean("KEY_BACK_BUTTON", true);
        b.putInt("KEY_LEFT_DRAWABLE", 0);
        b.putInt("KEY_RIGHT_DRAWABLE", 0);
        b.putString("KEY_LEFT_TEXT", null);
        b.putString("KEY_RIGHT_TEXT", null);
        toolbarFragment.setArguments(b);
        setToolbarFragment(toolbarFragment);
        commitFragments();

        // The fragment is given the full extras bundle, which may be null, not just the subtitle
        // taken from it above.
        args = getIntent().getExtras();
        CreateVehicleFragment cvf = new CreateVehicleFragment();
        cvf.setArguments(args);
        setContentFragment(cvf);
    }
}
