package app.job.detail;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWPersonalInfo;
import com.tourmalinelabs.TLFleet.R;

import app.activity.KeyboardHost;
import app.fleet.FleetDataManager;

/**
 * Fills the client line of a job row once that client's personal info arrives.
 */
public class PersonalInfoClientListener implements FleetDataManager.PersonalInfoCallback {
    public final JobListAdapter holder;
    public final BWJob job;
    public final JobListAdapter.JobViewHolder detail;
    
    public PersonalInfoClientListener(final JobListAdapter holder, final BWJob job, final JobListAdapter.JobViewHolder detail) {
        this.holder = holder;
        this.job = job;
        this.detail = detail;
    }
    
    @Override
    public void onPersonalInfoLoaded(final BWPersonalInfo personalInfo) {
        final KeyboardHost host = this.holder.hostActivity.get();
        if (host == null) {
            return;
        }
        host.runOnUi(new Runnable() {
            @Override
            public void run() {
                // Read again on the UI thread, since the host may be gone by the time this runs.
                final KeyboardHost keyboardHost = PersonalInfoClientListener.this.holder.hostActivity.get();
                if (keyboardHost == null) {
                    return;
                }
                // The row may show another job by now; only the matching job is updated.
                if (PersonalInfoClientListener.this.job.getId() == PersonalInfoClientListener.this.detail.job.getId()) {
                    // The text reads as the client label, a colon, then the name.
                    PersonalInfoClientListener.this.detail.clientView.setText(keyboardHost.getResources().getString(R.string.job_info_client) + ": " + personalInfo.getNameString(keyboardHost));
                }
            }
        });
    }

    /**
     * Errors leave the client line unchanged.
     */
    @Override
    public void onError(final String s) {
    }
}
