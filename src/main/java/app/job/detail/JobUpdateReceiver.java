/*
 * Receives a broadcast and acts only when its JOB_ID extra matches the job the JobDetailsFragment
 * shows and the fragment still has a view. It then reloads that job from the fragment's job
 * service and refreshes the vehicle row text, the attachments and the comments.
 */
package app.job.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvolia.datamodel.BWJob;
import com.talvolia.fragments.InfoItemTextFragment;

/**
 * Takes the job service's JOB_UPDATED broadcast for the job a details screen shows: the screen
 * reads the job again and redraws its vehicle row, attachments and comments.
 */
public class JobUpdateReceiver extends BroadcastReceiver {
    public final JobDetailsFragment fragment;

    public JobUpdateReceiver(final JobDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Nothing happens when no job is loaded, when the intent is for another job (a missing
        // extra reads as -1), or when the view is gone, since the child fragments below need it.
        if (fragment.job == null || intent.getIntExtra("JOB_ID", -1) != fragment.job.getId()
                || fragment.getView() == null) {
            return;
        }
        BWJob job = fragment.getJobService().getJob(fragment.job.getId());
        // A job the service no longer has leaves the screen as it is.
        if (job != null) {
            fragment.job = job;
            InfoItemTextFragment vehicle = (InfoItemTextFragment) fragment.getChildFragmentManager()
                    .findFragmentByTag(fragment.getDetailsTag(JobDetailsFragment.id_jobInfoVehicleRow));
            if (vehicle != null) {
                vehicle.setText(job.getEntityNameString(context));
            }
            fragment.loadAttachments(fragment.getChildFragmentManager());
            fragment.loadComments(fragment.getChildFragmentManager());
        }
    }
}
