/*
 * Keeps an in-memory, paged cache of fleet jobs and templates on top of the TLKit fleet manager.
 * It converts SDK TLJob objects into BWJob and sends local broadcasts when the list or a single
 * job changes. refreshJobs loads page 1 and loadMoreJobs loads the next page, 10 jobs per page.
 * Both are guarded by the loading flag and narrowed on the client by matching. Each cached job
 * remembers the page it came from, or -1 when it is on no loaded page. Local edits change cached
 * jobs under the jobs lock and broadcast JOB_UPDATED; server updates put the old value back on
 * failure.
 */
package app.fleet;

import android.content.Context;
import android.content.Intent;

import com.talvolia.datamodel.BWComment;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWJobTaskBoolean;
import com.talvolia.datamodel.BWJobTaskDate;
import com.talvolia.datamodel.BWJobTaskNumber;
import com.talvolia.datamodel.BWJobTaskText;
import com.talvolia.datamodel.BWJobTaskTextEnum;
import com.talvolia.datamodel.BWJobTemplate;
import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListenerPaginated;
import com.mivaren.apis.objects.TLJob;
import com.mivaren.apis.objects.TLJobTask;
import com.mivaren.apis.objects.TLJobTemplate;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import managers.OrganizationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class JobService implements AppService
{
	/**
	 * Selects what setJobTimestamp writes; startTime and endTime also overwrite the matching
	 * estimate, while the estimate fields change only themselves.
	 */
	public enum TimestampField
	{
		dueDate,
		startTime,
		endTime,
		startTimeEstimate,
		endTimeEstimate
	}

	/**
	 * Failure reasons from this service have the form "21/" plus the SDK error code, e.g. error
	 * 404 gives "21/404".
	 */
	public interface JobLoadCallback
	{
		void onSuccess(BWJob job);
		void onFail(String reason);
	}

	/**
	 * hasMore is true when the loaded page is below the SDK's page count, e.g. page 1 of 3.
	 */
	public interface JobListCallback
	{
		void onSuccess(boolean hasMore);
		void onFail(String reason);
	}

	public interface JobTemplatesCallback
	{
		void onSuccess(ArrayList<BWJobTemplate> cachedJobTemplates);
		void onFail(String message);
	}

	public interface JobCommentsCallback
	{
		void onSuccess(List<BWComment> comments);
		void onFail(String message);
	}

	public interface JobCommentCallback
	{
		void onSuccess(BWComment comment);
		void onFail(String message);
	}

	public interface JobFilterCallback
	{
	}

	public interface JobProgressCallback
	{
	}

	public interface JobSyncCallback
	{
	}

	public interface JobCallback
	{
	}

	public interface JobTaskCallback
	{
	}

	/**
	 * errorCode is 0 for SDK failures and 192 when updateJobTaskText refuses to clear a required
	 * task on a done job.
	 */
	public static abstract class JobUpdateCallback
	{
		public abstract void onSuccess();
		public abstract void onFail(String message, int errorCode);
	}

	/**
	 * Last page merged into jobs (1-based); together with pageCount it decides whether
	 * loadMoreJobs queries anything.
	 */
	public int currentPage;
	public int pageCount;
	/**
	 * True while a list query is in flight; refreshJobs and loadMoreJobs return at once, with no
	 * callback, while it is set.
	 */
	public boolean loading;
	public BWJobFilter filter;
	public OrganizationManager orgService;
	public LocalBroadcastManager broadcaster;
	public long lastUpdateTime = 0;
	public Context context;
	/**
	 * All access in this class goes through synchronized(jobs). Each entry's page is the page it
	 * was loaded with, or -1 once it is stale or was added by loadJob.
	 */
	public final ArrayList<BWJob> jobs = new ArrayList<>();
	/**
	 * Replaced by a new list on each load rather than changed in place, so a list already handed
	 * to a caller keeps its contents.
	 */
	public ArrayList<BWJobTemplate> templates = new ArrayList<>();
	/**
	 * Jobs not yet done, as last counted by the SDK.
	 */
	public int undoneCount;

	private static JobService instance;

	public JobService(Context context)
	{
		this.context = context;
		this.broadcaster = LocalBroadcastManager.getInstance(context);
		this.filter = new BWJobFilter();
		this.currentPage = 1;
		this.pageCount = 1;
	}

	/**
	 * The job service of the application (one per process).
	 */
	public static synchronized JobService getInstance(Context context)
	{
		// Comparison is by reference; a different application context builds a fresh instance,
		// which drops the cache, filter and paging state.
		if (instance == null || instance.context != context.getApplicationContext())
		{
			instance = new JobService(context.getApplicationContext());
		}
		return instance;
	}

	public BWJobFilter getFilter() {
		// Pushes the latest templates into the filter on every call, so its template choices
		// follow the last successful loadJobTemplates.
		filter.setCachedTemplates(templates);
		return filter;
	}

	/**
	 * Returns a new BWJob built from the first cached job with this id, or null when none matches.
	 */
	public BWJob getJob(int jobId)
	{
		BWJob ret = null;
		synchronized (jobs)
		{
			for (BWJob job : jobs)
			{
				if (job.getId() == jobId)
				{
					ret = new BWJob(job);
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Fetches one job by id (page 1, size 1) and merges it into the cache. The callback gets the
	 * new BWJob, or null when the SDK returned no job.
	 */
	public void loadJob(final int jobId, final JobLoadCallback callback)
	{
		final ArrayList<Long> jids = new ArrayList<Long>();
		final TLQueryListenerPaginated<ArrayList<TLJob>> queryHandler = new TLQueryListenerPaginated<ArrayList<TLJob>>()
		{
			@Override
			public void OnFail(int errorCode, String msg)
			{
				if ( callback != null )
				{
					callback.onFail("" + 21 + "/" + errorCode);
				}
				return;
			}

			@Override
			public void Result(int page, int pageCount, int count, ArrayList<TLJob> results)
			{
				BWJob ret = null;
				// An empty result leaves the cache untouched and still reports success with null.
				if ( !results.isEmpty() )
				{
					boolean found = false;
					synchronized (JobService.this.jobs)
					{
						ret = new BWJob(results.get(0));
						for (int i = 0; i < JobService.this.jobs.size();i++)
						{
							BWJob j = JobService.this.jobs.get(i);
							if ( j.getId() == ret.getId() )
							{
								// Update existing
								ret.setPage(j.getPage());
								// An existing entry is replaced in place and keeps its page, so
								// its position in the list is unchanged; only this branch
								// broadcasts JOB_UPDATED.
								JobService.this.jobs.set(i, ret);
								JobService.this.broadcastJobUpdated(jobId);
								found = true;
								break;
							}
						}
						// A job not yet cached is appended with page -1, since it belongs to no
						// loaded page; no broadcast is sent.
						if ( !found )
						{
							// Add this job
							ret.setPage(-1);
							JobService.this.jobs.add(ret);
						}
					}
				}

				if ( callback != null )
				{
					callback.onSuccess(ret);
				}
			}
		};
		jids.add((long)jobId);
		TLKit.TLFleetManager().QueryJobs(jids, 1, 1, queryHandler);
	}


	/**
	 * Reloads page 1 with the current filter. With replacing false, cached jobs missing from the
	 * new page stay after it with page -1; with true only page 1 remains. A call made while
	 * another load runs is dropped without a callback.
	 */
	public final void refreshJobs(final boolean replacing, final JobListCallback callback)
	{
		// A second call during a load is dropped silently, so callers passing a callback must not
		// wait on it while loading is true.
		if (loading)
		{
			return;
		}
		else
		{
			filter.description(context);
			loading = true;
			Intent intent = new Intent("com.talvolia.broadcast.JOB_LIST_UPDATE");
			broadcaster.sendBroadcast(intent);
		}
		// Templates load alongside without a callback and land in templates independently of this
		// query's result.
		loadJobTemplates(null);
		// Page 1, 10 per page, newest created first; query text, progresses and priorities are
		// filtered by the server, the rest in matching.
		TLKit.TLFleetManager().QueryJobs(
			filter.getQuery(), null, null, null, null,
			filter.getProgresses(), filter.getPriorities(), TLJob.SortBy.createdAt, TLJob.SortOrder.descending,
			1, 10, new TLQueryListenerPaginated<ArrayList<TLJob>>()
		{
			@Override
			public void OnFail(int errorCode, String msg)
			{
				loading = false;
				Intent intent = new Intent("com.talvolia.broadcast.JOB_LIST_UPDATED");
				broadcaster.sendBroadcast(intent);

				if ( callback != null )
				{
					callback.onFail("" + 21 + "/" + errorCode);
				}
			}

			@Override
			public void Result(int page, int pageCount, int count, ArrayList<TLJob> results) {
				// matching runs after the server's paging, so a page may hold fewer than 10 jobs
				// while page and pageCount still describe the server's pages.
				ArrayList<TLJob> jobs = matching(results);

				currentPage = page;
				JobService.this.pageCount = pageCount;
				synchronized (JobService.this.jobs)
				{
					// Keep previous copy of the jobs
					ArrayList<BWJob> oldJobs = new ArrayList<BWJob>(JobService.this.jobs.size());
					// Without replacing, every old job is kept aside and marked -1; with
					// replacing, the list ends up holding only page 1.
					if ( !replacing )
					{
						for (BWJob oldJob : JobService.this.jobs)
						{
							oldJob.setPage(-1);
							oldJobs.add(oldJob);
						}
					}
					// Rebuilding from scratch puts the fresh page first, e.g. cache {5,7,9} and
					// new page {9,11} give [9,11,5,7], with 5 and 7 at page -1.
					JobService.this.jobs.clear();

					for (TLJob job : jobs)
					{
						BWJob loadedJob = new BWJob(job);
						loadedJob.setPage(page);
						JobService.this.jobs.add(loadedJob);
						// Each loaded id removes its old copy, so an old job is re-added only when
						// the new page lacks it. The scan runs backwards so remove(j) shifts only
						// entries already visited.
						for (int j = oldJobs.size(); --j >= 0; )
						{
							BWJob oldJob = oldJobs.get(j);
							if (loadedJob.getId() == oldJob.getId())
							{
								oldJobs.remove(j);
								break;
							}
						}
					}

					// Now restore the notmodified data we got from the previous set
					JobService.this.jobs.addAll(oldJobs);
				}

				loading = false;
				Intent intent = new Intent("com.talvolia.broadcast.JOB_LIST_UPDATED");
				broadcaster.sendBroadcast(intent);
				if ( callback != null )
				{
					// page < pageCount drives infinite scrolling; loading is cleared and
					// JOB_LIST_UPDATED sent before the callback runs.
					callback.onSuccess(page < pageCount);
				}
			}
		});
	}

	/**
	 * Loads the fleet's job templates into templates, which the filter offers.
	 */
	public void loadJobTemplates(final JobTemplatesCallback callback)
	{
		// Only page 1 with up to 100 templates is requested; any further template pages are not
		// fetched.
		TLKit.TLFleetManager().QueryJobTemplates(new ArrayList<Integer>(), new ArrayList<Integer>(), null, 1, 100,
				new TLQueryListenerPaginated<ArrayList<TLJobTemplate>>()
		{
			@Override
			public void OnFail(int errorCode, String msg)
			{
				if (callback != null)
				{
					callback.onFail("" + 21 + "/" + errorCode);
				}
			}

			@Override
			public void Result(int page, int pageCount, int count, ArrayList<TLJobTemplate> results)
			{
				ArrayList<BWJobTemplate> loaded = new ArrayList<>();
				for (TLJobTemplate template : results)
				{
					loaded.add(new BWJobTemplate(template));
				}
				templates = loaded;
				if (callback != null)
				{
					callback.onSuccess(loaded);
				}
			}
		});
	}

	public void loadMoreJobs(final JobListCallback callback)
	{
		if (loading)
		{
			return;
		}
		else if (currentPage >= pageCount)
		{
			// With every known page loaded, the callback gets hasMore false at once, with no query
			// and no broadcast.
			if ( callback != null )
			{
				callback.onSuccess(false);
			}
			return;
		}
		else
		{
			loading = true;
			Intent intent = new Intent("com.talvolia.broadcast.JOB_LIST_MORE_LOAD");
			broadcaster.sendBroadcast(intent);
		}
		// Requests currentPage + 1; updateJobProgress lowers currentPage first to reload a page
		// already in the cache.
		TLKit.TLFleetManager().QueryJobs(
			filter.getQuery(), null, null, null, null,
			filter.getProgresses(), filter.getPriorities(), TLJob.SortBy.createdAt, TLJob.SortOrder.descending,
			currentPage + 1, 10, new TLQueryListenerPaginated<ArrayList<TLJob>>()
		{
			@Override
			public void OnFail(int errorCode, String msg)
			{
				loading = false;
				Intent intent = new Intent("com.talvolia.broadcast.JOB_LIST_MORE_LOADED");
				broadcaster.sendBroadcast(intent);

				if ( callback != null )
				{
					callback.onFail("" + 21 + "/" + errorCode);
				}
			}

			@Override
			public void Result(int page, int pageCount, int count, ArrayList<TLJob> results) {
				// Same client-side narrowing as refreshJobs, so hasMore still follows the server's
				// page count.
				ArrayList<TLJob> jobs = matching(results);

				JobService.this.currentPage = page;
				JobService.this.pageCount = pageCount;
				synchronized (JobService.this.jobs)
				{
					// Keep previous copy of the jobs
					ArrayList<BWJob> oldJobs = new ArrayList<BWJob>(JobService.this.jobs.size());
					// Jobs from the requested page onwards are removed and marked -1. For example,
					// pages [1,1,2,3] loading page 2 take out the page-2 and page-3 entries.
					// Entries at -1 stay put because -1 is below any page. The backwards index
					// loop keeps remove(i) from skipping entries.
					for (int i = JobService.this.jobs.size(); --i >= 0;)
					{
						BWJob job = JobService.this.jobs.get(i);
						if (job.getPage() >= page)
						{
							// This job has to be replaced because its page we have to load
							job.setPage(-1);
							oldJobs.add(job);
							JobService.this.jobs.remove(i);
						}
					}

					for (TLJob job : jobs)
					{
						BWJob loadedJob = new BWJob(job);
						loadedJob.setPage(page);
						JobService.this.jobs.add(loadedJob);
						for (int j = oldJobs.size(); --j >= 0;)
						{
							BWJob oldJob = oldJobs.get(j);
							if (loadedJob.getId() == oldJob.getId())
							{
								oldJobs.remove(j);
								break;
							}
						}
					}

					// Now restore the notmodified data we got from the previous set
					JobService.this.jobs.addAll(oldJobs);
				}
				loading = false;
				Intent intent = new Intent("com.talvolia.broadcast.JOB_LIST_MORE_LOADED");
				broadcaster.sendBroadcast(intent);
				if ( callback != null )
				{
					callback.onSuccess(page < pageCount);
				}
			}
		});
	}

	/**
	 * The SDK's job query takes no hierarchy, update or template choice, so the filter's are
	 * applied to each page here. A sub job is one with a parent.
	 */
	private ArrayList<TLJob> matching(ArrayList<TLJob> results)
	{
		// A null sub or update, or an empty template list, means that criterion accepts every job.
		Boolean sub = filter.isSub();
		TLJob.Update update = filter.getUpdate();
		List<Long> templateIds = filter.templateIds();
		ArrayList<TLJob> kept = new ArrayList<>();
		for (TLJob job : results)
		{
			boolean hasParent = !new BWJob(job).getLinksOfType(BWJobLink.Type.childOf).isEmpty();
			// JobTemplateId is cast to long because templateIds holds Long, and a boxed Integer
			// never equals a Long in contains.
			if ((sub == null || sub == hasParent)
					&& (update == null || job.IsSystemAutoUpdate() == (update == TLJob.Update.system))
					&& (templateIds.isEmpty() || templateIds.contains((long) job.JobTemplateId())))
			{
				kept.add(job);
			}
		}
		return kept;
	}

	/**
	 * Clears the filter, the cache and paging; loading and templates are left as they are.
	 */
	public void reset()
	{
		filter.reset();
		synchronized (jobs)
		{
			jobs.clear();
		}
		currentPage = 1;
		pageCount = 1;
	}

	/**
	 * Receivers read the job id from the JOB_ID int extra.
	 */
	public final void broadcastJobUpdated(int jobId)
	{
		Intent intent = new Intent("com.talvolia.broadcast.JOB_UPDATED");
		intent.putExtra("JOB_ID", jobId);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * A job can be cached at top level and also embedded in another job's links. Both kinds are
	 * updated on every cached job without stopping at the first match. One JOB_UPDATED broadcast
	 * follows if any copy changed.
	 */
	public static void setJobTimestamp(JobService service, int jobId, TimestampField field, long timestamp)
	{
		synchronized (service.jobs)
		{
			// First I have to search on all jobs the main job and set the timestamp on it
			boolean found = false;
			for (BWJob job : service.jobs)
			{
				if (job.getId() == jobId)
				{
					found = true;
					switch (field)
					{
						case dueDate:
							job.setDueTimeStamp(timestamp);
							break;
						case startTime:
							job.setStartTimeStamp(timestamp);
							job.setStartTimeStampEstimate(timestamp);
							break;
						case endTime:
						{
							job.setEndTimeStamp(timestamp);
							job.setEndTimeStampEstimate(timestamp);
							break;
						}
						case startTimeEstimate:
						{
							job.setStartTimeStampEstimate(timestamp);
							break;
						}
						case endTimeEstimate:
						{
							job.setEndTimeStampEstimate(timestamp);
							break;
						}
					}
				}

				// Has the job linked jobs? If yes I set the timestamp on those too
				for (BWJobLink link : job.getLinks())
				{
					// Links are checked on every cached job, including the one that already
					// matched by id.
					BWJob linkedJob = link.getLinkedJob();
					if (linkedJob.getId() == jobId)
					{
						found = true;
						switch (field)
						{
							case dueDate:
								linkedJob.setDueTimeStamp(timestamp);
								break;
							case startTime:
								linkedJob.setStartTimeStamp(timestamp);
								linkedJob.setStartTimeStampEstimate(timestamp);
								break;
							case endTime:
							{
								linkedJob.setEndTimeStamp(timestamp);
								linkedJob.setEndTimeStampEstimate(timestamp);
								break;
							}
							case startTimeEstimate:
							{
								linkedJob.setStartTimeStampEstimate(timestamp);
								break;
							}
							case endTimeEstimate:
							{
								linkedJob.setEndTimeStampEstimate(timestamp);
								break;
							}
						}
					}
				}
			}
			// Warn the UI if something to notify occurred
			if (found)
			{
				service.broadcastJobUpdated(jobId);
			}
		}
	}

	/**
	 * Matches on both id and title. Only text and text-enum tasks take the value; a match of any
	 * other type ends the search with no change and no broadcast.
	 */
	public final void setTextTaskValue(int jobId, int jobTaskId, String jobTaskTitle, String taskText) {
		synchronized (jobs)
		{
			for (BWJob j : jobs)
			{
				if (j.getId() == jobId)
				{
					for (BWJobTask task : j.getTasks())
					{
						// break stops at the first matching task of this job, but the outer loop
						// still visits every cached job with the id.
						if (task.getId() == jobTaskId && task.getTitle().equals(jobTaskTitle))
						{
							if (task.getJobTaskType() == TLJobTask.JobTaskType._text_) {
								BWJobTaskText textTask = (BWJobTaskText) task;
								textTask.setCurrentValue(taskText);
								broadcastJobUpdated(jobId);
							}
							else if (task.getJobTaskType() == TLJobTask.JobTaskType._text_enum_) {
								BWJobTaskTextEnum textEnumTask = (BWJobTaskTextEnum) task;
								textEnumTask.setCurrentValue(taskText);
								broadcastJobUpdated(jobId);
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Same scan as setJobTimestamp: top-level jobs and linked copies all get the progress,
	 * followed by one broadcast if any matched.
	 */
	public static void setJobProgress(JobService service, int jobId, TLJob.Progress jobProgress) {
		synchronized (service.jobs) {
			boolean found = false;
			for (BWJob j : service.jobs) {
				if (j.getId() == jobId) {
					found = true;
					j.setProgress(jobProgress);
				}
				// Has the job linked jobs? If yes I set the progress on those too
				for (BWJobLink link : j.getLinks()) {
					BWJob linkedJob = link.getLinkedJob();
					if (linkedJob.getId() == jobId) {
						found = true;
						linkedJob.setProgress(jobProgress);
					}
				}
			}
			if (found) {
				service.broadcastJobUpdated(jobId);
			}
		}
	}

	/**
	 * The cache gets `to` only after the server accepts the change. On failure the cached progress
	 * is set to `from`, overwriting any value set locally before the call.
	 */
	public void updateJobProgress(final int jobId, final TLJob.Progress from, final TLJob.Progress to, final JobUpdateCallback callback)
	{
		TLCompletionListener completionListener = new TLCompletionListener()
		{
			@Override
			public void OnSuccess() {
				// Asks the SDK for the undone job count through UndoneJobsCountHandler, passing
				// this service.
				TLKit.TLFleetManager().QueryJobsUndoneCount(new UndoneJobsCountHandler(JobService.this));

				// If the job sits on an already loaded page after the first one,
				// reload starting from that page, otherwise (or when it is no longer cached)
				// refresh from the first page
				JobService.setJobProgress(JobService.this, jobId, to);
				// The progress is written first, so the cached copy read here already holds `to`
				// and its page.
				BWJob cachedJob = JobService.this.getJob(jobId);
				// For example, a job on page 3 with currentPage 4 sets currentPage to 2 and
				// reloads page 3. A job on page 1 or -1, or one no longer cached, triggers
				// refreshJobs(false). Either reload is dropped while another load runs, and the
				// callback fires without waiting for it.
				if (cachedJob != null && cachedJob.getPage() > 1 && cachedJob.getPage() <= JobService.this.currentPage)
				{
					// Reload starting from the job's page
					JobService.this.currentPage = cachedJob.getPage() - 1;
					JobService.this.loadMoreJobs(null);
				}
				else
				{
					// Refresh on page 1
					JobService.this.refreshJobs(false, null);
				}

				if ( callback != null )
				{
					callback.onSuccess();
				}
			}

			@Override
			public void OnFail(int errorCode, String msg) {
				// The SDK message is not passed on; the caller sees only the target progress and
				// code 0.
				String message = "UpdateJobProgress KO: to '" + to + "'";
				// Revert
				JobService.setJobProgress(JobService.this, jobId, from);

				if ( callback != null )
				{
					callback.onFail(message, 0);
				}
			}
		};
		TLKit.TLFleetManager().UpdateJobProgress(jobId, to, completionListener);
	}

	public void updateJobTaskText(final int jobId, final int jobTaskId, final String jobTaskTitle, final String taskOriginalValue, final String taskText, final JobUpdateCallback callback)
	{
		// A null text on a done job, where the matching task is required on done, is refused
		// without calling the SDK. The cached value is reset to taskOriginalValue and the call
		// fails with code 192.
		if (taskText == null) {
			synchronized (jobs) {
				for (BWJob j : jobs) {
					if (j.getId() == jobId && j.getProgress() == TLJob.Progress.done) {
						for (BWJobTask task : j.getTasks()) {
							if (task.getId() == jobTaskId && task.getTitle().equals(jobTaskTitle) && task.isRequiredOnDone())
							{
								setTextTaskValue(jobId, jobTaskId, jobTaskTitle, taskOriginalValue);
								callback.onFail("UpdateJobTask KO: cant do it on done job ad requiredOnDoneTAsk", 192);
								return;
							}
						}
					}
				}
			}
		}
		// Success stores the new text; failure writes taskOriginalValue back into the cache.
		TLCompletionListener completionListener = new TLCompletionListener() {
			@Override
			public void OnSuccess() {
				setTextTaskValue(jobId, jobTaskId, jobTaskTitle, taskText);
				// Editing a task moves a backlog or ready job to progressing through
				// updateJobProgress, with no callback.
				startJob(JobService.this, jobId);
				if ( callback != null )
				{
					callback.onSuccess();
				}
			}

			@Override
			public void OnFail(int errorCode, String msg) {
				String message = "UpdateJobTask KO: to '" + taskText + "'";
				setTextTaskValue(jobId, jobTaskId, jobTaskTitle, taskOriginalValue);
				if ( callback != null )
				{
					callback.onFail(message, 0);
				}
			}
		};
		TLKit.TLFleetManager().UpdateJobTaskText(jobId, jobTaskId, jobTaskTitle, taskText, completionListener);
	}

	/**
	 * Only the first cached job with the id is considered; other progress values are left
	 * unchanged.
	 */
	public static void startJob(JobService service, int jobId) {
		synchronized (service.jobs) {
			for (BWJob j : service.jobs) {
				if (j.getId() == jobId) {
					// The current progress is passed as `from`, so a server failure puts this same
					// value back.
					if (j.getProgress() == TLJob.Progress.backlog || j.getProgress() == TLJob.Progress.ready) {
						service.updateJobProgress(jobId, j.getProgress(), TLJob.Progress.progressing, null);
					}
					break;
				}
			}
		}
	}

	/**
	 * Same lookup as setTextTaskValue: only a date task takes the timestamp, and the first id and
	 * title match ends the search for that job.
	 */
	public static void setDateTaskValue(JobService service, int jobId, int jobTaskId, String jobTaskTitle, long timestamp) {
		synchronized (service.jobs) {
			for (BWJob j : service.jobs) {
				if (j.getId() == jobId) {
					for (BWJobTask task : j.getTasks())
					{
						if (task.getId() == jobTaskId && task.getTitle().equals(jobTaskTitle)) {
							if (task.getJobTaskType() == TLJobTask.JobTaskType._date_) {
								BWJobTaskDate taskDate = (BWJobTaskDate) task;
								taskDate.setCurrentValue(timestamp);
								service.broadcastJobUpdated(jobId);
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Only a number task takes the value; a matching task of another type is skipped without a
	 * broadcast.
	 */
	public static void setNumberTaskValue(JobService service, int jobId, int jobTaskId, String jobTaskTitle, double value) {
		synchronized (service.jobs) {
			for (BWJob j : service.jobs) {
				if (j.getId() == jobId) {
					for (BWJobTask task : j.getTasks()) {
						if (task.getId() == jobTaskId && task.getTitle().equals(jobTaskTitle))
						{
							if (task.getJobTaskType() == TLJobTask.JobTaskType._number_)
							{
								BWJobTaskNumber taskNumber = (BWJobTaskNumber) task;
								taskNumber.setCurrentValue(value);
								service.broadcastJobUpdated(jobId);
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Only a boolean task takes the value; the first id and title match ends the search for that
	 * job.
	 */
	public static void setBooleanTaskValue(JobService service, int jobId, int jobTaskId, String jobTaskTitle, boolean value)
	{
		synchronized (service.jobs)
		{
			for (BWJob j : service.jobs)
			{
				if (j.getId() == jobId)
				{
					for (BWJobTask task : j.getTasks())
					{
						if (task.getId() == jobTaskId && task.getTitle().equals(jobTaskTitle))
						{
							if (task.getJobTaskType() == TLJobTask.JobTaskType._boolean_)
							{
								BWJobTaskBoolean taskBoolean = (BWJobTaskBoolean) task;
								taskBoolean.setCurrentValue(value);
								service.broadcastJobUpdated(jobId);
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the same JOB_ID extra as broadcastJobUpdated, under the JOB_CREATED action.
	 */
	public static void broadcastJobCreated(JobService service, int jobId)
	{
		Intent intent = new Intent("com.talvolia.broadcast.JOB_CREATED");
		intent.putExtra("JOB_ID", jobId);
		service.broadcaster.sendBroadcast(intent);
	}
}
