/*
 * Replaces the organization service's in-memory list with a newly fetched one and mirrors the
 * change in its database. Under the list's lock it queues a delete task for each cached
 * organization whose id is missing from the fetch. It then rebuilds the list from the fetched
 * TLOrganization entries, queues a save for each, and sorts the list with COMPARATOR_ORG. The
 * callback runs after the lock is released and all tasks are queued.
 */
package app.fleet;

import com.talvolia.datamodel.BWOrganization;
import com.mivaren.apis.util.TLDiag;
import com.mivaren.apis.objects.TLOrganization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import app.util.TaskRunner;

public class OrganizationSyncTask implements TaskRunner.Task
{
	public final OrganizationService.OrganizationsQueryHandler holder;
	/**
	 * Untyped list; each element must be a TLOrganization or the casts below throw
	 * ClassCastException.
	 */
	public final ArrayList organizations;

	public OrganizationSyncTask(OrganizationService.OrganizationsQueryHandler holder, ArrayList organizations)
	{
		this.holder = holder;
		this.organizations = organizations;
	}

	@Override
	public void run()
	{
		synchronized(this.holder.outer.organizations)
		{
			// Delete the organizations still existing in DB but no longer in list
			Iterator i = this.holder.outer.organizations.iterator();

			while(i.hasNext())
			{
				BWOrganization bworgNow = (BWOrganization)i.next();
				boolean exist = false;
				Iterator j = this.organizations.iterator();

				TLOrganization org;
				while(j.hasNext())
				{
					org = (TLOrganization)j.next();
					if (org.Id() == bworgNow.getId()) {
						exist = true;
						break;
					}
				}

				if (!exist) {
					TLDiag.i("OrganizationService", "Delete Organization: " + bworgNow.getId());
					this.holder.outer.database.enqueue(new DeleteOrganizationTask(this.holder.outer.database, bworgNow));
				}
			}

			// Clearing must wait until the delete scan is done, because that scan reads the old
			// entries.
			this.holder.outer.organizations.clear();
			for (Object fetched : this.organizations)
			{
				TLOrganization org = (TLOrganization)fetched;
				BWOrganization bworg = new BWOrganization(org);
				this.holder.outer.database.enqueue(new SaveOrganizationTask(this.holder.outer.database, bworg));
				this.holder.outer.organizations.add(bworg);
			}
			Collections.sort(this.holder.outer.organizations, BWOrganization.COMPARATOR_ORG);
		}

		if (this.holder.callback != null)
		{
			this.holder.callback.onSuccess();
		}
	}
}
