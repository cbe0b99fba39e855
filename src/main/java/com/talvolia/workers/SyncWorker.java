/*
 * WorkManager worker whose startWork logs and returns a future that SupportUtils.toFuture builds
 * from IndexedTask 15 holding this worker. onStopped only logs, without cancelling that future.
 */
package com.talvolia.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import com.mivaren.apis.util.TLDiag;

import work.BaseWorker;

import dispatch.IndexedTask;

import support.SupportUtils;

public class SyncWorker extends BaseWorker
{
    public SyncWorker(Context context, WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    @Override
    public final ListenableFuture<ListenableWorker.Result> startWork()
    {
        TLDiag.i("SyncWorker", "startWork SyncWorker");
        return SupportUtils.toFuture(new IndexedTask(15, this));
    }

    @Override
    public final void onStopped()
    {
        TLDiag.i("SyncWorker", "onStopped");
    }
}
