/*
 * Shows identity extra fields in one of two modes, chosen by the KeyDisplayFromLaunch extra. In
 * normal mode it adds a toolbar titled extra_info with a back button, and back closes the screen
 * with a slide. In launch mode no toolbar is added, and back brings LauncherActivity forward and
 * finishes this screen. onSetupContent stores the mode in displayFromLaunch, onBackPressed reads
 * it later, and IdentityExtraFieldsFragment receives it as an argument.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import util.Builders;

import com.tourmalinelabs.TLFleet.R;

import base.BaseFragmentActivity;

import state.ScreenState;

import app.job.detail.IdentityExtraFieldsFragment;
import fragments.ToolbarFragment;

public class IdentityFieldsActivity extends BaseFragmentActivity {
    /**
     * Stays false unless the extras set it, so onBackPressed takes the normal path if setup found
     * no extras.
     */
    public boolean displayFromLaunch = false;

    @Override
    public final void onBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public final void onConfirm() {
    }

    @Override
    public final void onBackPressed() {
        // navigationLocked comes from the base class; while it is true, back is ignored, including
        // back from the toolbar button.
        if(navigationLocked) {
            return;
        }

        if(!displayFromLaunch) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        } else {
            Intent myIntent = new Intent(this, LauncherActivity.class);
            // CLEAR_TOP removes activities above an existing LauncherActivity in the task, and
            // SINGLE_TOP reuses that instance rather than creating a new one.
            int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
            myIntent.addFlags(flags);
            startActivity(myIntent);
            // Both sides use the stay animation, so the switch to the launcher shows no slide.
            overridePendingTransition(R.anim.stay, R.anim.stay);

            finish();
        }
    }

    @Override
    public final void onSetupContent(ScreenState savedInstanceState) {
        Bundle b = getIntent().getExtras();
        if(b != null) {
            displayFromLaunch = b.getBoolean("KeyDisplayFromLaunch", false);
        }

        clearFragments();

        if(!displayFromLaunch) {
            String headerText = getResources().getString(R.string.extra_info);
            String secondaryText = null;

            ToolbarFragment toolbarFragment = new ToolbarFragment();
            Bundle bundle = Builders.bundleOf("KEY_TEXT", headerText, "KEY_SUB_TEXT", secondaryText);
            bundle.putBoolean("KEY_BACK_BUTTON", true);
            bundle.putInt("KEY_LEFT_DRAWABLE", 0);
            bundle.putInt("KEY_RIGHT_DRAWABLE", 0);
            bundle.putString("KEY_LEFT_TEXT", null);
            bundle.putString("KEY_RIGHT_TEXT", null);
            toolbarFragment.setArguments(bundle);
            setToolbarFragment(toolbarFragment);
        }

        // Runs in both modes; in launch mode no toolbar has been set before this commit.
        commitFragments();

        IdentityExtraFieldsFragment f = new IdentityExtraFieldsFragment();
        Bundle args = new Bundle();
        args.putBoolean("KeyDisplayFromLaunch", displayFromLaunch);
        f.setArguments(args);
        setContentFragment(f);
    }
}
