package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.LinearLayout;

import app.activity.ShowFleetsRunnable;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.talvolia.common.Backends;
import com.tourmalinelabs.TLFleet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FleetsActivityTest {

    @After
    public void tearDown() {
        Backends.stopEngine();
    }

    private static LinearLayout list(FleetsActivity activity) {
        return (LinearLayout) activity.rowsLayout.findViewWithTag(ShowFleetsRunnable.TAG_LIST);
    }

    @Test
    public void fleetsAreListedJoinedByCodeAndLeftAfterConfirming() {
        SettingsActivityTest.signIn();
        boolean[] put = {false};
        TLKit.TLFleetManager().PutMyJobTitle(7, "Driver", new TLCompletionListener() {
            @Override public void OnSuccess() { put[0] = true; }
            @Override public void OnFail(int code, String message) { }
        });
        Backends.waitFor(() -> put[0]);

        FleetsActivity activity = Robolectric.setupActivity(FleetsActivity.class);
        Backends.waitFor(() -> list(activity) != null && list(activity).getChildCount() == 1 && !activity.loading);

        // An empty code starts no request.
        activity.onJoinFleet("");
        assertFalse(activity.loading);
        activity.onJoinFleet("JOIN42");
        // The user is now a member of the group's organization: its fleet is listed.
        Backends.waitFor(() -> !activity.loading && list(activity).getChildCount() == 2);

        list(activity).getChildAt(0).findViewById(R.id.fleet_leave).performClick();
        SettingsActivityTest.confirm();
        Backends.waitFor(() -> list(activity).getChildCount() == 1 && !activity.loading);
    }
}
