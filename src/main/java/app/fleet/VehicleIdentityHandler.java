/*
 * Turns the SDK's paged vehicle identity results into BWVehicleIdentity objects tagged with orgId
 * and hands them to the vehicle identity screen. The callback must be a
 * VehicleIdentityFragment.IdentitiesLoader.ResultCallback, because both paths cast it. UI work is
 * posted through the fragment's runOnUi only while its fragmentRef still returns a fragment;
 * otherwise the result or failure is dropped.
 */
package app.fleet;

import app.job.detail.BaseFragment;
import app.fleet.ui.IdentitiesFailRunnable;
import app.fleet.ui.IdentitiesResultRunnable;
import app.fleet.ui.VehicleIdentityFragment;

import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.apis.listeners.TLQueryListenerPaginated;
import com.mivaren.apis.objects.TLIdentityVehicle;

import java.util.ArrayList;

public class VehicleIdentityHandler implements TLQueryListenerPaginated<ArrayList<TLIdentityVehicle>>
{
	public final VehicleService.VehicleIdentitiesCallback callback;
	public final int orgId;

	public VehicleIdentityHandler(VehicleService vehicleService, VehicleService.VehicleIdentitiesCallback callback, int orgId)
	{
		this.callback = callback;
		this.orgId = orgId;
	}

	@Override
	public void OnFail(int errorCode, final String msg)
	{
		if ( callback != null )
		{
			VehicleIdentityFragment.IdentitiesLoader.ResultCallback resultCallback = (VehicleIdentityFragment.IdentitiesLoader.ResultCallback) callback;
			BaseFragment fragment = resultCallback.outer.fragmentRef.get();
			if ( fragment != null )
			{
				// The error code and message are not passed on; the failure runnable gets only the
				// result callback.
				fragment.runOnUi(new IdentitiesFailRunnable(resultCallback));
			}
		}
	}

	@Override
	public void Result(int page, int maxPage, int count, ArrayList<TLIdentityVehicle> results)
	{
		// Only the page of results in this call is converted; page, maxPage and count are ignored.
		if ( callback != null )
		{
			ArrayList<BWVehicleIdentity> bwVehicleIdentities = new ArrayList<>();
			for (TLIdentityVehicle vehicleIdentity : results)
			{
				BWVehicleIdentity bwIdentity = new BWVehicleIdentity(vehicleIdentity, orgId);
				bwVehicleIdentities.add(bwIdentity);
			}
			VehicleIdentityFragment.IdentitiesLoader.ResultCallback resultCallback = (VehicleIdentityFragment.IdentitiesLoader.ResultCallback) callback;
			// Conversion runs before the fragment is checked, so the work is done even when the
			// result is then dropped.
			BaseFragment fragment = resultCallback.outer.fragmentRef.get();
			if ( fragment != null )
			{
				fragment.runOnUi(new IdentitiesResultRunnable(resultCallback, bwVehicleIdentities));
			}
		}
	}
}
