/*
 * Queues background work on one shared thread, so tasks run in the order they were submitted, one
 * at a time, and a slow task delays every later one.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's background tasks one after another on a worker thread.
 */
public class TaskRunner {

    /**
     * A unit of background work.
     */
    public interface Task extends Runnable {
    }

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
