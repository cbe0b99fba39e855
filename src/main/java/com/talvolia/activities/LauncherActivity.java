/*
 * On a fresh start with a signed-in session it hides the status view and adds the dashboard
 * fragment synchronously. It then opens the extra-fields screen if any synced field is blank. When
 * recreated with saved state it skips all of this, leaving the fragment manager to restore the
 * dashboard.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.activity.KeyboardHost;
import app.core.SessionStore;
import app.fleet.ClientState;
import app.fleet.ServiceRegistry;
import app.job.detail.DashboardFragment;

import com.talvolia.datamodel.BWIdentityField;
import com.talvolia.datamodel.PageResult;
import com.tourmalinelabs.TLFleet.R;

/**
 * The launcher: the app's first screen. Signed out it says so; signed in it shows the dashboard
 * with the job list, and asks first for the account's extra identity fields while one has no value.
 */
public class LauncherActivity extends KeyboardHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        if (savedInstanceState == null && SessionStore.getInstance(this).isSignedIn()) {
            findViewById(R.id.launcher_status).setVisibility(View.GONE);
            // commitNow attaches the dashboard before the next Activity is started, so it is
            // already in place beneath that screen.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.launcher_content, new DashboardFragment(), "dashboard")
                    .commitNow();
            if (hasEmptyExtraField()) {
                startActivity(new Intent(this, IdentityExtraFieldsActivity.class)
                        .putExtra("KeyDisplayFromLaunch", true));
            }
        }
    }

    /** True when the last sync gave an extra identity field with no value. */
    private boolean hasEmptyExtraField() {
        // Reads the fields from service 23 cast to ClientState; a null page counts as having no
        // empty field.
        PageResult<?> fields = ((ClientState) ServiceRegistry.getInstance(this).getService(23)).getExtraFields();
        if (fields != null) {
            for (Object field : fields.getResults()) {
                // Each result is cast to BWIdentityField, and the first blank value ends the scan
                // with true.
                if (app.util.AppUtils.isEmpty(((BWIdentityField) field).getStringValue())) {
                    return true;
                }
            }
        }
        return false;
    }
}
