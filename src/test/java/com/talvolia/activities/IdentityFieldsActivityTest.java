/*
 * Robolectric test of the identity-fields screen opened during launch, which follows the same path
 * as the extra-fields test through a different activity. A field with config id 3 is stored first,
 * and the fragment is then taken from the activity's container. The test finds the row for that
 * config id, edits and saves it with the save button, and reads the stored value back. It ends by
 * checking that back starts the launcher and finishes the activity.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.job.detail.IdentityExtraFieldsFragment;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdentityFieldsActivityTest {

    @After
    public void tearDown() {
        Backends.stopEngine();
    }

    @Test
    public void fieldsShowAndSaveAndBackFromLaunchGoesToTheLauncher() {
        SettingsActivityTest.signIn();
        boolean[] put = {false};
        TLKit.TLFleetManager().PutIdentityFields(List.of(new TLIdentityField(3, "X-9")), new TLCompletionListener() {
            @Override public void OnSuccess() { put[0] = true; }
            @Override public void OnFail(int code, String message) { }
        });
        Backends.waitFor(() -> put[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdentityFieldsActivity.class)
                .putExtra("KeyDisplayFromLaunch", true);
        IdentityFieldsActivity activity = Robolectric.buildActivity(IdentityFieldsActivity.class, intent).setup().get();
        assertTrue(activity.displayFromLaunch);
        // The fragment is taken from the activity's fragment container by the container's id
        // rather than by its position in the list.
        IdentityExtraFieldsFragment fragment = (IdentityExtraFieldsFragment)
                activity.getSupportFragmentManager().findFragmentById(activity.fragmentContainer.getId());
        // ids and edits run in parallel, so the index of config id 3 in ids selects the edit row
        // that holds its value.
        Backends.waitFor(() -> fragment.ids.contains(3));
        int row = fragment.ids.indexOf(3);
        assertEquals("X-9", fragment.edits.get(row).getText().toString());

        fragment.edits.get(row).setText("Y-10");
        // Clicking the save button, rather than calling save directly, also tests the way the view
        // is wired to the save.
        fragment.getView().findViewById(com.tourmalinelabs.TLFleet.R.id.extra_fields_save).performClick();
        Backends.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        ArrayList<TLIdentityField> saved = new ArrayList<>();
        TLKit.TLFleetManager().QueryIdentityFields(new TLQueryListener<ArrayList<TLIdentityField>>() {
            @Override public void Result(ArrayList<TLIdentityField> result) {
                // Other stored fields are removed, so saved.get(0) is the field with config id 3
                // whatever order the query returns.
                result.removeIf(f -> f.IdentityFieldConfigId() != 3);
                saved.addAll(result);
            }
            @Override public void OnFail(int code, String message) { }
        });
        Backends.waitFor(() -> !saved.isEmpty());
        assertEquals("Y-10", saved.get(0).Value());

        // Because the screen was opened from launch, back starts the launcher instead of returning
        // to a previous screen.
        activity.onBackPressed();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
