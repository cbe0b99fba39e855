/*
 * Installs itself as the process default uncaught exception handler and, on a crash, schedules a
 * one-minute RestartWorker restart before handing the exception to the handler that was the
 * default before. uncaughtException stores the thread and exception in fields and starts a new
 * thread whose run reads them back, so the two methods share that state.
 */
package com.mivaren.internal.rescue;

import android.content.Context;

import com.mivaren.apis.util.TLDiag;

import java.util.Arrays;

final public class UncaughtExceptionHndlr implements Thread.UncaughtExceptionHandler, Runnable {
    private static final String LOG_AREA = "UncaughtExceptionHndlr";
    private Thread.UncaughtExceptionHandler oldHandler;
    private Context svcContext;
    private Thread exceptionThread;
    private Throwable exception;

    public UncaughtExceptionHndlr(Context context) {
        svcContext = context;
        // Read at construction, before Set installs this object, so it holds the previous default
        // handler rather than this one.
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void Set(Context context) {
        try {
            Thread.UncaughtExceptionHandler handler = new UncaughtExceptionHndlr(context);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        } catch (Exception e) {
            // A failure to install is only logged, and the previous default handler stays in
            // place.
            TLDiag.e(LOG_AREA, "Failed to set exception handler" + StackTrace(e));
        }
    }

    private static String StackTrace(Throwable exception) {
        return Arrays.toString(exception.getStackTrace());
    }

    @Override
    public void run() {
        /* Schedule a restart in 1 minute */
        RestartWorker.scheduleRestart(svcContext, RestartWorker.ONE_MINUTE);

        TLDiag.w(LOG_AREA, "Scheduled heatbeat, calling old handler.");

        oldHandler.uncaughtException(exceptionThread, exception);

        TLDiag.w(LOG_AREA, "Finished with old handle");
    }

    @Override
    public void uncaughtException(Thread exceptionThread, Throwable exception) {
        TLDiag.e(LOG_AREA, "Uncaught exception", exception);

        this.exception = exception;
        this.exceptionThread = exceptionThread;
        // Scheduling and the call to the previous handler happen on this new thread, not on the
        // thread that threw.
        Thread finishingThread = new Thread(this);
        finishingThread.start();
    }
}
