/*
 * Runs one of two operations chosen by the index given at construction, casting arg to what that
 * operation needs. Do is called by the engine executor with its ContextEngine; attachCompleter is
 * called by CallbackToFutureAdapter to resolve a worker's future. Each entry point accepts only
 * its own index and throws IllegalArgumentException for any other, so a task sent down the wrong
 * path fails at once.
 */
package dispatch;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import app.fleet.ServiceRegistry;
import app.fleet.SyncManager;

import com.mivaren.apis.TLActivityManager;
import com.mivaren.internal.ContextEngine;
import com.mivaren.internal.EngineExecutor;

import java.util.UUID;

/**
 * A task chosen by index, with one argument: 29 stops the manual trip whose id (a UUID) it holds;
 * 15 is a background sync's work (the worker it holds): it syncs the account's state (SyncManager)
 * and completes with success, or retry when the sync failed.
 */
public final class IndexedTask implements EngineExecutor.OperationVoid,
        CallbackToFutureAdapter.Resolver<ListenableWorker.Result> {
    private final int index;
    private final Object arg;

    public IndexedTask(int index, Object arg) {
        this.index = index;
        this.arg = arg;
    }

    @Override
    public void Do(ContextEngine engine) {
        if (index == 29) {
            // arg must be a UUID here, or the cast throws ClassCastException.
            TLActivityManager.dispatchStopManualTrip((UUID) arg, engine);
            return;
        }
        throw new IllegalArgumentException("Unknown task " + index);
    }

    @Override
    public Object attachCompleter(final CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        if (index != 15) {
            throw new IllegalArgumentException("Unknown task " + index);
        }
        ListenableWorker worker = (ListenableWorker) arg;
        // arg must be the running worker; its application context gives the registry, whose
        // service under 24 is cast to SyncManager.
        SyncManager sync = (SyncManager) ServiceRegistry.getInstance(worker.getApplicationContext()).getService(24);
        sync.sync(new SyncManager.Callback() {
            @Override
            public void onSuccess() {
                completer.set(ListenableWorker.Result.success());
            }

            @Override
            public void onFailure(String error) {
                // A failed sync asks WorkManager to run the work again later rather than reporting
                // failure.
                completer.set(ListenableWorker.Result.retry());
            }
        });
        // CallbackToFutureAdapter uses the returned object only as a label describing the future
        // when debugging.
        return "SyncWorker sync";
    }
}
