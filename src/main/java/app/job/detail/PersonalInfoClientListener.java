/*
 * Fills a job row's client line with a loaded person's name, prefixed by a localized label and a
 * colon. The callback moves to the UI thread through the adapter's host activity and writes only
 * if the view holder still shows the same job.
 */
package app.job.detail;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWPersonalInfo;
import com.tourmalinelabs.TLFleet.R;

import app.activity.KeyboardHost;
import app.fleet.FleetDataManager;

public class PersonalInfoClientListener implements FleetDataManager.PersonalInfoCallback {
    public final JobListAdapter adapter;
    public final BWJob job;
    public final JobListAdapter.JobViewHolder holder;
    
    public PersonalInfoClientListener(final JobListAdapter adapter, final BWJob job, final JobListAdapter.JobViewHolder holder) {
        this.adapter = adapter;
        this.job = job;
        this.holder = holder;
    }
    
    @Override
    public void onPersonalInfoLoaded(final BWPersonalInfo personalInfo) {
        final KeyboardHost host = this.adapter.hostActivity.get();
        if (host == null) {
            return;
        }
        host.runOnUi(new Runnable() {
            @Override
            public void run() {
                // The host is read again here because the activity may have gone before the
                // runnable runs.
                final KeyboardHost keyboardHost = PersonalInfoClientListener.this.adapter.hostActivity.get();
                if (keyboardHost == null) {
                    return;
                }
                // A recycled holder that is now bound to another job keeps its current text.
                if (PersonalInfoClientListener.this.job.getId() == PersonalInfoClientListener.this.holder.job.getId()) {
                    PersonalInfoClientListener.this.holder.clientView.setText(keyboardHost.getResources().getString(R.string.job_info_client) + ": " + personalInfo.getNameString(keyboardHost));
                }
            }
        });
    }

    /**
     * Errors leave the client line unchanged.
     */
    @Override
    public void onError(final String message) {
    }
}
