/*
 * Robolectric tests of the settings screen, together with helpers that the other activity tests
 * share. signIn logs in against the local backend and starts services. rows and click find
 * TextRowFragment rows by their main text, open builds the screen, and confirm accepts the dialog
 * that is showing. The tests cover the default rows and the screens they open, rows shown only
 * when client config enables them, the monitoring and manual-detection toggles, and the debug
 * note, diagnostics zip and logout.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fleet.AccountManager;
import app.fleet.FeatureManager;
import app.fleet.LoginResponseHandler;
import app.fleet.ServiceRegistry;
import app.job.detail.TextRowFragment;
import app.network.ApiError;

import com.talvolia.common.BWApplication;
import com.talvolia.common.Backends;
import com.tourmalinelabs.TLFleet.R;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.PopupMenu;

import app.core.MonitorMode;
import app.core.SessionStore;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.objects.TLSchedule;
import com.mivaren.internal.FleetCloud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Signs in as the driver and starts the engine, as the app does after a sign-in. */
    public static void signIn() {
        signIn("driver");
    }

    public static void signIn(String user) {
        // The steps run in order: start the backend, log in through the AccountManager's API
        // client, then start services, each waiting on its own flag. An error sets the same flag
        // as success, so a failed login or service start is not reported here and shows up only in
        // later assertions.
        BWApplication app = (BWApplication) RuntimeEnvironment.getApplication();
        Backends.start();
        // The registry service under key 23 is cast to AccountManager, and the cast fails if that
        // key holds another type.
        AccountManager account = (AccountManager) ServiceRegistry.getInstance(app).getService(23);
        boolean[] done = {false, false};
        account.apiClient.login(user, "secret", new LoginResponseHandler(account, false, user,
                new AccountManager.LoginListener() {
                    @Override public void onError(ApiError error) { done[0] = true; }
                    @Override public void onSuccess() { done[0] = true; }
                }));
        Backends.waitFor(() -> done[0]);
        app.startServices(true, false, new BWApplication.ServiceCallback() {
            @Override public void onSuccess() { done[1] = true; }
            @Override public void onFailure(String message) { done[1] = true; }
        });
        Backends.waitFor(() -> done[1]);
    }

    /** The text rows the screen shows, by their main text. */
    public static List<String> rows(androidx.fragment.app.FragmentActivity activity) {
        // Reads only TextRowFragment rows, in the fragment manager's order, and needs their views,
        // so call it after the activity is set up.
        List<String> texts = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TextRowFragment) {
                texts.add(((TextView) f.getView().findViewById(R.id.text_row_text_main)).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Clicks the first row whose main text matches exactly; when none matches, the error lists
     * every row so the failure shows what the screen offered.
     */
    public static void click(androidx.fragment.app.FragmentActivity activity, String text) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TextRowFragment && text.equals(((TextView) f.getView()
                    .findViewById(R.id.text_row_text_main)).getText().toString())) {
                f.getView().performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(activity));
    }

    @After
    public void tearDown() {
        Backends.stopEngine();
    }

    @Test
    public void settingsShowsTheAccountRowsAndOpensEachScreen() {
        signIn();
        SettingsActivity activity = open();
        // containsAll checks that the rows are present, not their order; the row reading driver is
        // there because signIn used that user name.
        List<String> rows = rows(activity);
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList(
                "driver", "Log out", "Profile", "Vehicle class", "Legal")));

        String[][] opens = {{"driver", UserAccountActivity.class.getName()},
                {"Profile", ProfileActivity.class.getName()},
                {"Vehicle class", VehicleClassActivity.class.getName()},
                {"Legal", LegalActivity.class.getName()}};
        for (String[] open : opens) {
            click(activity, open[0]);
            // getNextStartedActivity removes the intent it returns, so each click's check sees
            // only the screen that this click started.
            Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
            assertNotNull(open[0], started);
            assertEquals(open[1], started.getComponent().getClassName());
        }
    }

    @Test
    public void givenFeaturesShowMonitorDrivesAddVehicleSchedulesAndFleetsAndEachOpens() throws Exception {
        // The four feature flags are given to the admin-set user before it signs in, so that
        // session reads them as enabled.
        FleetCloud.giveClientConfig("admin-set", new JSONObject("{clientConfigs: [{key: showTripRecordingSettings, value: 'true'},"
                + " {key: showVinScan, value: 'true'}, {key: fleetsEnabled, value: 'true'}, {key: schedulesEnabled, value: 'true'}]}"));
        signIn("admin-set");
        BWApplication app = (BWApplication) RuntimeEnvironment.getApplication();
        SettingsScreensTest.done(l -> TLKit.TLFleetManager().SetSchedule(new TLSchedule(7, "Day", true, TimeZone.getTimeZone("UTC")), l));
        boolean[] synced = {false};
        app.refreshOnDutyState(true, false, new BWApplication.ServiceCallback() {
            @Override public void onSuccess() { synced[0] = true; }
            @Override public void onFailure(String message) { }
        });
        Backends.waitFor(() -> synced[0]);
        // The features are read each time the screen resumes, and shown by its next menu.
        open();
        // Key 2 is cast to FeatureManager; waiting on isFleetsEnabled shows that the features read
        // by the first open have loaded.
        FeatureManager features = (FeatureManager) ServiceRegistry.getInstance(app).getService(2);
        Backends.waitFor(features::isFleetsEnabled);

        // A second screen is built once the features are loaded, so its menu includes the gated
        // rows and the monitor drive item.
        SettingsActivity activity = open();
        assertNotNull(activity.monitorDriveItem);
        assertEquals("Monitor drives", activity.monitorDriveItem.label.getText().toString());
        String[][] opens = {{"Add vehicle", AddVehicleActivity.class.getName()},
                {"Schedules", SchedulesActivity.class.getName()}, {"Fleets", FleetsActivity.class.getName()}};
        for (String[] open : opens) {
            click(activity, open[0]);
            assertEquals(open[1], Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Each call builds a new activity from an explicit intent, and setup() leaves it resumed.
     */
    public static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
    }

    /** Confirms the dialog the screen shows, if it shows one. */
    public static void confirm() {
        // The latest dialog may be of another type or already dismissed, so only a showing
        // androidx AlertDialog is confirmed, and calling this with nothing to confirm does
        // nothing.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing()) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void monitoringGoesOffAndOnAndManualDetectionSwitchesAfterConfirming() {
        signIn();
        Context c = RuntimeEnvironment.getApplication();
        SettingsActivity activity = open();
        // onMenuToggle addresses items by their MenuId ordinal.
        int monitor = SettingsActivity.MenuId.MENU_MONITOR_DRIVE.ordinal();
        int manual = SettingsActivity.MenuId.MENU_MANUAL_DRIVE.ordinal();

        activity.onMenuToggle(monitor, false);
        // confirm sits inside the condition, so a confirmation dialog that appears after the
        // toggle is still accepted before the saved mode is checked again.
        Backends.waitFor(() -> { confirm(); return !MonitorMode.isMonitoring(MonitorMode.getState(c)); });
        // The engine must also stop monitoring trips; IsInitialized is checked first so that
        // EngineUtils is queried only once TLKit is up.
        Backends.waitFor(() -> TLKit.IsInitialized() && !TLKit.EngineUtils().IsMonitoringTrips());

        // Manual detection needs monitoring on: the switch is refused and a message shown.
        activity.onMenuToggle(manual, true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(!MonitorMode.isManual(MonitorMode.getState(c)));

        activity.onMenuToggle(monitor, true);
        // Turning monitoring back on needs the same confirmation and the same two checks as
        // turning it off.
        Backends.waitFor(() -> { confirm(); return MonitorMode.isMonitoring(MonitorMode.getState(c)); });
        Backends.waitFor(() -> TLKit.IsInitialized() && TLKit.EngineUtils().IsMonitoringTrips());

        activity.onMenuToggle(manual, true);
        confirm();
        Backends.waitFor(() -> MonitorMode.isManual(MonitorMode.getState(c)));
    }

    @Test
    public void logoutAfterConfirmingAndDebugNoteAndDiagnosticsZip() throws IOException {
        signIn();
        Context c = RuntimeEnvironment.getApplication();
        // Setting debug.enable in the settings preferences is what makes the screen show the Send
        // debug note row.
        c.getSharedPreferences(app.util.AppUtils.SETTINGS, Context.MODE_PRIVATE).edit().putBoolean("debug.enable", true).apply();
        File diag = new File(c.getFilesDir(), "diag");
        diag.mkdirs();
        // Two files in diag give the diagnostics row its count of 2 and give the zip some content.
        for (String name : new String[]{"a.log", "b.log"}) {
            try (FileWriter w = new FileWriter(new File(diag, name))) {
                w.write(name);
            }
        }
        SettingsActivity activity = open();

        click(activity, "Send debug note");
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calling the popup's listener with its first item acts as choosing that item.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertEquals("Debug note sent", ShadowToast.getTextOfLatestToast());

        click(activity, "Send diagnostics (2)");
        // The chooser starts some time after the click returns, so the test waits for it before
        // reading it.
        Backends.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A non-empty zip under the cache directory shows that the diagnostics files were written
        // into it.
        assertTrue(new File(c.getCacheDir(), "diagnostics/diag.zip").length() > 0);

        click(activity, "Log out");
        confirm();
        // Logout has to both end the session and finish the screen before the launcher intent is
        // checked.
        Backends.waitFor(() -> !SessionStore.getInstance(c).isLoggedIn() && activity.isFinishing());
        assertEquals(LauncherActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
