/*
 * Hosts the add-customer screen. onSetupContent clears the current fragments, then installs and
 * commits a toolbar. The toolbar is titled from the add_customer string and has a back button, but
 * no side texts or icons. The launching intent's extras go unchanged to a CustomerFragment, which
 * becomes the content. The toolbar back button and the system back both close the screen through
 * onBackPressed, and search text changes reach the content fragment once it exists.
 */
package com.talvolia.activities;

import android.os.Bundle;

import util.Builders;

import com.tourmalinelabs.TLFleet.R;

import base.BaseFragmentActivity;

import state.ScreenState;

import fragments.CustomerFragment;
import fragments.NavigationListener;
import fragments.SearchListener;
import fragments.ToolbarFragment;

public class CreateCustomerActivity extends BaseFragmentActivity implements NavigationListener, SearchListener {
    /**
     * Assigned only in onSetupContent and null before that, which is why onSearchTextChanged
     * checks it before forwarding text.
     */
    public CustomerFragment contentFragment;
    @Override
    public final void onBackButtonClicked() {
        onBackPressed();
    }

    /**
     * Confirm is accepted from the toolbar but has no effect on this screen.
     */
    @Override
    public final void onConfirm() {
    }

    @Override
    public final void onSearchTextChanged(String text) {
        if (contentFragment != null) {
            contentFragment.updateSearchText(text);
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Android applies a pending transition only when it is called after the activity finishes,
        // so this must follow super; the closing screen slides out right as the previous one
        // slides in from the left.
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
        clearFragments();

        String headerText = getResources().getString(R.string.add_customer);
        String secondaryText = null;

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

        Bundle args = getIntent().getExtras();
        contentFragment = new CustomerFragment();
        contentFragment.setArguments(args);
        setContentFragment(contentFragment);
    }
}
