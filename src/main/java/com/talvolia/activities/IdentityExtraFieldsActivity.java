/*
 * Hosts IdentityExtraFieldsFragment in one of two modes, chosen by the "KeyDisplayFromLaunch"
 * extra. In launch mode the window gets the configured launch background with no header, and Back
 * returns to LauncherActivity. Otherwise a header is shown, and Back behaves normally with a slide
 * animation. The same flag is passed to the fragment in its arguments, so it can adapt to the
 * mode.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;

import app.activity.KeyboardHost;
import app.fleet.AppConfig;
import app.fleet.ServiceRegistry;
import app.job.detail.HeaderFragment;
import app.job.detail.IdentityExtraFieldsFragment;

import com.tourmalinelabs.TLFleet.R;

public class IdentityExtraFieldsActivity extends KeyboardHost {

    public boolean displayFromLaunch = false;
    public AppConfig config;

    @Override
    public void onServicesReady(ServiceRegistry container) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra or missing extras leaves the mode as false, which means the headed,
            // in-app mode.
            displayFromLaunch =
                    extras.getBoolean("KeyDisplayFromLaunch", false);
        }

        headerLayout.removeAllViews();

        if (displayFromLaunch) {
            Window window = getWindow();
            // config is fetched only on first need and kept for later calls.
            if (config == null) {
                config = (AppConfig) ServiceRegistry.getInstance(
                        getApplicationContext())
                        .getService(29);
            }
            window.setBackgroundDrawable(config.launchBackground);
        } else {
            HeaderFragment header =
                    HeaderFragment.newInstance(getResources().getString(R.string.extra_info),
                            true);

            setHeader(header);
        }

        mainLayout.removeAllViews();

        Fragment identityFragment = new IdentityExtraFieldsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("KeyDisplayFromLaunch", displayFromLaunch);
        identityFragment.setArguments(bundle);
        addFragment(mainLayout.getId(), identityFragment, null);
    }

    @Override
    public void onHeaderBack() {
        onBackPressed();
    }

    @Override
    public void onHeaderAction() {
        return;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely while loading is set, so the user cannot leave mid-operation.
        if (loading) {
            return;
        }

        if (!displayFromLaunch) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_slide_in,
                    R.anim.right_slide_out);
        } else {
            // In launch mode there may be no screen behind this one to return to, so the launcher
            // is brought forward explicitly and this activity finishes.
            Intent intent = new Intent(this, LauncherActivity.class);
            // Clears the activities above the launcher
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.stay, R.anim.stay);
            finish();
        }
    }
}
