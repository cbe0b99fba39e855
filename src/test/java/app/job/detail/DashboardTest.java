/*
 * Robolectric tests of the job dashboard in LauncherActivity, run against the backends that
 * Backends starts. Before each test signInAndStart logs in a fresh user and starts the app's
 * services, and after each test the engine is stopped. Jobs and people are made through the fleet
 * manager's callback APIs; their answers land in one-element arrays that Backends.waitFor polls,
 * and done also asserts that the call succeeded. Each test then builds the activity, finds the
 * dashboard fragment by its "dashboard" tag and waits for the list adapter to reach an expected
 * count.
 */
package app.job.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.SessionStore;
import app.fleet.AccountManager;
import app.fleet.JobService;
import app.fleet.LoginResponseHandler;
import app.fleet.ServiceRegistry;
import app.fleet.SyncManager;
import app.network.ApiError;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLIdentityField;
import com.mivaren.apis.objects.TLIdentityHuman;
import com.mivaren.apis.objects.TLJob;
import com.mivaren.apis.objects.TLJobLink;
import com.mivaren.internal.FleetCloud;
import com.talvolia.activities.IdentityExtraFieldsActivity;
import com.talvolia.activities.LauncherActivity;
import com.talvolia.common.BWApplication;
import com.talvolia.common.Backends;
import com.tourmalinelabs.TLFleet.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The Robolectric application, cast to BWApplication for its service start-up.
     */
    private final BWApplication app = (BWApplication) RuntimeEnvironment.getApplication();
    /**
     * The login name made in signIn; the template test gives its server-side template and job to
     * this user.
     */
    private String user;

    @Before
    public void signIn() {
        user = signInAndStart(app);
    }

    /** Signs in and starts the engine, as the app does after a login. */
    static String signInAndStart(BWApplication app) {
        // Starts the backends before any request goes to them.
        Backends.start();
        AccountManager account = (AccountManager) ServiceRegistry.getInstance(app).getService(23);
        // Callbacks write into this one-element array, which lambdas may change although it is
        // effectively final; waitFor polls it.
        Object[] answer = {null};
        // each test its own user, so that jobs of earlier tests stay out of its list
        String user = "driver" + System.nanoTime();
        // The login listener stores either the error or "ok", so the wait ends on both outcomes;
        // only the start-up result below is asserted.
        account.apiClient.login(user, "secret", new LoginResponseHandler(account, false, user,
                new AccountManager.LoginListener() {
                    @Override public void onError(ApiError error) { answer[0] = error; }
                    @Override public void onSuccess() { answer[0] = "ok"; }
                }));
        Backends.waitFor(() -> answer[0] != null);
        // Reset, so the next wait doesn't end at once on the login answer.
        answer[0] = null;
        // startServices also reports by callback; a failure message ends the wait and then fails
        // the assertEquals.
        app.startServices(true, false, new BWApplication.ServiceCallback() {
            @Override public void onSuccess() { answer[0] = "ok"; }
            @Override public void onFailure(String message) { answer[0] = message; }
        });
        Backends.waitFor(() -> answer[0] != null);
        assertEquals("ok", answer[0]);
        // the engine acts as the user once the token, which the account server answers on its own thread, reached it
        long me = SessionStore.getInstance(app).getUserId();
        // Stays 0 until the engine answers. The query is sent again on each poll, and an answer
        // from an earlier poll can end a later one once the identity id equals the session's user
        // id.
        long[] engineMe = {0};
        Backends.waitFor(() -> {
            TLKit.TLFleetManager().QueryMyIdentity(null, null, new TLQueryListener<ArrayList<TLIdentityHuman>>() {
                // Only the first returned identity is compared.
                @Override public void Result(ArrayList<TLIdentityHuman> result) { engineMe[0] = result.get(0).Id(); }
                @Override public void OnFail(int errorCode, String message) { }
            });
            return engineMe[0] == me;
        });
        return user;
    }

    @After
    public void tearDown() {
        // Stopping the engine after each test lets the next sign-in start it afresh.
        Backends.stopEngine();
    }

    /**
     * Answers the new job's id. The wait ends on any non-zero value, so a failure is marked with
     * -1.
     */
    static int createJob() {
        int[] id = {0};
        TLKit.TLFleetManager().CreateJob(0, 0, 0, TimeZone.getDefault(), new TLQueryListener<Integer>() {
            @Override public void Result(Integer result) { id[0] = result; }
            @Override public void OnFail(int errorCode, String message) { id[0] = -1; }
        });
        Backends.waitFor(() -> id[0] != 0);
        return id[0];
    }

    /**
     * Runs a call that takes a completion listener, and fails the test with the failure message
     * unless the call reports success.
     */
    static void done(java.util.function.Consumer<TLCompletionListener> call) {
        String[] answer = {null};
        call.accept(new TLCompletionListener() {
            @Override public void OnSuccess() { answer[0] = "ok"; }
            @Override public void OnFail(int errorCode, String message) { answer[0] = message; }
        });
        Backends.waitFor(() -> answer[0] != null);
        assertEquals("ok", answer[0]);
    }

    /**
     * Creates a person identity and answers its id, or -1 on failure, in the same way as
     * createJob.
     */
    static int createPerson(String first, String last) {
        int[] id = {0};
        TLKit.TLFleetManager().CreateIdentityHuman(first, last, last, "p@example.com", new ArrayList<>(), true,
                new TLQueryListener<ArrayList<TLIdentityHuman>>() {
                    @Override public void Result(ArrayList<TLIdentityHuman> result) { id[0] = result.get(0).Id(); }
                    @Override public void OnFail(int errorCode, String message) { id[0] = -1; }
                });
        Backends.waitFor(() -> id[0] != 0);
        return id[0];
    }

    /**
     * Finds the dashboard by its fragment tag; the answer is null when no fragment holds the tag.
     */
    static DashboardFragment dashboard(ActivityController<LauncherActivity> controller) {
        return (DashboardFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dashboard");
    }

    @Test
    public void jobListLoadsByPagesShowsClientAndChipsAndRefreshesOnBroadcast() {
        // The first job gets a customer and an assignee so its row can show a client and chips;
        // ten more jobs make eleven in all.
        int first = createJob();
        int client = createPerson("Ada", "Lovelace");
        int driver = createPerson("Bob", "Driver");
        done(l -> TLKit.TLFleetManager().UpdateJobCustomer(first, (long) client, l));
        done(l -> TLKit.TLFleetManager().UpdateJobAssignees(first, Collections.singletonList(driver), l));
        for (int i = 0; i < 10; i++) {
            createJob();
        }
        try (ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup()) {
            // The launch status view must be hidden once the dashboard is shown.
            assertEquals(View.GONE, controller.get().findViewById(R.id.launcher_status).getVisibility());
            DashboardFragment dashboard = dashboard(controller);
            // The first load stops at ten of the eleven jobs; loadMoreJobs then fetches the rest.
            Backends.waitFor(() -> dashboard.adapter.getItemCount() == 10);

            JobService jobs = JobService.getInstance(app);
            jobs.loadMoreJobs(null);
            Backends.waitFor(() -> dashboard.adapter.getItemCount() == 11);

            // A holder is created and bound by hand at the first job's index, so its fields can be
            // read without scrolling.
            JobListAdapter.JobViewHolder holder = dashboard.adapter.onCreateViewHolder(dashboard.jobList, 0);
            dashboard.adapter.onBindViewHolder(holder, dashboard.adapter.jobs.indexOf(findJob(dashboard.adapter, first)));
            // Chips and the client name fill in asynchronously, hence the waits.
            Backends.waitFor(() -> holder.identityChips.getChildCount() == 1);
            assertEquals("Bob Driver", ((TextView) holder.identityChips.getChildAt(0)).getText().toString());
            Backends.waitFor(() -> holder.clientView.getText().length() > 0);
            assertEquals("Client: Ada Lovelace", holder.clientView.getText().toString());

            // The twelfth job only shows after the JOB_LIST_UPDATE broadcast makes the dashboard
            // load again.
            createJob();
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.talvolia.broadcast.JOB_LIST_UPDATE"));
            Backends.waitFor(() -> dashboard.adapter.getItemCount() == 12);
        }
    }

    /**
     * Finds a loaded job by id; an AssertionError fails the test when the list doesn't hold it.
     */
    private static com.talvolia.datamodel.BWJob findJob(JobListAdapter adapter, int id) {
        for (com.talvolia.datamodel.BWJob job : adapter.jobs) {
            if (job.getId() == id) {
                return job;
            }
        }
        throw new AssertionError("job " + id + " not listed");
    }

    @Test
    public void bluetoothIconFollowsTheConnectionBroadcasts() {
        try (ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup()) {
            DashboardFragment dashboard = dashboard(controller);
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
            broadcasts.sendBroadcast(new Intent("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_CONNECTED"));
            ShadowLooper.idleMainLooper();
            assertEquals(0xFF1E88E5, color(dashboard));
            broadcasts.sendBroadcast(new Intent("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_DISCONNECTED"));
            ShadowLooper.idleMainLooper();
            assertEquals(0xFF9E9E9E, color(dashboard));
        }
    }

    @Test
    public void launchAsksForAnEmptyExtraField() {
        // The field is written on the server, then sync pulls it into the app before the launcher
        // starts.
        done(l -> TLKit.TLFleetManager().PutIdentityFields(Collections.singletonList(new TLIdentityField(1, "")), l));
        String[] answer = {null};
        ((SyncManager) ServiceRegistry.getInstance(app).getService(24)).sync(new SyncManager.Callback() {
            @Override public void onSuccess() { answer[0] = "ok"; }
            @Override public void onFailure(String error) { answer[0] = error; }
        });
        Backends.waitFor(() -> answer[0] != null);
        try (ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup()) {
            // getNextStartedActivity answers the first activity started and not yet checked.
            Intent next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(IdentityExtraFieldsActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("KeyDisplayFromLaunch", false));
        }
    }

    @Test
    public void progressOfAJobTheListDoesNotHoldReachesTheServerAndAnswers() {
        int id = createJob();
        String[] answer = {null};
        JobService.getInstance(app).updateJobProgress(id, TLJob.Progress.backlog, TLJob.Progress.progressing,
                new JobService.JobUpdateCallback() {
                    @Override public void onSuccess() { answer[0] = "ok"; }
                    @Override public void onFail(String message, int errorCode) { answer[0] = message; }
                });
        Backends.waitFor(() -> answer[0] != null);
        assertEquals("ok", answer[0]);
        // The server's copy is read back through JobDetailsTest.serverJob.
        assertEquals(TLJob.Progress.progressing, JobDetailsTest.serverJob(id).Progress());
    }

    /**
     * The bluetooth icon draws a GradientDrawable; the default state of its solid color is the
     * value compared.
     */
    private static int color(DashboardFragment dashboard) {
        return ((GradientDrawable) dashboard.bluetoothIcon.getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void filterChoicesChangeTheListedJobs() {
        // Of three jobs, finished and sub are marked done and linked as parent and child; with the
        // default filters the list holds one job.
        createJob();
        int finished = createJob();
        int sub = createJob();
        done(l -> TLKit.TLFleetManager().UpdateJobProgress(finished, TLJob.Progress.done, l));
        done(l -> TLKit.TLFleetManager().UpdateJobProgress(sub, TLJob.Progress.done, l));
        done(l -> TLKit.TLFleetManager().SetJobLink(finished, sub, "", TLJobLink.LinkType.parentOf.ordinal(), l));
        try (ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup()) {
            DashboardFragment dashboard = dashboard(controller);
            Backends.waitFor(() -> dashboard.adapter.getItemCount() == 1);

            JobFilterFragment filter = new JobFilterFragment();
            controller.get().getSupportFragmentManager().beginTransaction()
                    .add(R.id.launcher_content, filter).commitNow();
            // progress group: header at flat position 10, then backlog, ready, progressing, done
            for (int position = 11; position <= 14; position++) {
                filter.filterList.performItemClick(null, position, 0);
            }
            assertEquals(Collections.singletonList(TLJob.Progress.done), filter.filter.getProgresses());
            // Item 3 of the progress group is done, the fourth row after the header.
            assertTrue(filter.adapter.findGroup(JobFilterFragment.FilterGroupType.progress).items.get(3).selected);

            // hierarchy group: header at 3, then main, sub; the SDK's query has no such choice
            filter.filterList.performItemClick(null, 5, 0);

            // Once the filter fragment is removed, the list must settle on sub alone.
            controller.get().getSupportFragmentManager().beginTransaction().remove(filter).commitNow();
            Backends.waitFor(() -> dashboard.adapter.getItemCount() == 1 && dashboard.adapter.jobs.get(0).getId() == sub);
        }
    }

    @Test
    public void filterListsGivenTemplatesAndChoosingOneNarrowsTheList() throws Exception {
        // FleetCloud gives this user a template, and a ready job using it, directly on the server;
        // createJob then adds a second job without a template.
        int template = FleetCloud.giveJobTemplate(user, new JSONObject().put("title", "Refuel"));
        int refuel = FleetCloud.giveJob(user, new JSONObject().put("title", "Refuel truck 7")
                .put("jobTemplateId", template).put("jobProgressId", TLJob.ProgressId(TLJob.Progress.ready)));
        createJob();
        try (ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup()) {
            DashboardFragment dashboard = dashboard(controller);
            // Waiting for the templates as well ensures the filter has one to list.
            Backends.waitFor(() -> dashboard.adapter.getItemCount() == 2 && !JobService.getInstance(app).templates.isEmpty());

            JobFilterFragment filter = new JobFilterFragment();
            controller.get().getSupportFragmentManager().beginTransaction()
                    .add(R.id.launcher_content, filter).commitNow();
            // template group: header at flat position 15, then the given template
            assertEquals("Refuel", filter.adapter.findGroup(JobFilterFragment.FilterGroupType.template).items.get(0).label);
            // Position 16 is the first row after the template header at 15.
            filter.filterList.performItemClick(null, 16, 0);

            controller.get().getSupportFragmentManager().beginTransaction().remove(filter).commitNow();
            // Choosing the template leaves only the refuel job listed.
            Backends.waitFor(() -> dashboard.adapter.getItemCount() == 1 && dashboard.adapter.jobs.get(0).getId() == refuel);
        }
    }
}
