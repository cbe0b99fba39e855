package com.talvolia.activities;

import android.os.Bundle;
import android.view.View;

import app.activity.KeyboardHost;
import app.core.SessionStore;
import app.job.detail.DashboardFragment;

import com.tourmalinelabs.TLFleet.R;

/**
 * The launcher: the app's first screen. Signed out it says so; signed in it shows the dashboard
 * with the job list.
 */
public class LauncherActivity extends KeyboardHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        if (savedInstanceState == null && SessionStore.getInstance(this).isSignedIn()) {
            findViewById(R.id.launcher_status).setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.launcher_content, new DashboardFragment(), "dashboard")
                    .commitNow();
        }
    }
}
