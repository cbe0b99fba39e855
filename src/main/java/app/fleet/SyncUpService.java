package app.fleet;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.objects.TLSchedule;
import com.talvolia.datamodel.BWSchedule;

/**
 * Sends the user's schedule changes to the fleet cloud through the SDK; a schedule the SDK took
 * is then saved in the data store as synced (ScheduleSyncListener).
 */
public class SyncUpService {

    /**
     * Told how sending a schedule ended.
     */
    public interface SyncCallback {
        void onSuccess();

        void onFail(String message);
    }

    public final DataStore database;

    public SyncUpService(DataStore database) {
        this.database = database;
    }

    public void syncSchedule(TLSchedule schedule, SyncCallback callback) {
        TLKit.TLFleetManager().SetSchedule(schedule,
                new ScheduleSyncListener(this, new BWSchedule(schedule), callback));
    }
}
