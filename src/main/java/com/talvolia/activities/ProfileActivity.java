/*
 * When services are ready it sets a Profile header with a back arrow, clears mainLayout and adds a
 * new ProfileFragment. Going back slides the screen out to the right.
 */
package com.talvolia.activities;

import com.talvolia.fragments.ProfileFragment;
import com.tourmalinelabs.TLFleet.R;

import app.activity.KeyboardHost;
import app.fleet.ServiceRegistry;
import app.job.detail.HeaderFragment;

/**
 * The user's profile screen: it hosts ProfileFragment.
 */
public class ProfileActivity extends KeyboardHost {

    @Override
    public void onServicesReady(ServiceRegistry services) {
        setHeader(HeaderFragment.newInstance(getResources().getString(R.string.Profile), true));
        mainLayout.removeAllViews();
        addFragment(mainLayout.getId(), new ProfileFragment(), null);
    }

    @Override
    public void onHeaderBack() {
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
