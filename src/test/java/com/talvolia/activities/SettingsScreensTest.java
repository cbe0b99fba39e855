/*
 * Drives the screens that Settings opens under Robolectric, signing in through
 * SettingsActivityTest.signIn and reusing its rows and click helpers to read and tap rows. The
 * helpers done and vehicles turn asynchronous SDK calls into blocking steps: each polls a
 * one-element flag through Backends.waitFor until the listener fires. Each test builds its state
 * through the SDK or FleetCloud before opening a screen. It then polls the activity's fields or
 * fragments until the expected result lands. tearDown stops the engine so that every test starts
 * on a fresh one.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fleet.AppConfig;
import app.job.detail.SectionHeaderFragment;
import app.job.detail.ToggleRowFragment;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLSchedule;
import com.mivaren.apis.objects.TLVehicle;
import com.mivaren.internal.FleetCloud;
import com.talvolia.common.Backends;
import com.talvolia.debug.loma.LomaActivity;
import com.tourmalinelabs.TLFleet.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/** The screens Settings opens: each shows its data and does what its rows offer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Stopping the engine after each test keeps the vehicles, schedules and sign-in of one test
     * out of the next. The vehicles().get(0) lookups assume that only the vehicle this test added
     * is there.
     */
    @After
    public void tearDown() {
        Backends.stopEngine();
    }

    /**
     * Runs an SDK call that reports through a TLCompletionListener and blocks until OnSuccess sets
     * the flag. The flag is a one-element array so that the anonymous listener can write to it.
     * OnFail records nothing, so a failing call leaves the flag false and the step ends only as
     * Backends.waitFor ends an unmet wait.
     */
    static void done(java.util.function.Consumer<TLCompletionListener> call) {
        boolean[] done = {false};
        call.accept(new TLCompletionListener() {
            @Override public void OnSuccess() { done[0] = true; }
            @Override public void OnFail(int code, String message) { }
        });
        Backends.waitFor(() -> done[0]);
    }

    /**
     * Queries the fleet's vehicles and returns them in the order the listener delivers them. It
     * blocks until Result arrives, and OnFail leaves the wait unmet, as in done.
     */
    private static List<TLVehicle> vehicles() {
        List<TLVehicle> list = new ArrayList<>();
        boolean[] done = {false};
        TLKit.TLFleetManager().QueryVehicles(new TLQueryListener<ArrayList<TLVehicle>>() {
            @Override public void Result(ArrayList<TLVehicle> r) { list.addAll(r); done[0] = true; }
            @Override public void OnFail(int code, String message) { }
        });
        Backends.waitFor(() -> done[0]);
        return list;
    }

    @Test
    public void userAccountAndLegalShowTheirRowsAndLegalOpensTheTerms() {
        // Sign-in comes before the screen is created so that the account screen has a signed-in
        // user whose support text, "driver", is looked for below.
        SettingsActivityTest.signIn();
        UserAccountActivity account = Robolectric.setupActivity(UserAccountActivity.class);
        assertTrue(SettingsActivityTest.rows(account).contains("User name"));
        boolean shown = false;
        // Scans every fragment, so any row whose support text reads "driver" passes. Fragments
        // without a view or without that text view are passed over by the null checks before the
        // cast.
        for (Fragment f : account.getSupportFragmentManager().getFragments()) {
            shown |= f.getView() != null && f.getView().findViewById(R.id.text_row_text_support) != null
                    && "driver".equals(((TextView) f.getView().findViewById(R.id.text_row_text_support)).getText().toString());
        }
        assertTrue(shown);

        LegalActivity legal = Robolectric.setupActivity(LegalActivity.class);
        SettingsActivityTest.click(legal, "Terms of use");
        // getNextStartedActivity returns the intent that Robolectric recorded for the tap. Its
        // data must be the backend URL from AppConfig with "terms" appended.
        Intent view = Shadows.shadowOf(legal).getNextStartedActivity();
        assertEquals(AppConfig.backendUrl(legal) + "terms", view.getDataString());
    }

    @Test
    public void addVehicleAddsItAndAClassIsPickedForTheCurrentVehicle() throws Exception {
        // The two classes are given to "driver" before sign-in, so the class screen below is
        // expected to list exactly these two.
        FleetCloud.giveVehicleClass("driver", new JSONObject("{id: 'light', label: 'Light'}"));
        FleetCloud.giveVehicleClass("driver", new JSONObject("{id: 'heavy', label: 'Heavy'}"));
        SettingsActivityTest.signIn();
        AddVehicleActivity add = Robolectric.setupActivity(AddVehicleActivity.class);
        // An empty name must be refused without starting a request, so loading stays false after
        // the click.
        add.nameEdit.setText("");
        add.findViewById(R.id.add_vehicle_button).performClick();
        assertEquals(false, add.loading);
        add.nameEdit.setText("Van 7");
        add.findViewById(R.id.add_vehicle_button).performClick();
        // Adding is asynchronous, and the activity finishing marks the save. After that, the
        // fleet's first vehicle carries the new label.
        Backends.waitFor(add::isFinishing);
        assertEquals("Van 7", vehicles().get(0).Label());

        TLVehicle added = vehicles().get(0);
        // Makes the new vehicle current with class "light". This is the vehicle the class screen
        // loads, and tapping "Heavy" must change it.
        done(l -> TLKit.TLFleetManager().SetCurrVehicle(new TLVehicle(added.Id(), "Van 7", "light", true, true), l));
        VehicleClassActivity classes = Robolectric.setupActivity(VehicleClassActivity.class);
        // The screen loads the current vehicle and the class list in the background, so the test
        // waits until the vehicle is set and loading has cleared.
        Backends.waitFor(() -> classes.vehicle != null && !classes.loading);
        assertEquals("Van 7", classes.vehicle.Label());
        assertEquals(2, classes.classes.size());
        SettingsActivityTest.click(classes, "Heavy");
        // The tap changes the class on the fleet and then in the screen's own copy. Both are
        // polled because each updates asynchronously.
        Backends.waitFor(() -> "heavy".equals(vehicles().get(0).VehicleClassId()));
        Backends.waitFor(() -> "heavy".equals(classes.vehicle.VehicleClassId()) && !classes.loading);
        // After the reload, a SectionHeaderFragment is expected to name the current vehicle, "Van
        // 7".
        boolean shown = false;
        for (Fragment f : classes.getSupportFragmentManager().getFragments()) {
            shown |= f instanceof SectionHeaderFragment && f.getView() != null && "Van 7".equals(
                    ((TextView) f.getView().findViewById(R.id.section_header_text)).getText().toString());
        }
        assertTrue(shown);
    }

    @Test
    public void schedulesSwitchTheirActiveStateAndLomaShowsLiveLocations() {
        // The location permission and an enabled GPS provider are set up front so that
        // LomaActivity can receive the simulated fix at the end of the test.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SettingsActivityTest.signIn();
        // The schedule is stored as active, so its row's switch is expected to start checked.
        done(l -> TLKit.TLFleetManager().SetSchedule(new TLSchedule(7, "Day shift", true, TimeZone.getTimeZone("UTC")), l));
        SchedulesActivity schedules = Robolectric.setupActivity(SchedulesActivity.class);
        Backends.waitFor(() -> !schedules.schedules.isEmpty() && !schedules.loading);
        ToggleRowFragment row = null;
        // Keeps the last ToggleRowFragment found. With one schedule there is one such row, and if
        // there were none the label check would throw a NullPointerException.
        for (Fragment f : schedules.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToggleRowFragment) {
                row = (ToggleRowFragment) f;
            }
        }
        assertEquals("Day shift", row.label.getText().toString());
        assertTrue(row.isChecked());
        // The click should store the inactive state. The wait reads the screen's refreshed
        // schedule list rather than the switch.
        row.getView().findViewById(R.id.toggle_row_switch).performClick();
        Backends.waitFor(() -> !schedules.schedules.isEmpty() && !schedules.schedules.get(0).Active());

        LomaActivity loma = Robolectric.setupActivity(LomaActivity.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        fix.setTime(System.currentTimeMillis());
        // The only check after the fix is that LomaActivity comes to hold two fragments.
        Shadows.shadowOf(locations).simulateLocation(fix);
        Backends.waitFor(() -> loma.getSupportFragmentManager().getFragments().size() == 2);
    }
}
