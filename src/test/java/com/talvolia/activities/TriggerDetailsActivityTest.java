/*
 * Opens the trigger details screen on an event built from a JSON string and checks the rows, the
 * video and the screens each tap starts. open wraps the event in a BWTriggerEvent extra, builds
 * the activity and idles the main looper so that work posted during setup has run. rows flattens
 * every InfoItemFragment into "title=text", and row finds one fragment by its title. Kit.start in
 * setUp supplies the user that FleetCloud data is given to, and Kit.stop ends it after each test.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivaren.apis.Kit;
import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLIdentityHuman;
import com.mivaren.apis.objects.TLTriggerEvent;
import com.mivaren.internal.FleetCloud;
import com.talvolia.common.Backends;
import com.talvolia.datamodel.BWTriggerEvent;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ui.VideoViewFragment;

@RunWith(RobolectricTestRunner.class)
public class TriggerDetailsActivityTest {

    /**
     * Set by Kit.start before each test. The FEEA test gives its cloud event to this user so that
     * the screen's load can find it.
     */
    private String user;

    @Before
    public void setUp() {
        user = Kit.start();
    }

    @After
    public void tearDown() {
        Kit.stop();
    }

    private static TriggerDetailsActivity open(String typename) {
        // The default human has only an id, 5, and no name, which is why the Driver row is
        // expected to read N/A.
        return open(typename, "{\"id\":5}");
    }

    private static TriggerDetailsActivity open(String typename, String human) {
        // The caller picks the source type, and the source id is fixed at 77, the same id the FEEA
        // test's cloud event uses. The vehicle's label and plate make "Van 3 - AB-123", and the
        // single video file URL is what the video fragment must receive.
        TLTriggerEvent event = new TLTriggerEvent("{\"source\":{\"__typename\":\"" + typename + "\",\"id\":77,"
                + "\"label\":\"Hard stop\"},\"time\":1700000000000,\"identityHuman\":" + human + ","
                + "\"identityVehicle\":{\"id\":9,\"label\":\"Van 3\",\"licensePlate\":\"AB-123\"},"
                + "\"smartWitnessVideoRequests\":[{\"smartWitnessVideoFiles\":[{\"fileURL\":\"http://localhost/v.mp4\"}]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TriggerDetailsActivity.class)
                .putExtra("KEY_TRIGGER_EVENT", new BWTriggerEvent(event));
        TriggerDetailsActivity activity = Robolectric.buildActivity(TriggerDetailsActivity.class, intent).setup().get();
        // Idling runs the work the activity posted during setup, so the first rows are present on
        // return. Later asynchronous loads are still polled with Backends.waitFor.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Each row as "title=text". */
    private static List<String> rows(TriggerDetailsActivity activity) {
        List<String> rows = new ArrayList<>();
        // Rows come in the fragment manager's order, so the index checks in the tests rely on the
        // screen adding Type, Date, Vehicle and Driver in that order.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof InfoItemFragment) {
                InfoItemFragment row = (InfoItemFragment) f;
                rows.add(row.titleView.getText() + "=" + row.getContentText());
            }
        }
        return rows;
    }

    private static InfoItemFragment row(TriggerDetailsActivity activity, String title) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof InfoItemFragment && ((InfoItemFragment) f).titleView.getText().toString().equals(title)) {
                return (InfoItemFragment) f;
            }
        }
        // The message lists every row found, so a failed lookup shows what the screen did display.
        throw new AssertionError(title + " not in " + rows(activity));
    }

    @Test
    public void showsTheEventAndOpensItsVehicleAndDriver() {
        TriggerDetailsActivity activity = open("GeoFenceEvent");
        // The Driver row is filled in asynchronously, so the test waits for its final text before
        // checking rows by index.
        Backends.waitFor(() -> rows(activity).contains("Driver=N/A"));
        List<String> rows = rows(activity);
        assertEquals("Type=GeoFenceEvent", rows.get(0));
        assertTrue(rows.get(1).startsWith("Date="));
        assertEquals("Vehicle=Van 3 - AB-123", rows.get(2));
        // The driver's personal info is not known: N/A.
        assertEquals("Driver=N/A", rows.get(3));
        // Finds the video fragment by its type. Its "videoViewUrl" argument must carry the file
        // URL from the event's first video request.
        VideoViewFragment video = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoViewFragment) {
                video = (VideoViewFragment) f;
            }
        }
        assertEquals("http://localhost/v.mp4", video.requireArguments().getString("videoViewUrl"));

        // getNextStartedActivity pops recorded intents in order, so each intent is read right
        // after its own tap.
        row(activity, "Vehicle").cellLayout.performClick();
        Intent vehicle = shadowOf(activity).getNextStartedActivity();
        assertEquals(IdentityVehicleActivity.class.getName(), vehicle.getComponent().getClassName());
        row(activity, "Driver").cellLayout.performClick();
        Intent driver = shadowOf(activity).getNextStartedActivity();
        assertEquals(IdentityHumanActivity.class.getName(), driver.getComponent().getClassName());
        assertEquals("Driver", driver.getStringExtra("KeyTitle"));
    }

    @Test
    public void feeaEventGivenToTheCloudAddsItsRowsAndRawData() throws Exception {
        // The engine holds no such event: the load fails and the trigger's own rows show.
        TriggerDetailsActivity activity = open("FEEAEvent");
        // Waiting for any row, then checking that the loading view is gone, shows that the failed
        // load still ends. The screen falls back to the trigger's rows, whose Type is the source
        // label.
        Backends.waitFor(() -> !rows(activity).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.base_loading).getVisibility());
        assertEquals("Type=Hard stop", rows(activity).get(0));
        assertFalse(rows(activity).toString().contains("Raw data"));

        // The cloud event reuses the trigger's id, 77, so the second screen's load finds it. Its
        // eventData string must reach the raw data screen unchanged.
        FleetCloud.giveFeeaEvent(user, new JSONObject()
                .put("id", 77).put("category", "braking").put("eventData", "{\"g\":0.6}"));
        TriggerDetailsActivity loaded = open("FEEAEvent");
        Backends.waitFor(() -> rows(loaded).contains("Category=braking"));
        row(loaded, "Raw data").cellLayout.performClick();
        Intent raw = shadowOf(loaded).getNextStartedActivity();
        assertEquals(FeeaEventRawDataActivity.class.getName(), raw.getComponent().getClassName());
        assertEquals("{\"g\":0.6}", raw.getStringExtra("TEXT_DATA"));
    }

    @Test
    public void theDriverScreenShowsThePersonsNameAndPhones() {
        List<TLIdentityHuman> made = new ArrayList<>();
        // The person is created through the SDK first, so the event can carry the full identity
        // from ToJsonStr instead of a bare id.
        TLKit.TLFleetManager().CreateIdentityHuman("Ada", "Lovelace", "+15550100", null, null, false,
                new TLQueryListener<ArrayList<TLIdentityHuman>>() {
                    @Override public void Result(ArrayList<TLIdentityHuman> r) { made.addAll(r); }
                    @Override public void OnFail(int code, String message) { }
                });
        Backends.waitFor(() -> !made.isEmpty());
        TriggerDetailsActivity activity = open("GeoFenceEvent", made.get(0).ToJsonStr());
        Backends.waitFor(() -> rows(activity).contains("Driver=Ada Lovelace"));
        row(activity, "Driver").cellLayout.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The driver intent is opened as a real activity so that its views can be read. The name
        // loads asynchronously, and the phones are checked once the name has arrived.
        IdentityHumanActivity person = Robolectric.buildActivity(IdentityHumanActivity.class, intent).setup().get();
        TextView name = person.findViewById(R.id.human_name);
        Backends.waitFor(() -> name.getText().toString().equals("Ada Lovelace"));
        assertEquals("+15550100", ((TextView) person.findViewById(R.id.human_phones)).getText().toString());
    }
}
