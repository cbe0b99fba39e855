/*
 * Robolectric tests that run the app's workers through WorkManager against the local servers.
 * run() enqueues one request and polls its WorkInfo until the request has finished, or has run
 * once and been enqueued again, which is how a retry shows up. The sync test runs the sync worker
 * while signed out and expects a retry, then signs in and waits for the periodic sync to have run
 * without retries. The monitor-mode test checks that forced unmonitoring is kept until its end
 * time has passed.
 */
package com.talvolia.workers;

import static org.junit.Assert.assertEquals;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpecDao;

import app.core.MonitorMode;
import app.fleet.AccountManager;
import app.fleet.LoginResponseHandler;
import app.fleet.ServiceRegistry;
import app.network.ApiError;

import com.talvolia.common.BWApplication;
import com.talvolia.common.Backends;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {

    private final BWApplication app = (BWApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Backends.stopEngine();
    }

    /** Runs the worker through WorkManager until it finished or asked to run again. */
    private WorkInfo run(Class<? extends androidx.work.ListenableWorker> worker) {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(worker);
        WorkManager work = WorkManager.getInstance(app);
        work.enqueue(request);
        WorkInfo[] info = {null};
        Backends.waitFor(() -> {
            try {
                // get() blocks on WorkManager's future for this id; waitFor pumps the main looper
                // between polls.
                info[0] = work.getWorkInfoById(request.getId()).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // ENQUEUED with at least one attempt means the worker asked to retry. ENQUEUED with
            // zero attempts is the state before the first run, so the loop keeps waiting.
            return info[0].getState().isFinished()
                    || info[0].getState() == WorkInfo.State.ENQUEUED && info[0].getRunAttemptCount() > 0;
        });
        return info[0];
    }

    @Test
    public void signedInServicesScheduleTheSyncWorkerWhichSyncsAndRetriesWhenTheSyncFails() {
        Backends.start();
        WorkInfo signedOut = run(SyncWorker.class);
        // While signed out, the sync worker asks to retry, so run() returns in the
        // ENQUEUED-after-attempt state.
        assertEquals(WorkInfo.State.ENQUEUED, signedOut.getState());

        AccountManager account = (AccountManager) ServiceRegistry.getInstance(app).getService(23);
        boolean[] done = {false, false};
        account.apiClient.login("driver", "secret", new LoginResponseHandler(account, false, "driver",
                new AccountManager.LoginListener() {
                    @Override public void onError(ApiError error) { done[0] = true; }
                    @Override public void onSuccess() { done[0] = true; }
                }));
        Backends.waitFor(() -> done[0]);
        app.startServices(true, false, new BWApplication.ServiceCallback() {
            @Override public void onSuccess() { done[1] = true; }
            @Override public void onFailure(String message) { throw new AssertionError(message); }
        });
        Backends.waitFor(() -> done[1]);
        // the services of the signed-in user schedule the periodic sync; a run that synced resets its attempts
        WorkSpecDao specs = WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao();
        // The DAO calls run on a pool thread, away from the main thread where waitFor evaluates
        // the condition, and join() waits for their result. Both conditions must hold on the same
        // spec: a started period and no counted attempts.
        Backends.waitFor(() -> CompletableFuture.supplyAsync(() -> specs.getWorkSpecIdAndStatesForName("SyncWorker")
                .stream().map(work -> specs.getWorkSpec(work.id))
                .anyMatch(spec -> spec.periodStartTime > 0 && spec.runAttemptCount == 0)).join());
    }

    @Test
    public void monitorModeWorkerRestoresMonitoringWhenItsTimeIsUp() {
        Backends.start();
        MonitorMode.setState(app, MonitorMode.State.UNMONITORED_FORCED);
        // The end time is an hour ahead (3,600,000 ms), so the worker asks to retry and the forced
        // state stays.
        MonitorModeWorker.setMonitorUntil(app, System.currentTimeMillis() + 3_600_000);
        assertEquals(WorkInfo.State.ENQUEUED, run(MonitorModeWorker.class).getState());
        assertEquals(MonitorMode.State.UNMONITORED_FORCED, MonitorMode.getState(app));

        // The end time is 1 ms in the past, so the run succeeds, the mode becomes AUTOMATIC and
        // the stored end time is cleared to 0.
        MonitorModeWorker.setMonitorUntil(app, System.currentTimeMillis() - 1);
        assertEquals(WorkInfo.State.SUCCEEDED, run(MonitorModeWorker.class).getState());
        assertEquals(MonitorMode.State.AUTOMATIC, MonitorMode.getState(app));
        assertEquals(0, MonitorModeWorker.getMonitorUntil(app));
    }
}
