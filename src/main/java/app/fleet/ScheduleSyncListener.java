/*
 * Completes the upload of one schedule. On SDK failure it logs and reports "AddSchedule KO" with
 * the org id and message. On SDK success it records the schedule as synced in the local database
 * and reports success only when that save returns true; otherwise it reports failure.
 */
package app.fleet;

import com.talvolia.datamodel.BWSchedule;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.util.TLDiag;

public class ScheduleSyncListener implements TLCompletionListener
{
	public final SyncUpService service;
	public final BWSchedule schedule;
	public final SyncUpService.SyncCallback callback;

	public ScheduleSyncListener(SyncUpService service, BWSchedule schedule, SyncUpService.SyncCallback callback)
	{
		this.service = service;
		this.schedule = schedule;
		this.callback = callback;
	}

	@Override
	public void OnFail(int errorCode, String msg)
	{
		String message = "AddSchedule KO: " + schedule.getOrgId() + " -> " + msg;
		TLDiag.d("SyncUpService", message);
		if ( callback != null )
		{
			callback.onFail(message);
		}
	}

	@Override
	public void OnSuccess()
	{
		TLDiag.i("SyncUpService", "AddSchedule OK: " + schedule.getOrgId());
		// A save failure after the server accepted the schedule is still reported through onFail,
		// so the callback sees a single outcome.
		if (service.database.saveOrUpdateSyncedSchedule(schedule))
		{
			TLDiag.i("SyncUpService", "saveOrUpdateSyncedSchedule OK: " + schedule.getOrgId());
			if ( callback != null )
			{
				callback.onSuccess();
			}
		}
		else
		{
			String message = "saveOrUpdateSyncedSchedule KO: " + schedule.getOrgId();
			TLDiag.d("SyncUpService", message);
			if ( callback != null )
			{
				callback.onFail(message);
			}
		}
	}
}
