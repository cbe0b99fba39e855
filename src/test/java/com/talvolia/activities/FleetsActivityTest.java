/*
 * Robolectric tests of the fleets screen against the local backend. Before each test a fresh user
 * signs in and is given one fleet group that is reached by an access code, with orgId 70. The join
 * helper opens the screen, waits for the list to load, types a code and presses Join. The tests
 * then look for the joined fleet in the list, on the profile screen and in a create-vehicle offer,
 * or for the error toast that a wrong code produces.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.ShowFleetsRunnable;

import com.mivaren.internal.FleetCloud;
import com.talvolia.common.Backends;
import com.talvolia.fragments.ProfileFragment;
import com.tourmalinelabs.TLFleet.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FleetsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test a new user, who belongs to no fleet yet; the administrators set up one fleet group.
        String user = "fleets" + System.nanoTime();
        // nanoTime gives each test a different user name, so no test starts with a fleet that an
        // earlier test joined.
        DeepLinkActivityTest.signIn(user);
        FleetCloud.giveFleetGroup(user, new JSONObject().put("accessCode", "NORTH-7").put("name", "North crew")
                .put("orgId", 70).put("organization", "Northwind"));
    }

    @After
    public void tearDown() {
        Backends.stopEngine();
    }

    /**
     * Returns null until the screen has built the tagged list inside rowsLayout, which is why the
     * waits below check for null first.
     */
    private static LinearLayout list(FleetsActivity activity) {
        return (LinearLayout) activity.rowsLayout.findViewWithTag(ShowFleetsRunnable.TAG_LIST);
    }

    /** Opens the fleets screen, types the code into its join row and presses Join. */
    private static FleetsActivity join(String code) {
        FleetsActivity activity = Robolectric.setupActivity(FleetsActivity.class);
        // The join row exists only after the list is built, and waiting for the first load to
        // finish keeps the later wait on loading from passing early.
        Backends.waitFor(() -> list(activity) != null && !activity.loading);
        ((EditText) activity.findViewById(R.id.fleet_add_code)).setText(code);
        activity.findViewById(R.id.fleet_add_join).performClick();
        Backends.waitFor(() -> !activity.loading);
        return activity;
    }

    @Test
    public void aGivenCodeJoinsTheFleetListedByItsNameWhichTheProfileShowsAndLeavingAsksFirst() {
        FleetsActivity activity = join("NORTH-7");
        Backends.waitFor(() -> list(activity).getChildCount() == 1);
        assertEquals("Northwind",
                ((TextView) list(activity).getChildAt(0).findViewById(R.id.fleet_name)).getText().toString());

        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        ProfileFragment fragment = (ProfileFragment) profile.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProfileFragment).findFirst().get();
        // The profile labels the fleet with the job_title_in string formatted with the
        // organization name, so the test builds that key the same way instead of hard-coding it.
        String title = RuntimeEnvironment.getApplication().getString(R.string.job_title_in, "Northwind");
        Backends.waitFor(() -> fragment.values.containsKey(title));

        list(activity).getChildAt(0).findViewById(R.id.fleet_leave).performClick();
        // Leaving shows a dialog first; confirm presses its positive button, and only then does
        // the list become empty.
        SettingsActivityTest.confirm();
        Backends.waitFor(() -> list(activity).getChildCount() == 0 && !activity.loading);
    }

    @Test
    public void aWrongCodeShowsTheErrorAndAddsNoFleet() {
        FleetsActivity activity = join("NO-SUCH-CODE");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(activity).getChildCount());
    }

    @Test
    public void rightAfterTheJoinVehiclesOffersToCreateAVehicleForTheFleet() {
        FleetsActivity activity = join("NORTH-7");
        Backends.waitFor(() -> list(activity).getChildCount() == 1);
        VehiclesActivity vehicles = Robolectric.setupActivity(VehiclesActivity.class);
        // The fragment tag ends in 70, the orgId of the seeded group, so finding it shows that the
        // offer is for the organization just joined.
        Backends.waitFor(() -> vehicles.getSupportFragmentManager().findFragmentByTag("CLICK_TAG_CREATE_VEHICLE-70") != null);
    }
}
