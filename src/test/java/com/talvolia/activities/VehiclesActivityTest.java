/*
 * Exercises the vehicle screens for organization 7: the vehicle list, the create form and the
 * multi-select picker, plus how the default vehicle row reads the SDK after a restart. join signs
 * a user in, puts them in organization 7 through PutMyJobTitle and runs a sync; setUp does this as
 * "driver". open builds any activity from a given intent. pick builds the picker intent with a
 * current selection and a removal prompt, and list waits until the picker shows a given number of
 * rows. The engine is stopped after every test.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.fleet.ServiceRegistry;
import app.fleet.SyncManager;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLIdentityVehicle;
import com.mivaren.internal.FleetCloud;
import com.talvolia.common.BWApplication;
import com.talvolia.common.Backends;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.fragments.InfoItemFragment;
import com.tourmalinelabs.TLFleet.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VehiclesActivityTest {

    @Before
    public void setUp() {
        // Every test starts signed in and synced as "driver". The restart test stops the engine
        // and joins again as another user.
        join("driver");
    }

    /** Signs in as the user, a member of organization 7, and syncs. */
    private static void join(String user) {
        SettingsActivityTest.signIn(user);
        // The first flag tracks the job title write and the second tracks the sync.
        boolean[] done = {false, false};
        TLKit.TLFleetManager().PutMyJobTitle(7, "Driver", new TLCompletionListener() {
            @Override public void OnSuccess() { done[0] = true; }
            @Override public void OnFail(int code, String message) { }
        });
        // The job title write finishes before the sync starts. The sync manager is fetched from
        // the registry under 24 and cast to SyncManager.
        Backends.waitFor(() -> done[0]);
        ((SyncManager) ServiceRegistry.getInstance(RuntimeEnvironment.getApplication()).getService(24))
                .sync(new SyncManager.Callback() {
                    // The sync sets its flag on failure as well, so a failed sync does not stall
                    // the wait and the test carries on with what was stored.
                    @Override public void onSuccess() { done[1] = true; }
                    @Override public void onFailure(String error) { done[1] = true; }
                });
        Backends.waitFor(() -> done[1]);
    }

    @After
    public void tearDown() {
        Backends.stopEngine();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass retargets whatever intent is passed in, so a test can take the intent a screen
        // started and open it as the named activity.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static Intent pick(ArrayList<BWVehicleIdentity> selected) {
        // The selection goes in as a Serializable list under KEY_IDENTITIES. The confirmation text
        // is what the removal dialog is expected to show.
        return new Intent().putExtra("KEY_ORG_ID", 7L).putExtra("KEY_SEARCH_TYPE", 0).putExtra("KEY_IDENTITIES", selected)
                .putExtra("KEY_CONFIRMATION_REMOVE", "Remove the default vehicle?");
    }

    private static LinearLayout list(Activity picker, int rows) {
        LinearLayout list = picker.findViewById(R.id.select_list);
        // The picker fills its rows asynchronously after a search edit, so the child count is
        // polled. Asking for 0 rows also passes before any row has been added.
        Backends.waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    @Test
    public void createsAVehicleForTheOrganizationAndPicksIt() {
        VehiclesActivity vehicles = open(VehiclesActivity.class, new Intent());
        // The create row's tag carries the organization id, so finding it means organization 7
        // from join has loaded.
        Backends.waitFor(() -> vehicles.getSupportFragmentManager().findFragmentByTag("CLICK_TAG_CREATE_VEHICLE-7") != null);
        InfoItemFragment create = (InfoItemFragment) vehicles.getSupportFragmentManager()
                .findFragmentByTag("CLICK_TAG_CREATE_VEHICLE-7");
        create.cellLayout.performClick();
        Intent intent = shadowOf(vehicles).getNextStartedActivity();
        // The started intent carries the organization, 7, that the form creates the vehicle in.
        assertEquals(7, intent.getIntExtra("KEY_ORG_ID", 0));

        CreateVehicleActivity form = open(CreateVehicleActivity.class, intent);
        ((EditText) form.findViewById(R.id.create_vehicle_make)).setText("Ford");
        ((EditText) form.findViewById(R.id.create_vehicle_model)).setText("Transit");
        ((EditText) form.findViewById(R.id.create_vehicle_plate)).setText("AB-123");
        form.findViewById(R.id.create_vehicle_button).performClick();
        // Saving is asynchronous, and the form finishes with RESULT_OK once the vehicle exists.
        Backends.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        SelectVehiclesActivity picker = open(SelectVehiclesActivity.class, pick(new ArrayList<>()));
        EditText search = picker.findViewById(R.id.select_search);
        // "zzz" matches nothing. The lowercase "ab-123" must match the plate "AB-123", so the
        // search ignores case.
        search.setText("zzz");
        list(picker, 0);
        search.setText("ab-123");
        CheckedTextView row = (CheckedTextView) list(picker, 1).getChildAt(0);
        assertEquals("AB-123", row.getText().toString());
        row.performClick();
        // Nothing was picked before: the pick is saved without asking.
        picker.onConfirm();
        assertTrue(picker.isFinishing());
        // The result intent carries the whole selection under KEY_IDENTITIES: one entry, labelled
        // by its plate.
        ArrayList<?> picked = (ArrayList<?>) shadowOf(picker).getResultIntent().getSerializableExtra("KEY_IDENTITIES");
        assertEquals(1, picked.size());
        assertEquals("AB-123", ((BWVehicleIdentity) picked.get(0)).getLabelPlateExtIdString(picker));
    }

    @Test
    public void removingTheDefaultVehicleAsksFirst() {
        // The vehicle is created first and wrapped with organization 7, so the picker opens with
        // it already selected.
        ArrayList<BWVehicleIdentity> selected = new ArrayList<>();
        TLKit.TLFleetManager().CreateIdentityVehicle(7, "Ford", "Transit", "2020", "XY-987", null, null, null,
                new TLQueryListener<ArrayList<TLIdentityVehicle>>() {
                    @Override public void Result(ArrayList<TLIdentityVehicle> r) { selected.add(new BWVehicleIdentity(r.get(0), 7)); }
                    @Override public void OnFail(int code, String message) { }
                });
        Backends.waitFor(() -> !selected.isEmpty());
        SelectVehiclesActivity picker = open(SelectVehiclesActivity.class, pick(selected));
        ((EditText) picker.findViewById(R.id.select_search)).setText("xy-987");
        CheckedTextView row = (CheckedTextView) list(picker, 1).getChildAt(0);
        assertTrue(row.isChecked());
        // Tapping the checked row unchecks it. Because the vehicle was selected before, confirming
        // opens a dialog instead of finishing.
        row.performClick();
        picker.onConfirm();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove the default vehicle?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted, so the looper is idled before the finish and the
        // empty result are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(picker.isFinishing());
        assertEquals(0, ((ArrayList<?>) shadowOf(picker).getResultIntent().getSerializableExtra("KEY_IDENTITIES")).size());
    }

    @Test
    public void theDefaultVehicleRowShowsTheSdksVehicleAfterARestart() throws Exception {
        // The engine is stopped before the client config is given. join then signs in as
        // "vehicles-default" on a fresh engine with showDefaultVehicle set, so the default row
        // appears.
        Backends.stopEngine();
        FleetCloud.giveClientConfig("vehicles-default", new JSONObject("{clientConfigs: [{key: showDefaultVehicle, value: 'true'}]}"));
        join("vehicles-default");
        List<TLIdentityVehicle> made = new ArrayList<>();
        TLKit.TLFleetManager().CreateIdentityVehicle(7, "Ford", "Transit", "2020", "CD-456", null, null, null,
                new TLQueryListener<ArrayList<TLIdentityVehicle>>() {
                    @Override public void Result(ArrayList<TLIdentityVehicle> r) { made.addAll(r); }
                    @Override public void OnFail(int code, String message) { }
                });
        Backends.waitFor(() -> !made.isEmpty());
        // No default has been set yet, so the row reads "None".
        assertEquals("None", defaultRow(open(VehiclesActivity.class, new Intent())).getContentText());
        // Chosen in an earlier run of the app (the picker sends it so): the SDK holds it.
        TLKit.TLFleetManager().SetDefaultIdentityVehicle(made.get(0), System.currentTimeMillis());

        // The app starts again: its engine with it.
        Backends.stopEngine();
        // startServices brings the engine back for the signed-in user. The default row must then
        // show the plate of the vehicle the SDK kept across the restart.
        boolean[] started = {false};
        ((BWApplication) RuntimeEnvironment.getApplication()).startServices(true, false, new BWApplication.ServiceCallback() {
            @Override public void onSuccess() { started[0] = true; }
            @Override public void onFailure(String message) { }
        });
        Backends.waitFor(() -> started[0]);
        assertEquals("CD-456", defaultRow(open(VehiclesActivity.class, new Intent())).getContentText());
    }

    private static InfoItemFragment defaultRow(VehiclesActivity vehicles) {
        // The row is tagged with organization 7 and is awaited before the cast.
        Backends.waitFor(() -> vehicles.getSupportFragmentManager().findFragmentByTag("CLICK_TAG_DEFAULT_VEHICLE-7") != null);
        return (InfoItemFragment) vehicles.getSupportFragmentManager().findFragmentByTag("CLICK_TAG_DEFAULT_VEHICLE-7");
    }
}
