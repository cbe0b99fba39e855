/*
 * Receives driving score reports from the SDK for ScoreService. On failure it logs the message and
 * passes it to the callback. On success it stamps the service's lastUpdateTime, stores the first
 * report if any, and hands the callback the service's current report.
 */
package app.fleet;

import com.talvolia.datamodel.BWScoreReport;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLDrivingScoreReport;
import com.mivaren.apis.util.TLDiag;

import java.util.ArrayList;

public class ScoreReportHandler implements TLQueryListener<ArrayList<TLDrivingScoreReport>>
{
	public final ScoreService service;
	public final ScoreService.ScoreCallback callback;

	public ScoreReportHandler(ScoreService service, ScoreService.ScoreCallback callback)
	{
		this.service = service;
		this.callback = callback;
	}

	@Override
	public void OnFail(int errorCode, String msg)
	{
		TLDiag.e("ScoreService", "GetDriveScoreReports KO:" + msg);
		if ( callback != null )
		{
			callback.onFail(msg);
		}
	}

	@Override
	public void Result(ArrayList<TLDrivingScoreReport> drivingScoreReports)
	{
		TLDiag.i("ScoreService", "GetDriveScoreReports OK: " + drivingScoreReports.size() + " drivingScoreReports");
		service.lastUpdateTime = System.currentTimeMillis();
		// An empty result keeps the earlier report, so the callback then receives that previous
		// value, which may be null.
		if (drivingScoreReports.size() > 0)
		{
			BWScoreReport scoreReport = new BWScoreReport(drivingScoreReports.get(0));
			service.setScoreReport(scoreReport);
		}
		if ( callback != null )
		{
			callback.onSuccess(service.getScoreReport());
		}
	}
}
