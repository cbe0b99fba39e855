/*
 * Builds a job's detail screen from the job whose id arrives in the "KeyJobId" argument. setUpView
 * wires each collapsible section header to its view. It then fills the details, trigger-event and
 * task lists by adding child fragments in transactions that are committed and executed at once.
 * Customer, reporter and dispatcher rows start out blank and are filled later by an asynchronous
 * identity lookup through the place service, using ids and keys gathered while the rows are built.
 * The journey section observes a Room LiveData through the journey child fragment. One broadcast
 * receiver lives from setUpView to onDestroy and another from onResume to onPause.
 */
package app.job.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.room.RoomSQLiteQuery;

import app.activity.KeyboardHost;
import app.fleet.JobService;
import app.fleet.PlaceService;
import app.fleet.ServiceRegistry;
import journey.sync.FenceSaveHandler;
import journey.sync.JourneyManager;
import app.journey.store.JourneyDaoImpl;
import app.journey.store.JourneyFetchCallable;
import app.journey.adapter.JourneyAdapter;
import parcel.ParcelableVehicleIdentity;

import com.talvolia.activities.AddVehicleToJobActivity;
import com.talvolia.activities.IdentityVehicleActivity;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWJobTaskBoolean;
import com.talvolia.datamodel.BWJobTaskDate;
import com.talvolia.datamodel.BWJobTaskNumber;
import com.talvolia.datamodel.BWJobTaskText;
import com.talvolia.datamodel.BWJobTaskTextEnum;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.fragments.AttachmentsFragment;
import com.talvolia.fragments.CommentsFragment;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobJourneyFragment;
import com.talvolia.fragments.JobLinksFragment;
import com.talvolia.fragments.SelectableHeaderFragment;
import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JobDetailsFragment extends BaseFragment {
	/**
	 * Row ids passed to InfoItemTextFragment; through getDetailsTag they also form the tags of the
	 * rows added with them, so the customer row is tagged "details_2". Id 6 is used as the vehicle
	 * row's action id rather than as a row.
	 */
	static final int id_jobInfoCustomerRow = 2;
	static final int id_jobInfoReporterRow = 3;
	static final int id_jobInfoDispatcherRow = 4;
	static final int id_jobInfoVehicleRow = 5;
	static final int id_jobInfoVehicleEditAction = 6;
	static final int id_jobInfoStartRow = 7;
	static final int id_jobInfoEndRow = 8;
	static final int id_jobInfoStartEstimateRow = 9;
	static final int id_jobInfoEndEstimateRow = 10;
	static final int id_jobInfoDueRow = 11;

	/**
	 * Looked up in setUpView and left null when there are no arguments or the service returns
	 * none; loadAttachments, loadComments, setupJourney and startVehicleActivity all dereference
	 * it without checking.
	 */
	public BWJob job = null;
	/**
	 * Registered once in setUpView and unregistered in onDestroy; the null check there and the
	 * reset to null here keep it from being registered twice.
	 */
	public BroadcastReceiver jobUpdateReceiver;
	/**
	 * Replaced on every onResume and unregistered and nulled in onPause, so it only receives while
	 * the fragment is resumed.
	 */
	public BroadcastReceiver infoItemReceiver;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_job_group_info_items;
	}

	/**
	 * Setup all the fragments for the job
	 *
	 * @param serviceManager		service manager handed in by the base fragment
	 * @param view					fragment container view
	 */
	@Override
	public void setUpView(final ServiceRegistry serviceManager, View view) {
		final Resources resources = getResources();

		final FragmentManager fM = getChildFragmentManager();

		JobService jobService = getJobService();
		Bundle args = getArguments();
		if (args != null) {
			// A missing key gives -1. Whatever getJob returns for an unknown id goes into job, and
			// a null result stops setUpView after the headers are wired.
			int jobId = args.getInt("KeyJobId", -1);
			job = jobService.getJob(jobId);
		}

		// These lookups run before the null-job check, so the layout must always contain these
		// child fragments; each captured view is later shown or hidden by its header's toggle
		// listener.
		final View journey_fragment = fM.findFragmentById(R.id.journey_fragment).getView();
		final LinearLayout details = (LinearLayout)view.findViewById(R.id.details_list_view);
		final View links_fragment = fM.findFragmentById(R.id.links_fragment).getView();
		final LinearLayout trigger_fragment = (LinearLayout)view.findViewById(R.id.trigger_list_view);
		final LinearLayout taskView = (LinearLayout)view.findViewById(R.id.tasks_list_view);
		final View attachments_fragment = fM.findFragmentById(R.id.attachments_fragment).getView();
		final View comments_fragment = fM.findFragmentById(R.id.comments_fragment).getView();

		SelectableHeaderFragment header = (SelectableHeaderFragment)fM.findFragmentById(R.id.journey_header_fragment);
		// The boolean passed to setup is true for the journey, trigger-event and tasks headers and
		// false for details, links, attachments and comments; each listener only switches its own
		// section between VISIBLE and GONE.
		header.setup(resources.getString(R.string.Journey), true, new SelectableHeaderFragment.OnToggleListener() {
			@Override
			public void onToggle(int viewId, boolean open) {
				journey_fragment.setVisibility(open ? View.VISIBLE : View.GONE);
			}
		});
		SelectableHeaderFragment details_header = (SelectableHeaderFragment)fM.findFragmentById(R.id.details_header_fragment);
		details_header.setup(resources.getString(R.string.Details), false, new SelectableHeaderFragment.OnToggleListener() {
			@Override
			public void onToggle(int viewId, boolean open) {
				details.setVisibility(open ? View.VISIBLE : View.GONE);
			}
		});
		SelectableHeaderFragment links_header = (SelectableHeaderFragment)fM.findFragmentById(R.id.links_header_fragment);
		links_header.setup(resources.getString(R.string.Linked_jobs), false, new SelectableHeaderFragment.OnToggleListener() {
			@Override
			public void onToggle(int viewId, boolean open) {
				links_fragment.setVisibility(open ? View.VISIBLE : View.GONE);
			}
		});
		SelectableHeaderFragment trigger_header = (SelectableHeaderFragment)fM.findFragmentById(R.id.trigger_header_fragment);
		trigger_header.setup(resources.getString(R.string.job_info_trigger_event), true, new SelectableHeaderFragment.OnToggleListener() {
			@Override
			public void onToggle(int viewId, boolean open) {
				trigger_fragment.setVisibility(open ? View.VISIBLE : View.GONE);
			}
		});
		SelectableHeaderFragment tasks_header = (SelectableHeaderFragment)fM.findFragmentById(R.id.tasks_header_fragment);
		tasks_header.setup(resources.getString(R.string.Tasks), true, new SelectableHeaderFragment.OnToggleListener() {
			@Override
			public void onToggle(int viewId, boolean open) {
				taskView.setVisibility(open ? View.VISIBLE : View.GONE);
			}
		});
		SelectableHeaderFragment attachments_header = (SelectableHeaderFragment)fM.findFragmentById(R.id.attachments_header_fragment);
		attachments_header.setup(resources.getString(R.string.Attachments),false,new SelectableHeaderFragment.OnToggleListener() {
			@Override
			public void onToggle(int viewId, boolean open) {
				attachments_fragment.setVisibility(open ? View.VISIBLE : View.GONE);
			}
		});
		SelectableHeaderFragment comments_header = (SelectableHeaderFragment)fM.findFragmentById(R.id.comments_header_fragment);
		comments_header.setup(resources.getString(R.string.Comments), false, new SelectableHeaderFragment.OnToggleListener() {
			@Override
			public void onToggle(int viewId, boolean open) {
				// The comments fragment is looked up on every toggle. Opening refreshes it before
				// showing it; closing hides the keyboard first, which casts the host activity to
				// KeyboardHost, so any hosting activity must implement it.
				CommentsFragment comm = (CommentsFragment)fM.findFragmentById(R.id.comments_fragment);
				if (open) {
					comm.refresh();
					comments_fragment.setVisibility(View.VISIBLE);
				}
				else {
					((KeyboardHost)getActivity()).hideKeyboard();
					comments_fragment.setVisibility(View.GONE);
				}
			}
		});

		Context context = getContext();
		// Returning here leaves the headers working but every section empty, which happens when no
		// job was found or the fragment has no context.
		if (job == null || context == null) {
			return;
		}

		// The journey section is set up before any detail rows are added and does not depend on
		// the transaction built below.
		setupJourney(fM, view);

		PlaceService placeService = (PlaceService) ServiceRegistry.getInstance(getContext()).getService(2);

		// Maps identity id to that identity's private keys, for the one batched name lookup after
		// the rows are committed. Only non-zero ids are added. If the reporter and dispatcher
		// share id 7, the single entry for 7 ends up holding the dispatcher's keys, since put
		// overwrites.
		final HashMap<Long, List<String>> identityKeys = new HashMap<>();
		// All detail rows go into this one transaction and appear in details_list_view in the
		// order they are added, starting with a one-dip divider.
		FragmentTransaction ft = fM.beginTransaction();

		// Placeholder text shown wherever a value is empty or an identity id is 0.
		final String noEntryString = context.getString(R.string.NA);

		// DETAILS
		ft.add(R.id.details_list_view,
				DividerFragment.newInstance(R.dimen.view_size_1_dip));

		// add Title
		ft.add(R.id.details_list_view,
				InfoItemTextFragment.newInstance(
						resources.getString(R.string.Title),
						job.getTitle(), 0,
						InfoItemTextFragment.FieldType._none_));

		// add Description

		String description = "";
		// Long descriptions are cut. At 200 characters or more the text is the first 200
		// characters plus "...", shown with an arrow and row id 1. A 250-character description
		// therefore shows 203 characters. A shorter non-empty one is shown whole with id 0, and an
		// empty one shows the placeholder.
		InfoItemTextFragment.FieldType fType = InfoItemTextFragment.FieldType._none_;
		// getDescription must not return null here, because length() is called on it directly.
		int descLength = job.getDescription().length();

		if (descLength >= 200) {
			description = job.getDescription().substring(0, 200) + "...";
			fType = InfoItemTextFragment.FieldType._arrow_;
		} else if (descLength != 0) {
			description = job.getDescription();
			fType = InfoItemTextFragment.FieldType._none_;
		} else {
			fType = InfoItemTextFragment.FieldType._none_;
		}
		ft.add(R.id.details_list_view,
				InfoItemTextFragment.newInstance(
						resources.getString(R.string.Description),
						description.isEmpty() ? noEntryString : description,
						fType == InfoItemTextFragment.FieldType._none_ ? 0 : 1, fType));

		// add Customer
		if (job.hasCustomer()) {
			Fragment customerItem;
			// Id 0 means no identity to resolve: the row shows the placeholder without an arrow. A
			// non-zero id gives an empty row with an arrow, and its keys are queued for the name
			// lookup.
			long customerId = job.getCustomerIdentity().getId();
			if (customerId != 0) {
				identityKeys.put(customerId, job.getCustomerIdentity().getPrivateKeys());
				customerItem = InfoItemTextFragment.newInstance(
						resources.getString(R.string.job_info_client),
						"",
						id_jobInfoCustomerRow,
						InfoItemTextFragment.FieldType._arrow_);
			} else {
				customerItem = InfoItemTextFragment.newInstance(
						resources.getString(R.string.job_info_client),
						noEntryString,
						id_jobInfoCustomerRow,
						InfoItemTextFragment.FieldType._none_);
			}
			// Only the customer row depends on hasCustomer; the reporter and dispatcher rows below
			// are always added, using the same id-0 rule.
			ft.add(R.id.details_list_view, customerItem,
					getDetailsTag(id_jobInfoCustomerRow));
		}

		// add Reporter
		Fragment reporterItem;
		// The creator identity is shown under the reporter label.
		long reporterId = job.getCreatorIdentity().getId();
		if (reporterId != 0) {
			identityKeys.put(reporterId, job.getCreatorIdentity().getPrivateKeys());
			reporterItem = InfoItemTextFragment.newInstance(
					resources.getString(R.string.job_info_reporter),
					"",
					id_jobInfoReporterRow,
					InfoItemTextFragment.FieldType._arrow_);
		} else {
			reporterItem = InfoItemTextFragment.newInstance(
					resources.getString(R.string.job_info_reporter),
					noEntryString,
					id_jobInfoReporterRow,
					InfoItemTextFragment.FieldType._none_);
		}
		ft.add(R.id.details_list_view, reporterItem,
				getDetailsTag(id_jobInfoReporterRow));

		// add Dispatcher
		Fragment dispatcherItem;
		long dispatcherId = job.getDispatcherIdentity().getId();
		if (dispatcherId != 0) {
			identityKeys.put(dispatcherId, job.getDispatcherIdentity().getPrivateKeys());
			dispatcherItem = InfoItemTextFragment.newInstance(
					resources.getString(R.string.job_info_dispatcher),
					"",
					id_jobInfoDispatcherRow,
					InfoItemTextFragment.FieldType._arrow_);
		} else {
			dispatcherItem = InfoItemTextFragment.newInstance(
					resources.getString(R.string.job_info_dispatcher),
					noEntryString,
					id_jobInfoDispatcherRow,
					InfoItemTextFragment.FieldType._none_);
		}
		ft.add(R.id.details_list_view, dispatcherItem,
				getDetailsTag(id_jobInfoDispatcherRow));

		// add Entity (Vehicle)
		if (job.hasEntity()) {
			// When the vehicle can be edited, the row carries an "Edit" action with action id 6 in
			// blue; otherwise the action text is empty, the action id is -1 and the action colour
			// is dark gray. The row itself always has an arrow.
			String value = job.getEntityNameString(context);

			String actionText = "";
			int actionColor = R.color.dark_gray;

			int id = -1;
			if (job.canEditEntity(context)) {
				actionText = resources.getString(R.string.Edit);
				id = id_jobInfoVehicleEditAction;
				actionColor = R.color.blue_2;
			} else {
				id = -1;
				actionColor = R.color.dark_gray;
			}

			ft.add(R.id.details_list_view, InfoItemTextFragment.newInstanceWithAction(
					resources.getString(R.string.job_info_vehicle),
					value, id_jobInfoVehicleRow,
					InfoItemTextFragment.FieldType._arrow_, R.color.dark_gray,
					R.color.dark_gray, actionText,
					id, actionColor, 0),
					getDetailsTag(id_jobInfoVehicleRow));
		}

		// add Addresses
		if (job.isOffsite()) {
			// i numbers the addresses from 0. It gives both the fallback label, formatted with i +
			// 1, and the row id 1000 + i, so the second unlabeled address is labeled with 2 and
			// gets id 1001. Address rows are added without a tag.
			int i = 0;
			for (BWAddress address : job.getAddresses()) {
				String label = address.getLabel();
				if (label == null || label.isEmpty()) {
					label = resources.getString(R.string.AddressIndex, i + 1);
				}

				ft.add(R.id.details_list_view, InfoItemTextFragment.newInstance(
						label,
						address.getAddressString(getContext()),
						1000 + i,
						InfoItemTextFragment.FieldType._arrow_));
				i++;
			}
		}

		// add Start/Due
		if (job.isSchedulable()) {
			// Schedulable jobs show start and end times. When dates are editable these rows get
			// pen icons, their own ids and tags; otherwise they get id 0, no icon and no tag.
			if (job.canEditDates(context)) {
				ft.add(R.id.details_list_view, InfoItemTextFragment.newInstance(
						resources.getString(R.string.job_info_start_time),
						job.getStartDateString(context),
						id_jobInfoStartRow,
						InfoItemTextFragment.FieldType._pen_),
						getDetailsTag(id_jobInfoStartRow));
				ft.add(R.id.details_list_view, InfoItemTextFragment.newInstance(
						resources.getString(R.string.job_info_end_time),
						job.getEndDateString(context),
						id_jobInfoEndRow,
						InfoItemTextFragment.FieldType._pen_),
						getDetailsTag(id_jobInfoEndRow));
			} else {
				ft.add(R.id.details_list_view, InfoItemTextFragment.newInstance(
						resources.getString(R.string.job_info_start_time),
						job.getStartDateString(context),
						0, InfoItemTextFragment.FieldType._none_));
				ft.add(R.id.details_list_view, InfoItemTextFragment.newInstance(
						resources.getString(R.string.job_info_end_time),
						job.getEndDateString(context),
						0, InfoItemTextFragment.FieldType._none_));
			}
		} else {
			// Non-schedulable jobs show a due date and the time estimate in minutes. Only the
			// due-date row can become editable; the estimate row always has id 0 and no tag.
			if (job.canEditDates(context)) {
				ft.add(R.id.details_list_view, InfoItemTextFragment.newInstance(
						resources.getString(R.string.job_info_due_date),
						job.getDueDateString(context),
						id_jobInfoDueRow,
						InfoItemTextFragment.FieldType._pen_),
						getDetailsTag(id_jobInfoDueRow));
				ft.add(R.id.details_list_view, InfoItemTextFragment.newInstance(
						resources.getString(R.string.job_info_estimate),
						resources.getString(
								R.string.job_info_x_min,
								job.getTimeEstimateMinutes()),
						0, InfoItemTextFragment.FieldType._none_));
			} else {
				ft.add(R.id.details_list_view, InfoItemTextFragment.newInstance(
						resources.getString(R.string.job_info_due_date),
						job.getDueDateString(context),
						0, InfoItemTextFragment.FieldType._none_));
				ft.add(R.id.details_list_view, InfoItemTextFragment.newInstance(
						resources.getString(R.string.job_info_estimate),
						resources.getString(
								R.string.job_info_x_min,
								job.getTimeEstimateMinutes()),
						0, InfoItemTextFragment.FieldType._none_));
			}
		}
		// Checked separately from the schedulable branch, so any job with a time estimate also
		// gets estimated start and end rows, editable under the same canEditDates rule.
		if (job.hasTimeEstimate()) {
			if (job.canEditDates(context)) {
				ft.add(R.id.details_list_view, InfoItemTextFragment.newInstance(
						resources.getString(R.string.job_info_start_time_estimate),
						job.getStartDateEstimateString(context),
						id_jobInfoStartEstimateRow,
						InfoItemTextFragment.FieldType._pen_),
						getDetailsTag(id_jobInfoStartEstimateRow));
				ft.add(R.id.details_list_view, InfoItemTextFragment.newInstance(
						resources.getString(R.string.job_info_end_time_estimate),
						job.getEndDateEstimateString(context),
						id_jobInfoEndEstimateRow,
						InfoItemTextFragment.FieldType._pen_),
						getDetailsTag(id_jobInfoEndEstimateRow));
			}
			else {
				ft.add(R.id.details_list_view, InfoItemTextFragment.newInstance(
						resources.getString(R.string.job_info_start_time_estimate),
						job.getStartDateEstimateString(context),
						0, InfoItemTextFragment.FieldType._none_));
				ft.add(R.id.details_list_view, InfoItemTextFragment.newInstance(
						resources.getString(R.string.job_info_end_time_estimate),
						job.getEndDateEstimateString(context),
						0, InfoItemTextFragment.FieldType._none_));
			}
		}

		// Executing the commit at once means the detail rows, including the tagged identity rows,
		// are already in the fragment manager before the asynchronous identity lookup is started.
		ft.commit();
		fM.executePendingTransactions();

		// resolve the names of the customer, reporter and dispatcher identities
		if (identityKeys.size() > 0) {
			// Skipped when every identity id was 0. The callback is given this fragment and the
			// context to work with when the lookup completes.
			placeService.fetchIdentities(identityKeys, new IdentityLoadCallback(this, context));
		}

		// LINKED JOBS

		JobLinksFragment linkedFragment = (JobLinksFragment)fM.findFragmentById(R.id.links_fragment);
		// The linked-jobs fragment only receives the job id here; its header starts closed.
		linkedFragment.setJobId(job.getId());

		// TRIGGER EVENT
		if (!job.hasTelematicsEvent()) {
			// With no telematics event the whole trigger section, header included, is hidden
			// instead of showing empty rows.
			view.findViewById(R.id.trigger_linear_layout).setVisibility(View.GONE);

		} else {
			FragmentTransaction ftEvent = fM.beginTransaction();

			ftEvent.add(R.id.trigger_list_view,
					DividerFragment.newInstance(R.dimen.view_size_1_dip));

			ftEvent.add(R.id.trigger_list_view,
					InfoItemTextFragment.newInstance(
							resources.getString(R.string.Type),
							job.getTelematicsEventTypeString(context), 0,
							InfoItemTextFragment.FieldType._none_));
			ftEvent.add(R.id.trigger_list_view,
					InfoItemTextFragment.newInstance(
							resources.getString(R.string.Date),
							job.getTelematicsEventTimeString(context), 0,
							InfoItemTextFragment.FieldType._none_));

			// The last trigger row has an empty value, an arrow and row id 12.
			ftEvent.add(R.id.trigger_list_view,
					InfoItemTextFragment.newInstance(
							resources.getString(R.string.Details),
							"", 12,
							InfoItemTextFragment.FieldType._arrow_));

			ftEvent.commit();
			fM.executePendingTransactions();
		}

		// TASKS
		List<BWJobTask> tasks = job.getTasks();
		if (tasks.isEmpty()) {
			// A job without tasks hides the whole tasks section.
			view.findViewById(R.id.tasks_linear_layout).setVisibility(View.GONE);

		} else {
			int jobId = job.getId();
			FragmentTransaction tasksFragmentTransaction = fM.beginTransaction();
			for (BWJobTask task: tasks) {
				Fragment jobTaskFragment = null;
				// The ordinal picks the subclass cast: 0 boolean, 1 date, 2 text choice, 3 number,
				// 4 text. Any other ordinal leaves jobTaskFragment null and the task is skipped.
				// Reordering the enum would make these casts fail at runtime.
				switch (task.getJobTaskType().ordinal()) {
					case 0: {
						// checkbox task
						BWJobTaskBoolean t = (BWJobTaskBoolean) task;
						jobTaskFragment = new JobTaskFragment();
						// Every task bundle carries the job id, task id, title, which is stored
						// under both "KeyTempTaskId" and "KeyTitle", type ordinal, description and
						// the required flag. Only the key and type of the current value differ
						// between the cases.
						Bundle bundle = new Bundle();
						bundle.putInt("KeyJobId", jobId);
						bundle.putInt("KeyTaskId", t.getId());
						bundle.putString("KeyTempTaskId", t.getTitle());
						bundle.putInt("KeyTaskType", t.getJobTaskType().ordinal());
						bundle.putString("KeyTitle", t.getTitle());
						bundle.putString("KeyDesc", t.getDescription());
						bundle.putBoolean("KeyValueBoolean", t.getCurrentValue());
						bundle.putBoolean("KeyIsRequired", t.isRequiredOnDone());
						jobTaskFragment.setArguments(bundle);
					}
					break;
					case 1: {
						// date task
						BWJobTaskDate t = (BWJobTaskDate) task;
						jobTaskFragment = new JobTaskFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("KeyJobId", jobId);
						bundle.putInt("KeyTaskId", t.getId());
						bundle.putString("KeyTempTaskId", t.getTitle());
						bundle.putInt("KeyTaskType", t.getJobTaskType().ordinal());
						bundle.putString("KeyTitle", t.getTitle());
						bundle.putString("KeyDesc", t.getDescription());
						// A date task's current value is stored as a long.
						bundle.putLong("KeyValueDate", t.getCurrentValue());
						bundle.putBoolean("KeyIsRequired", t.isRequiredOnDone());
						jobTaskFragment.setArguments(bundle);
					}
					break;
					case 2: {
						// choice from a list of texts
						BWJobTaskTextEnum t = (BWJobTaskTextEnum) task;
						jobTaskFragment = new JobTaskFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("KeyJobId", jobId);
						bundle.putInt("KeyTaskId", t.getId());
						bundle.putString("KeyTempTaskId", t.getTitle());
						bundle.putInt("KeyTaskType", t.getJobTaskType().ordinal());
						bundle.putString("KeyTitle", t.getTitle());
						bundle.putString("KeyDesc", t.getDescription());
						bundle.putString("KeyValueString", t.getCurrentValue());
						// The choices are copied into an ArrayList because
						// Bundle.putStringArrayList only accepts an ArrayList.
						bundle.putStringArrayList("KeyValuesString", new ArrayList<>(t.getValues()));
						bundle.putBoolean("KeyIsRequired", t.isRequiredOnDone());
						jobTaskFragment.setArguments(bundle);
					}
					break;
					case 3: {
						// number task
						BWJobTaskNumber t = (BWJobTaskNumber) task;
						jobTaskFragment = new JobTaskFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("KeyJobId", jobId);
						bundle.putInt("KeyTaskId", t.getId());
						bundle.putString("KeyTempTaskId", t.getTitle());
						bundle.putInt("KeyTaskType", t.getJobTaskType().ordinal());
						bundle.putString("KeyTitle", t.getTitle());
						bundle.putString("KeyDesc", t.getDescription());
						// A number task's current value is stored as a double.
						bundle.putDouble("KeyValueNumber", t.getCurrentValue());
						bundle.putBoolean("KeyIsRequired", t.isRequiredOnDone());
						jobTaskFragment.setArguments(bundle);
					}
					break;
					case 4: {
						// text task
						BWJobTaskText t = (BWJobTaskText) task;
						jobTaskFragment = new JobTaskFragment();
						Bundle bundle = new Bundle();
						bundle.putInt("KeyJobId", jobId);
						bundle.putInt("KeyTaskId", t.getId());
						bundle.putString("KeyTempTaskId", t.getTitle());
						bundle.putInt("KeyTaskType", t.getJobTaskType().ordinal());
						bundle.putString("KeyTitle", t.getTitle());
						bundle.putString("KeyDesc", t.getDescription());
						bundle.putString("KeyValueString", t.getCurrentValue());
						bundle.putBoolean("KeyIsRequired", t.isRequiredOnDone());
						jobTaskFragment.setArguments(bundle);
					}
					break;
				}

				// Each task is preceded by a divider, and one more divider follows the loop, so
				// three tasks produce four dividers.
				if (jobTaskFragment != null) {
					tasksFragmentTransaction.add(R.id.tasks_list_view,
							DividerFragment.newInstance(R.dimen.view_size_1_dip));
					// Tagged by task type and template task id through getTaskTag.
					tasksFragmentTransaction.add(R.id.tasks_list_view, jobTaskFragment, getTaskTag(task));
				}
			}
			tasksFragmentTransaction.add(R.id.tasks_list_view,
					DividerFragment.newInstance(R.dimen.view_size_1_dip));
			tasksFragmentTransaction.commit();
			fM.executePendingTransactions();
		}
        // ATTACHMENTS

        loadAttachments(fM);

		// COMMENTS
		loadComments(fM);

		// listen for job update broadcasts while the fragment exists
		final IntentFilter intentFilter = new IntentFilter();
		// Local broadcast action for job updates, handled by JobUpdateReceiver holding this
		// fragment.
		intentFilter.addAction("com.talvolia.broadcast.JOB_UPDATED");

		FragmentActivity activity = getActivity();
		if (activity != null) {
			// The null check keeps a second setUpView call from registering another receiver;
			// registration is skipped when the fragment has no activity.
			if (jobUpdateReceiver == null) {
				jobUpdateReceiver = new JobUpdateReceiver(this);
				LocalBroadcastManager.getInstance(activity).registerReceiver(
						jobUpdateReceiver, intentFilter);
			}
		}

		// Marks the job as viewed through the fleet manager. Both completion callbacks have empty
		// bodies, so success and failure change nothing on screen.
		TLKit.TLFleetManager().UpdateJobIsView(job.getId(), true, new TLCompletionListener() {
			@Override
			public void OnSuccess()
			{

			}

			@Override
			public void OnFail(int errorCode, final String err)
			{

			}
		});
	}

	@Override
	public void onDestroy() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// The field is cleared after unregistering so a later setUpView registers a fresh
			// receiver.
			if (jobUpdateReceiver != null) {
				LocalBroadcastManager.getInstance(activity).unregisterReceiver(jobUpdateReceiver);
				jobUpdateReceiver = null;
			}
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		Context context = getContext();
		if (context != null) {
			LocalBroadcastManager bcm = LocalBroadcastManager.getInstance(context);

			// Pairs with onResume, so item actions are only handled while the fragment is in the
			// foreground.
			if (infoItemReceiver != null) {
				bcm.unregisterReceiver(infoItemReceiver);
				infoItemReceiver = null;
			}
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		Context context = getContext();
		if (context != null) {
			LocalBroadcastManager bcm = LocalBroadcastManager.getInstance(context);

			// Any earlier receiver is unregistered before it is replaced, so at most one
			// InfoItemActionReceiver is registered at a time.
			if (infoItemReceiver != null) {
				bcm.unregisterReceiver(infoItemReceiver);
			}

			// Listens for the "InfoItemTextFragmentAction" local broadcast, using the same action
			// string the receiver filter names.
			infoItemReceiver = new InfoItemActionReceiver(this);
			bcm.registerReceiver(infoItemReceiver,
					new IntentFilter("InfoItemTextFragmentAction"));
		}
	}

	public final void loadAttachments(final FragmentManager fM) {
		// The layout must contain the attachments fragment and job must be set, or this throws a
		// NullPointerException.
		AttachmentsFragment attachmentsFragment = (AttachmentsFragment) fM.findFragmentById(R.id.attachments_fragment);
		attachmentsFragment.setup(job.getId(), AttachmentsFragment.OwnerType.eJob, job.getAttachments());
	}

	public final void loadComments(final FragmentManager fM) {
		// Comments are scoped by both the job id and its organisation id.
		CommentsFragment fragment = (CommentsFragment) fM.findFragmentById(R.id.comments_fragment);
		fragment.setup(job.getId(), job.getOrgId(), CommentsFragment.CommentType.eJobComment);
	}

    //JOURNEY
	public final void setupJourney (FragmentManager fm, View view)
	{

		JobJourneyFragment fragment = (JobJourneyFragment)fm.findFragmentById(R.id.journey_fragment);
		// The section is set up when the job has a journey creator or when AppUtils.isEmpty is false for
		// the fence id. Otherwise the whole journey layout is hidden.
		if(fragment != null && (job.hasJourneyCreator() || !app.util.AppUtils.isEmpty(job.getGeoFenceId())))
		{
			// The journey fragment is handed the job id directly through its public field.
			int jobID = job.getId();
			String fenceId = job.getGeoFenceId();
			fragment.jobId = jobID;
			JourneyManager journeyManager = JourneyManager.getInstance(fragment.getContext());
			JourneyAdapter adapter = new JourneyAdapter();
			JourneyAdapter.JourneyViewHolder holder =
					adapter.createViewHolder(fragment.journeyContainer, 0);
			// Removing all views before possibly adding the holder's view keeps repeated calls
			// from stacking journey items.
			fragment.journeyContainer.setVisibility(View.VISIBLE);
			fragment.journeyContainer.removeAllViews();
			fragment.createJourneyItem.getView().setVisibility(View.VISIBLE);
			// By default the section shows a "Create Journey" button row with id 6261.
			fragment.createJourneyItem.update(fragment.getString(R.string.Create_Journey), "", 6261,
					InfoItemTextFragment.FieldType._button_, R.color.blue_2, R.color.light_gray);
			// a job with a geofence shows its journey instead of the create button
			if (!app.util.AppUtils.isEmpty(fenceId)) {
				// When there is a fence id, the create button is hidden, the journey item view is
				// shown instead and the geofence is queried; FenceSaveHandler receives the journey
				// manager.
				fragment.createJourneyItem.getView().setVisibility(View.GONE);
				fragment.journeyContainer.addView(holder.itemView);
				TLKit.TLFleetManager().QueryGeoFence(fenceId, new FenceSaveHandler(journeyManager, null));
			}
			JourneyDaoImpl journeyDao = (JourneyDaoImpl) journeyManager.db.journeyDao();
			// The single-parameter query is built by hand. A null fence id binds NULL, and since
			// id = NULL never matches in SQL, a job with only a journey creator observes an empty
			// result.
			RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM JourneyEntity WHERE id=?", 1);
			if (fenceId == null) {
				query.bindNull(1);
			} else {
				query.bindString(1, fenceId);
			}
			// The LiveData reruns JourneyFetchCallable whenever the JourneyEntity table is
			// invalidated. Observing with the journey fragment as lifecycle owner stops the
			// updates to JourneyObserver once that fragment's lifecycle ends.
			journeyDao.database.getInvalidationTracker()
					.createLiveData(new String[]{"JourneyEntity"}, false, new JourneyFetchCallable(journeyDao, query))
					.observe(fragment, new JourneyObserver(fragment, adapter, holder));
		}
		else if(view != null)
		{
			// The whole journey layout is hidden when the job has neither a journey creator nor a
			// fence id, or when the journey fragment is missing.
			view.findViewById(R.id.journey_linear_layout).setVisibility(View.GONE);
		}
	}


	public String getDetailsTag(int id)
	{
		// Produces tags such as "details_5" for row id 5.
		return "details_" + String.valueOf(id);
	}

	public String getTaskTag(BWJobTask task) {
		// Joins the task type's string form and the template task id with "_"; two tasks with the
		// same type and template id get the same tag.
		return task.getJobTaskType() + "_" + String.valueOf(task.getJobTemplateTaskId());
	}

    public static void startVehicleActivity(JobDetailsFragment fragment, boolean edit) {

		// The fragment must be attached and have a loaded job with a non-null vehicle identity.
		BWVehicleIdentity vehicle =  fragment.job.getEntityIdentity();
		Intent editvehicle;

		// Editing an existing vehicle, one with a non-zero id, opens the identity screen with a
		// parcelable copy and the org id. Any other case opens the add-vehicle screen, whose
		// extras use different key names.
		if (edit && vehicle.getId() != 0) {
			editvehicle = new Intent(fragment.getContext(), IdentityVehicleActivity.class);
			Bundle infos = new Bundle();
			infos.putParcelable("KeyVehicleIdentity", new ParcelableVehicleIdentity(fragment.job.getEntityIdentity()));
			infos.putInt("KeyOrgId", fragment.job.getOrgId());
			editvehicle.putExtras(infos);

		} else {
			editvehicle = new Intent(fragment.getContext(), AddVehicleToJobActivity.class);
			Bundle infoAdd = new Bundle();
			infoAdd.putInt("KEY_JOB_ID", fragment.job.getId());
			infoAdd.putInt("KEY_ORG_ID", fragment.job.getOrgId());
			editvehicle.putExtras(infoAdd);
		}

		fragment.startActivity(editvehicle);
		// The slide animations are set right after startActivity so they apply to this transition.
		fragment.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
}
