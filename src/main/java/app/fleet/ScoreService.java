/*
 * Holds the latest driving score report for the whole process. getInstance creates the single
 * instance lazily under the class lock, and refresh hands the service and the callback to
 * ScoreReportHandler. Because the report field is volatile, it can be read, set or cleared from
 * any thread.
 */
package app.fleet;

import com.mivaren.apis.TLKit;
import com.talvolia.datamodel.BWScoreReport;

/**
 * The user's driving score report, read from the SDK's fleet manager and kept for the screens
 * that show it.
 */
public class ScoreService {

    /**
     * Receives the report held after a refresh (null when none came yet), or why it failed.
     */
    public interface ScoreCallback {
        void onSuccess(BWScoreReport scoreReport);

        void onFail(String msg);
    }

    private static ScoreService instance;

    /** When the last successful reply came (System.currentTimeMillis()); 0 before any. */
    public volatile long lastUpdateTime = 0;

    private volatile BWScoreReport scoreReport;

    /**
     * Synchronized so two first callers cannot create two instances.
     */
    public static synchronized ScoreService getInstance() {
        if (instance == null) {
            instance = new ScoreService();
        }
        return instance;
    }

    public BWScoreReport getScoreReport() {
        return scoreReport;
    }

    /**
     * ServiceRegistry.reset passes null here on sign-out.
     */
    public void setScoreReport(BWScoreReport scoreReport) {
        this.scoreReport = scoreReport;
    }

    /**
     * Asks the SDK for the driving score reports; the first one becomes the service's report.
     */
    public void refresh(ScoreCallback callback) {
        TLKit.TLFleetManager().QueryDrivingScoreReports(new ScoreReportHandler(this, callback));
    }
}
