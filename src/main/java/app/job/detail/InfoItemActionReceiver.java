/*
 * Holds the job details fragment, reads the row id from the intent and switches on it; each case
 * opens another screen or dialog or, for dates, starts a pick-and-save chain. pickDate opens a
 * date picker preset to today, and saveDate maps the row to a JobService.TimestampField and calls
 * the matching SDK update. Only that update's success callback writes the timestamp into
 * JobService and refreshes the row's text.
 */
package app.job.detail;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import app.activity.JourneyActivity;
import app.fleet.JobService;
import app.journey.fragment.JourneyFragment;
import parcel.ParcelableHumanIdentity;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.activities.TriggerDetailsActivity;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWTriggerEvent;
import com.talvolia.fragments.InfoItemTextFragment;
import com.tourmalinelabs.TLFleet.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Acts on the clicks of a job details screen's rows ("InfoItemTextFragmentAction" with the row id):
 * the long description opens in full, a person's row opens that person, the vehicle row opens the
 * vehicle (or adds one), its edit action picks another, the trigger event's row opens its details,
 * the date rows pick a new date, which the server keeps before the job list takes it, an address
 * row (1000 + index) opens the address in a map app and "Create Journey" (6261) opens the journey
 * editor for the job's fleet.
 */
public class InfoItemActionReceiver extends BroadcastReceiver {
    /**
     * Read on every broadcast for its job, activity and child fragments; the receiver keeps no job
     * of its own.
     */
    public final JobDetailsFragment fragment;

    public InfoItemActionReceiver(final JobDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Clicks that arrive before the job is loaded or after the fragment has left its activity
        // are ignored.
        if (fragment.job == null || fragment.getActivity() == null) {
            return;
        }
        // A missing extra gives 0, which matches no case and fails the address range, so it does
        // nothing.
        final int id = intent.getIntExtra("id", 0);
        switch (id) {
            case 1:
                new AlertDialog.Builder(fragment.requireActivity())
                        .setMessage(fragment.job.getDescription()).setPositiveButton(android.R.string.ok, null).show();
                break;
            case JobDetailsFragment.id_jobInfoCustomerRow:
            case JobDetailsFragment.id_jobInfoReporterRow:
            case JobDetailsFragment.id_jobInfoDispatcherRow:
                // The same row id picks both the person and, below, the title string, so the three
                // rows stay in step.
                BWHumanIdentity person = id == JobDetailsFragment.id_jobInfoCustomerRow ? fragment.job.getCustomerIdentity()
                        : id == JobDetailsFragment.id_jobInfoReporterRow ? fragment.job.getCreatorIdentity() : fragment.job.getDispatcherIdentity();
                fragment.startActivity(new Intent(context, IdentityHumanActivity.class)
                        .putExtra("KeyTitle", fragment.getString(id == JobDetailsFragment.id_jobInfoCustomerRow ? R.string.job_info_client
                                : id == JobDetailsFragment.id_jobInfoReporterRow ? R.string.job_info_reporter : R.string.job_info_dispatcher))
                        .putExtra("KeyHumanIdentity", new ParcelableHumanIdentity(person)));
                break;
            case JobDetailsFragment.id_jobInfoVehicleRow:
                // Passes true for a row tap and false for the edit action; startVehicleActivity
                // decides what each means.
                JobDetailsFragment.startVehicleActivity(fragment, true);
                break;
            case JobDetailsFragment.id_jobInfoVehicleEditAction:
                JobDetailsFragment.startVehicleActivity(fragment, false);
                break;
            case JobDetailsFragment.id_jobInfoStartRow:
            case JobDetailsFragment.id_jobInfoEndRow:
            case JobDetailsFragment.id_jobInfoStartEstimateRow:
            case JobDetailsFragment.id_jobInfoEndEstimateRow:
            case JobDetailsFragment.id_jobInfoDueRow:
                pickDate(id);
                break;
            case 12:
                fragment.startActivity(new Intent(context, TriggerDetailsActivity.class)
                        .putExtra("KEY_TRIGGER_EVENT", new BWTriggerEvent(fragment.job.getTriggerEvent())));
                break;
            case 6261:
                fragment.startActivity(new Intent(context, JourneyActivity.class)
                        .putExtra(JourneyActivity.EXTRA_CREATE, true)
                        .putExtra(JourneyFragment.ARG_FLEET_ID, fragment.job.getOrgId()));
                break;
            default:
                // Address rows are numbered from 1000: with three addresses, ids 1000 to 1002 open
                // addresses 0 to 2, and 1003 or higher is ignored.
                if (id >= 1000 && id < 1000 + fragment.job.getAddresses().size()) {
                    String address = fragment.job.getAddresses().get(id - 1000).getAddressString(context);
                    // Uri.encode escapes spaces and commas in the address so the query stays one
                    // parameter.
                    app.util.AppUtils.openLink(fragment.requireActivity(),
                            Uri.parse("https://www.google.com/maps/search/?api=1&query=" + Uri.encode(address)));
                }
        }
    }

    private void pickDate(final int rowId) {
        // Holds the current time; the picker opens on today's date.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(fragment.requireActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // set(year, month, day) keeps the hour and minute from when the picker opened, so
                // picking the 5th at 14:30 saves the 5th at 14:30 local time; DatePicker and
                // Calendar both count months from 0.
                calendar.set(year, month, dayOfMonth);
                saveDate(rowId, calendar.getTimeInMillis());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void saveDate(final int rowId, final long timestamp) {
        final int jobId = fragment.job.getId();
        final JobService jobService = fragment.getJobService();
        // Only the four named rows map to their own fields; the due row, and any other id, falls
        // through to dueDate.
        final JobService.TimestampField field = rowId == JobDetailsFragment.id_jobInfoStartRow ? JobService.TimestampField.startTime
                : rowId == JobDetailsFragment.id_jobInfoEndRow ? JobService.TimestampField.endTime
                : rowId == JobDetailsFragment.id_jobInfoStartEstimateRow ? JobService.TimestampField.startTimeEstimate
                : rowId == JobDetailsFragment.id_jobInfoEndEstimateRow ? JobService.TimestampField.endTimeEstimate
                : JobService.TimestampField.dueDate;
        TLCompletionListener listener = new TLCompletionListener() {
            @Override
            public void OnSuccess() {
                // The local copy changes only after the server accepts the date, so the list never
                // shows a date the server refused.
                JobService.setJobTimestamp(jobService, jobId, field, timestamp);
                InfoItemTextFragment row = (InfoItemTextFragment) fragment.getChildFragmentManager()
                        .findFragmentByTag(fragment.getDetailsTag(rowId));
                BWJob job = jobService.getJob(jobId);
                Context context = fragment.getContext();
                // While the request ran, the job may have left the service or the fragment may
                // have lost its context; then the row is left as it is.
                if (row != null && job != null && context != null) {
                    row.setText(field == JobService.TimestampField.startTime ? job.getStartDateString(context)
                            : field == JobService.TimestampField.endTime ? job.getEndDateString(context)
                            : field == JobService.TimestampField.startTimeEstimate ? job.getStartDateEstimateString(context)
                            : field == JobService.TimestampField.endTimeEstimate ? job.getEndDateEstimateString(context)
                            : job.getDueDateString(context));
                }
            }

            // On failure nothing changes: the job and the row keep the old date, and no message is
            // shown.
            @Override
            public void OnFail(int errorCode, String errorMessage) {
            }
        };
        // The device's default time zone is sent with every date update.
        TimeZone zone = TimeZone.getDefault();
        switch (field) {
            case startTime:
                TLKit.TLFleetManager().UpdateJobStartTime(jobId, timestamp, zone, listener);
                break;
            case endTime:
                TLKit.TLFleetManager().UpdateJobEndTime(jobId, timestamp, zone, listener);
                break;
            case startTimeEstimate:
                TLKit.TLFleetManager().UpdateJobStartTimeEstimate(jobId, timestamp, zone, listener);
                break;
            case endTimeEstimate:
                TLKit.TLFleetManager().UpdateJobEndTimeEstimate(jobId, timestamp, zone, listener);
                break;
            default:
                TLKit.TLFleetManager().UpdateJobDueDate(jobId, timestamp, zone, listener);
        }
    }
}
