/*
 * Robolectric UI tests that drive the job details screen against the in-process fleet backend.
 * Each test signs in a fresh user, seeds one or more jobs through FleetCloud or TLFleetManager
 * calls, launches LauncherActivity and opens a job from the dashboard list. It then clicks views
 * and checks view state, the next started intent, or the job as re-read from the server through
 * serverJob. Backends.waitFor polls for asynchronous results, and ShadowLooper.idleMainLooper
 * flushes posted UI work before fragment lookups and intent checks. tearDown stops the backend
 * engine so the next test starts clean.
 */
package app.job.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.JourneyActivity;
import app.core.SessionStore;
import app.fleet.DistanceFormatter;
import app.fleet.JobService;
import app.journey.adapter.JourneyAdapter;
import app.journey.fragment.JourneyFragment;
import app.journey.store.Journey;
import journey.sync.JourneyManager;

import com.google.android.gms.maps.model.LatLng;
import com.mivaren.apis.Answer;
import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.listeners.TLQueryListenerPaginated;
import com.mivaren.apis.objects.TLGeoFence;
import com.mivaren.apis.objects.TLGeoFenceGeometry;
import com.mivaren.apis.objects.TLIdentityVehicle;
import com.mivaren.apis.objects.TLJob;
import com.mivaren.apis.objects.TLJobLink;
import com.mivaren.apis.objects.TLJobTask;
import com.mivaren.internal.FleetCloud;
import com.talvolia.activities.AddVehicleToJobActivity;
import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.activities.IdentityVehicleActivity;
import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.TriggerDetailsActivity;
import com.talvolia.common.BWApplication;
import com.talvolia.common.Backends;
import com.talvolia.datamodel.BWTriggerEvent;
import com.talvolia.fragments.AttachmentsFragment;
import com.talvolia.fragments.CommentsFragment;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobJourneyFragment;
import com.talvolia.fragments.JobLinksFragment;
import com.tourmalinelabs.TLFleet.R;

import parcel.ParcelableHumanIdentity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class JobDetailsTest {

    /**
     * Id of the user signed in before each test; dispatched hands jobs to this user through
     * FleetCloud.giveJob.
     */
    private String user;

    @Before
    public void signIn() {
        // Runs before every test, so each test has its own signed-in user and a running backend
        // that tearDown later stops.
        user = DashboardTest.signInAndStart((BWApplication) RuntimeEnvironment.getApplication());
    }

    /** A job as a dispatcher makes it in the cloud, active and in the backlog. */
    private int dispatched(JSONObject job) throws Exception {
        // JSONObject.put returns the same object, so the caller's JSON gains the backlog progress
        // and active state, overwriting any it already held. The id FleetCloud assigns to the new
        // job is returned.
        return FleetCloud.giveJob(user, job.put("jobProgressId", TLJob.ProgressId(TLJob.Progress.backlog))
                .put("jobStateId", TLJob.StateId(TLJob.State.active)));
    }

    @After
    public void tearDown() {
        // Stopping the engine after every test lets the next signIn start from an empty backend.
        Backends.stopEngine();
    }

    /**
     * Queries one job by id, asking for page 1 with one item per page, and blocks until the
     * listener has stored it. The one-element array lets the anonymous listener write a result
     * that the lambda can read. OnFail stores nothing, so the wait does not end on a failed query.
     * Calls inside waitFor lambdas re-read the server's current copy on every poll.
     */
    static TLJob serverJob(int id) {
        TLJob[] job = {null};
        TLKit.TLFleetManager().QueryJobs(Collections.singletonList((long) id), 1, 1,
                new TLQueryListenerPaginated<ArrayList<TLJob>>() {
                    @Override public void Result(int page, int pageCount, int count, ArrayList<TLJob> result) { job[0] = result.get(0); }
                    @Override public void OnFail(int errorCode, String errorMessage) { }
                });
        Backends.waitFor(() -> job[0] != null);
        return job[0];
    }

    @Test
    public void detailsSectionsTasksCommentsAndVehicle() throws Exception {
        // The person's id becomes the job's dispatcherIdentity, and the dispatcher row later must
        // open this same person.
        int dispatcher = DashboardTest.createPerson("Dana", "Dispatch");
        // The trigger event's source id 7 is what the TriggerDetailsActivity extra must carry at
        // the end of this test.
        int id = dispatched(new JSONObject().put("jobTriggerEvent", new JSONObject().put("source",
                new JSONObject().put("__typename", "TelematicsEvent").put("id", 7)))
                .put("dispatcherIdentity", new JSONObject().put("id", dispatcher)));
        // One task of each kind is set in the order text, boolean, number, date. The assertions
        // below index JobTasks() in this order (0 to 3), and the fragment tags count from 0 within
        // each kind.
        DashboardTest.done(l -> TLKit.TLFleetManager().UpdateJobTaskText(id, 1, "Note", "first", l));
        DashboardTest.done(l -> TLKit.TLFleetManager().UpdateJobTaskBool(id, 2, "Checked", false, l));
        DashboardTest.done(l -> TLKit.TLFleetManager().UpdateJobTaskNumber(id, 3, "Litres", 1.5, l));
        DashboardTest.done(l -> TLKit.TLFleetManager().UpdateJobTaskDate(id, 4, "Due", 0, TimeZone.getDefault(), l));
        DashboardTest.done(l -> TLKit.TLFleetManager().UpdateJobVehicle(id, 999, l));
        // Try-with-resources closes the activity controller when the test body ends, even on a
        // failed assertion.
        try (ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup()) {
            DashboardFragment dashboard = DashboardTest.dashboard(controller);
            // Waits until the single dispatched job is listed.
            Backends.waitFor(() -> dashboard.adapter.getItemCount() == 1);
            // A RecyclerView creates no view holders until it is measured and laid out. Without
            // these two steps findViewHolderForAdapterPosition(0) returns null.
            dashboard.jobList.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            dashboard.jobList.layout(0, 0, 320, 480);
            dashboard.jobList.findViewHolderForAdapterPosition(0).itemView.performClick();
            // Commits the fragment transaction started by the click, so the "job_details" lookup
            // finds the fragment.
            ShadowLooper.idleMainLooper();
            JobDetailsFragment details = (JobDetailsFragment) controller.get().getSupportFragmentManager()
                    .findFragmentByTag("job_details");
            // Opening the details marks the job as viewed on the server, and the later checks wait
            // for that.
            Backends.waitFor(() -> serverJob(id).ToJson().optBoolean("isView"));

            // sections: details start closed, tasks open; a header click toggles its section
            View view = details.requireView();
            // Default section state: the details list starts hidden and the tasks list starts
            // shown. One click on the tasks header then hides it.
            assertEquals(View.GONE, view.findViewById(R.id.details_list_view).getVisibility());
            LinearLayout tasks = view.findViewById(R.id.tasks_list_view);
            assertEquals(View.VISIBLE, tasks.getVisibility());
            details.getChildFragmentManager().findFragmentById(R.id.tasks_header_fragment).requireView().performClick();
            assertEquals(View.GONE, tasks.getVisibility());

            // tasks: text then boolean, each row of its kind; setting the boolean reaches the server
            JobTaskFragment text = (JobTaskFragment) details.getChildFragmentManager().findFragmentByTag("_text__0");
            JobTaskFragment check = (JobTaskFragment) details.getChildFragmentManager().findFragmentByTag("_boolean__0");
            assertEquals(View.VISIBLE, text.input.getVisibility());
            assertEquals("first", text.input.getText().toString());
            // The boolean task was stored as false, so one click makes it true. Index 1 is that
            // task in server order.
            check.checkBox.performClick();
            Backends.waitFor(() -> serverJob(id).JobTasks().get(1).BooleanValue());
            text.input.setText("second");
            // The DONE editor action is what commits the edited text; setText alone is not waited
            // on. After the edit, the locally cached job is expected to move from backlog to
            // progressing.
            text.input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            Backends.waitFor(() -> "second".equals(serverJob(id).JobTasks().get(0).TextValue()));
            Backends.waitFor(() -> JobService.getInstance(RuntimeEnvironment.getApplication()).getJob(id).getProgress()
                    == TLJob.Progress.progressing);
            // number and date tasks: an edited number and a picked date reach the server
            JobTaskFragment number = (JobTaskFragment) details.getChildFragmentManager().findFragmentByTag("_number__0");
            number.input.setText("42.5");
            number.input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            // The number is parsed from the field's text, so "42.5" must arrive as exactly 42.5.
            Backends.waitFor(() -> serverJob(id).JobTasks().get(2).NumberValue() == 42.5);
            ((JobTaskFragment) details.getChildFragmentManager().findFragmentByTag("_date__0")).dateView.performClick();
            android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2030, 0, 5);
            picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Backends.waitFor(() -> serverJob(id).JobTasks().get(3).DateValue() > 1893456000000L);

            // comments: opening the section lists them; a posted one is listed
            details.getChildFragmentManager().findFragmentById(R.id.comments_header_fragment).requireView().performClick();
            CommentsFragment comments = (CommentsFragment) details.getChildFragmentManager().findFragmentById(R.id.comments_fragment);
            comments.input.setText("on my way");
            comments.requireView().findViewById(R.id.comments_send).performClick();
            Backends.waitFor(() -> comments.list.getChildCount() == 1);
            assertEquals("on my way", ((TextView) comments.list.getChildAt(0)).getText().toString());

            // the vehicle row opens the vehicle screen
            details.getChildFragmentManager().findFragmentByTag("details_5").requireView().performClick();
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(IdentityVehicleActivity.class.getName(), started.getComponent().getClassName());
            assertTrue(started.hasExtra("KeyVehicleIdentity"));

            // no row shows an empty button; the dispatcher's row opens that person
            for (androidx.fragment.app.Fragment row : details.getChildFragmentManager().getFragments()) {
                if (row instanceof InfoItemTextFragment) {
                    assertEquals(View.GONE, row.requireView().findViewById(R.id.bottom_button).getVisibility());
                }
            }
            // Row index 4 is the dispatcher row. The person passed in the parcel must be the one
            // created at the top of the test.
            details.getChildFragmentManager().findFragmentByTag("details_4").requireView().performClick();
            ShadowLooper.idleMainLooper();
            started = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(IdentityHumanActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(dispatcher, ((ParcelableHumanIdentity) started.getParcelableExtra("KeyHumanIdentity")).identity.getId());

            // the trigger event's details row opens the event's screen
            LocalBroadcastManager.getInstance(controller.get())
                    .sendBroadcast(new Intent("InfoItemTextFragmentAction").putExtra("id", 12));
            ShadowLooper.idleMainLooper();
            started = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(TriggerDetailsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(7, ((BWTriggerEvent) started.getSerializableExtra("KEY_TRIGGER_EVENT")).getSourceId());
        }
    }

    @Test
    public void choiceTaskDateRowVehiclePickAttachmentsAndLinkedJob() throws Exception {
        // a choice-list task, as the dispatcher's template gives it, and a vehicle for the driver to pick
        int parent = dispatched(new JSONObject().put("hasEntity", true).put("tasks", new JSONArray().put(new JSONObject()
                .put("id", 1).put("jobTaskTypeId", "Enum").put("title", "Fuel").put("value", "diesel")
                .put("values", new JSONArray().put("diesel").put("petrol")))));
        // A second job is linked as the parent's child, so the dashboard lists two jobs and the
        // links section has one row.
        int child = DashboardTest.createJob();
        DashboardTest.done(l -> TLKit.TLFleetManager().SetJobLink(parent, child, "", TLJobLink.LinkType.parentOf.ordinal(), l));
        int me = (int) SessionStore.getInstance(RuntimeEnvironment.getApplication()).getUserId();
        // The parent job is assigned to the signed-in user, who acts as the driver here.
        DashboardTest.done(l -> TLKit.TLFleetManager().UpdateJobAssignees(parent, Collections.singletonList(me), l));
        try (ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup()) {
            DashboardFragment dashboard = DashboardTest.dashboard(controller);
            Backends.waitFor(() -> dashboard.adapter.getItemCount() == 2);
            // openJob opens the job directly, so the list needs no measure or layout as in the
            // first test.
            DashboardFragment.openJob(dashboard, parent);
            ShadowLooper.idleMainLooper();
            JobDetailsFragment details = (JobDetailsFragment) controller.get().getSupportFragmentManager()
                    .findFragmentByTag("job_details");

            // Choice tasks are tagged "_text_enum__"; the spinner starts on the stored value.
            // Calling the listener directly with position 1 selects the second choice, "petrol",
            // at once.
            JobTaskFragment choice = (JobTaskFragment) details.getChildFragmentManager().findFragmentByTag("_text_enum__0");
            assertEquals("diesel", choice.choices.getSelectedItem());
            choice.choices.getOnItemSelectedListener().onItemSelected(choice.choices, null, 1, 1);
            Backends.waitFor(() -> "petrol".equals(serverJob(parent).JobTasks().get(0).TextValue()));

            // the due date row picks a date that the server keeps
            details.getChildFragmentManager().findFragmentByTag(details.getDetailsTag(11)).requireView().performClick();
            ShadowLooper.idleMainLooper();
            android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2031, 5, 1);
            picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Backends.waitFor(() -> serverJob(parent).DueDate() > 1938000000000L);

            // the vehicle row's edit action opens the screen that adds one; the picked vehicle reaches the server
            int[] vehicle = {0};
            TLKit.TLFleetManager().CreateIdentityVehicle(0, "Ford", "Transit", "2020", "XY-987", null, null, null,
                    new TLQueryListener<ArrayList<TLIdentityVehicle>>() {
                        @Override public void Result(ArrayList<TLIdentityVehicle> r) { vehicle[0] = r.get(0).Id(); }
                        @Override public void OnFail(int code, String message) { }
                    });
            Backends.waitFor(() -> vehicle[0] != 0);
            ((InfoItemTextFragment) details.getChildFragmentManager().findFragmentByTag("details_5")).actionView.performClick();
            ShadowLooper.idleMainLooper();
            Intent add = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(AddVehicleToJobActivity.class.getName(), add.getComponent().getClassName());
            // The add screen is launched with the captured intent so it receives the extras the
            // details screen put in it. Clicking the only listed vehicle assigns it to the job and
            // finishes the screen.
            try (ActivityController<AddVehicleToJobActivity> adding = Robolectric.buildActivity(AddVehicleToJobActivity.class, add).setup()) {
                Backends.waitFor(() -> adding.get().list.getChildCount() == 1);
                adding.get().list.getChildAt(0).performClick();
                Backends.waitFor(() -> adding.get().isFinishing());
            }
            assertEquals(vehicle[0], serverJob(parent).ToJson().optJSONObject("entityIdentity").optInt("id"));
            InfoItemTextFragment vehicleRow = (InfoItemTextFragment) details.getChildFragmentManager().findFragmentByTag("details_5");
            // The row text lists year, make and model in that order.
            Backends.waitFor(() -> "2020 Ford Transit".equals(vehicleRow.textView.getText().toString()));

            // attachments: a picked file is attached, a long press removes it
            AttachmentsFragment files = (AttachmentsFragment) details.getChildFragmentManager().findFragmentById(R.id.attachments_fragment);
            // The add button asks for a file with ACTION_GET_CONTENT through
            // startActivityForResult. The shadow content resolver is given a stream for the URI so
            // the picked file can be read.
            files.requireView().findViewById(R.id.attachments_add).performClick();
            Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            Uri uri = Uri.parse("content://files/report.txt");
            shadowOf(controller.get().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("fuel".getBytes()));
            shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
            Backends.waitFor(() -> files.list.getChildCount() == 1);
            // The attachment's title is the last path segment of the picked URI.
            assertEquals("report.txt", serverJob(parent).Attachments().get(0).Title());
            // A long press removes the attachment both from the list and from the server.
            files.list.getChildAt(0).performLongClick();
            Backends.waitFor(() -> files.list.getChildCount() == 0);
            assertTrue(serverJob(parent).Attachments().isEmpty());

            // the linked job's row opens its details
            JobLinksFragment links = (JobLinksFragment) details.getChildFragmentManager().findFragmentById(R.id.links_fragment);
            links.list.getChildAt(0).performClick();
            Backends.waitFor(() -> ((JobDetailsFragment) controller.get().getSupportFragmentManager()
                    .findFragmentByTag("job_details")).job.getId() == child);
        }
    }

    /** Opens the given job's details from the job list. */
    private static JobDetailsFragment open(ActivityController<LauncherActivity> controller, int id) {
        DashboardFragment dashboard = DashboardTest.dashboard(controller);
        Backends.waitFor(() -> dashboard.adapter.getItemCount() == 1);
        DashboardFragment.openJob(dashboard, id);
        ShadowLooper.idleMainLooper();
        return (JobDetailsFragment) controller.get().getSupportFragmentManager().findFragmentByTag("job_details");
    }

    @Test
    public void givenJobShowsItsJourneyCardAndItsAddressRowOpensTheMap() throws Exception {
        // Builds a trip geofence with two stops. Each stop is a 50 m circle at one point, typed
        // start for the first point and end for the rest, ordered 1 and 2, and with the trip's id
        // as parent. The same points form the trip's polyline.
        UUID trip = UUID.randomUUID();
        double[][] at = {{53.55, 10.0}, {53.545, 9.97}};
        List<TLGeoFenceGeometry.Point> line = new ArrayList<>();
        ArrayList<TLGeoFence> fences = new ArrayList<>();
        for (int i = 0; i < at.length; i++) {
            line.add(new TLGeoFenceGeometry.Point(at[i][0], at[i][1]));
            fences.add(new TLGeoFence(UUID.randomUUID(), "Stop " + i, i == 0 ? TLGeoFence.Type.start : TLGeoFence.Type.end,
                    i + 1, null, trip, "Address " + i, 0, 0, new TLGeoFenceGeometry(new TLGeoFenceGeometry.Circle(
                            new TLGeoFenceGeometry.Point(at[i][0], at[i][1]), 50))));
        }
        // saved as the journey editor saves it: the trip and its stops nested in it
        fences.add(0, new TLGeoFence(trip, "Harbour run", TLGeoFence.Type.trip, 0, null, null, null, 2500, 1_500_000,
                new TLGeoFenceGeometry(new TLGeoFenceGeometry.Polyline(line, 0))));
        // Answer.ask waits until SetGeoFences has stored the trip and its stops.
        Answer.ask(a -> TLKit.TLFleetManager().SetGeoFences(null, fences, a));
        // The job refers to the trip by its UUID string and carries one address labelled "Depot".
        int id = dispatched(new JSONObject().put("title", "Delivery")
                .put("geoFence", new JSONObject().put("id", trip.toString())).put("isOffsite", true)
                .put("addresses", new JSONArray().put(new JSONObject().put("address", new JSONObject()
                        .put("label", "Depot").put("line1", "Harbour Street 1").put("city", "Hamburg")))));
        try (ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup()) {
            JobDetailsFragment details = open(controller, id);

            // the journey card: title, distance and duration (25 min) once its stops are read
            View card = ((JobJourneyFragment) details.getChildFragmentManager().findFragmentById(R.id.journey_fragment))
                    .journeyContainer.getChildAt(0);
            TextView duration = card.findViewById(R.id.text_view_duration);
            Backends.waitFor(() -> duration.getVisibility() == View.VISIBLE);
            assertEquals("Harbour run", ((TextView) card.findViewById(R.id.text_view_title)).getText().toString());
            // The distance text must equal what DistanceFormatter gives for 2500 with the same
            // second argument.
            assertEquals(DistanceFormatter.formatDistance(controller.get(), 2500, 1),
                    ((TextView) card.findViewById(R.id.text_view_distance)).getText().toString());
            assertEquals("25 min", duration.getText().toString());

            // the address row opens the address in a map app
            for (androidx.fragment.app.Fragment row : details.getChildFragmentManager().getFragments()) {
                if (row instanceof InfoItemTextFragment && "Depot".equals(((InfoItemTextFragment) row).titleView.getText().toString())) {
                    row.requireView().performClick();
                }
            }
            ShadowLooper.idleMainLooper();
            Intent map = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, map.getAction());
            // The map link is a search URL built from line1 and city joined by ", " and
            // percent-encoded, so spaces become %20 and the comma %2C.
            assertEquals("https://www.google.com/maps/search/?api=1&query=Harbour%20Street%201%2C%20Hamburg", map.getDataString());
        }
    }

    @Test
    public void createJourneyOpensTheEditorWhoseSavedJourneyListsOnce() throws Exception {
        // hasJourneyCreator makes the journey section show the item that creates a journey.
        int id = dispatched(new JSONObject().put("title", "Plan the route").put("hasJourneyCreator", true));
        // The editor intent is kept outside the first block so the editor can be launched with it
        // after the launcher is closed.
        Intent editor;
        try (ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup()) {
            JobDetailsFragment details = open(controller, id);
            ((JobJourneyFragment) details.getChildFragmentManager().findFragmentById(R.id.journey_fragment))
                    .createJourneyItem.requireView().performClick();
            ShadowLooper.idleMainLooper();
            editor = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(JourneyActivity.class.getName(), editor.getComponent().getClassName());
        }
        String saved;
        try (ActivityController<JourneyActivity> c = Robolectric.buildActivity(JourneyActivity.class, editor).setup()) {
            JourneyFragment f = (JourneyFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            for (int i = 0; i < 2; i++) {
                // Two stops are set with coordinates and text, then updateRoute computes the
                // route. The distance view turns visible only once the route is done, and saving
                // needs it.
                f.addresses.get(i).setCoordinates(new LatLng(53.55 - i * 0.005, 10.0 - i * 0.03));
                f.addresses.get(i).setFullText("Address " + i);
            }
            f.updateRoute();
            Backends.waitFor(() -> f.distanceView.getVisibility() == View.VISIBLE);
            c.get().findViewById(R.id.button_save).performClick();
            Backends.waitFor(c.get()::isFinishing);
            // The saved journey's id is read from the editor's result intent.
            saved = shadowOf(c.get()).getResultIntent().getStringExtra(JourneyFragment.EXTRA_JOURNEY_ID);
        }
        // Launched with no extras, JourneyActivity shows the stored journeys list. The wait ends
        // when the first row's stops adapter holds both stops.
        try (ActivityController<JourneyActivity> c = Robolectric.buildActivity(JourneyActivity.class).setup()) {
            RecyclerView list = c.get().findViewById(R.id.recycler_view);
            // listed once, newest first, with its two stops as the cloud holds it
            Backends.waitFor(() -> list.getChildCount() > 0 && ((JourneyAdapter.JourneyViewHolder) list.getChildViewHolder(
                    list.getChildAt(0))).routesView.getAdapter().getItemCount() == 2);
            List<Journey> listed = ((JourneyAdapter) list.getAdapter()).getCurrentList();
            assertEquals(saved, listed.get(0).id);
            // The saved journey must be listed exactly once, not added a second time by the cloud
            // copy.
            assertEquals(1, listed.stream().filter(j -> j.id.equals(saved)).count());
        }
        // signing out clears the journey store, as the app does
        boolean[] out = {false};
        ((BWApplication) RuntimeEnvironment.getApplication()).logout(new BWApplication.ServiceCallback() {
            @Override public void onSuccess() { out[0] = true; }
            @Override public void onFailure(String message) { }
        });
        Backends.waitFor(() -> out[0]);
        JourneyManager.instance.db.executor.submit(() -> null).get();
    }
}
