/*
 * Robolectric test of the identity extra-fields screen when it is opened during launch. It stores
 * one field value through the fleet manager, opens the activity with KeyDisplayFromLaunch set, and
 * checks that the fragment shows the stored value. It then edits and saves the value and reads the
 * fields back through fetch to confirm the save. Finally it checks that back starts the launcher
 * and finishes the activity.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import app.job.detail.IdentityExtraFieldsFragment;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLIdentityField;
import com.talvolia.common.Backends;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IdentityExtraFieldsActivityTest {

    @After
    public void tearDown() {
        Backends.stopEngine();
    }

    @Test
    public void extraFieldsShowAndSaveAndBackGoesToTheLauncherFromLaunch() {
        SettingsActivityTest.signIn();
        // Captured locals must be effectively final, so a one-element array lets the anonymous
        // listener set a flag that the waitFor lambda can read.
        boolean[] put = {false};
        TLKit.TLFleetManager().PutIdentityFields(java.util.List.of(new TLIdentityField(3, "A-1")),
                new com.mivaren.apis.listeners.TLCompletionListener() {
                    @Override public void OnSuccess() { put[0] = true; }
                    @Override public void OnFail(int code, String message) { }
                });
        Backends.waitFor(() -> put[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdentityExtraFieldsActivity.class)
                .putExtra("KeyDisplayFromLaunch", true);
        IdentityExtraFieldsActivity activity = Robolectric.buildActivity(IdentityExtraFieldsActivity.class, intent)
                .setup().get();
        IdentityExtraFieldsFragment fragment = (IdentityExtraFieldsFragment)
                activity.getSupportFragmentManager().getFragments().get(0);
        // The fragment fills its edit rows only after its own query returns, so the first row is
        // read only once the list is non-empty.
        Backends.waitFor(() -> !fragment.edits.isEmpty());
        assertEquals("A-1", fragment.edits.get(0).getText().toString());

        EditText first = fragment.edits.get(0);
        first.setText("B-1234");
        fragment.save();
        ArrayList<TLIdentityField> saved = new ArrayList<>();
        // The toast marks that the save has finished; reading the fields back before it appears
        // could return the old value.
        Backends.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        fetch(saved);
        Backends.waitFor(() -> !saved.isEmpty());
        assertEquals("B-1234", saved.get(0).Value());

        activity.onBackPressed();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(true, activity.isFinishing());
    }

    /**
     * Appends the query result to the caller's list; OnFail does nothing, so the caller's wait is
     * only satisfied when a result arrives.
     */
    private static void fetch(ArrayList<TLIdentityField> saved) {
        TLKit.TLFleetManager().QueryIdentityFields(new TLQueryListener<ArrayList<TLIdentityField>>() {
            @Override public void Result(ArrayList<TLIdentityField> result) { saved.addAll(result); }
            @Override public void OnFail(int code, String message) { }
        });
    }
}
