/*
 * The common base the app's workers extend. It only passes context and parameters up to
 * ListenableWorker; subclasses still implement startWork and return a ListenableFuture, such as
 * one from SupportUtils.toFuture.
 */
package work;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

/**
 * The app's background work run by WorkManager: a worker whose work completes a future.
 */
public abstract class BaseWorker extends ListenableWorker {

    public BaseWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }
}
