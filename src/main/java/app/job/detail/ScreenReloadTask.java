/*
 * Calls showEmptyState on the trips fragment when run, so that call can be posted as a task.
 */
package app.job.detail;

public class ScreenReloadTask implements Runnable {
    public final TripsFragment presenter;
    
    public ScreenReloadTask(final TripsFragment presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public void run() {
        this.presenter.showEmptyState();
    }
}
