/*
 * Fills a RecyclerView with one row per job, taken from a copy of the job service's list, and
 * opens that job in the dashboard when its row is tapped. Binding sets the title and progress at
 * once and clears the client line and the chips. It then asks the FleetDataManager for the
 * customer's and the assignees' personal info. The listener objects, given the job and the holder,
 * fill those views when the lookups answer. The list stays empty until setJobs is called.
 */
package app.job.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fleet.FleetDataManager;
import app.fleet.JobService;

import app.activity.KeyboardHost;
import com.talvolia.datamodel.BWJob;
import com.tourmalinelabs.TLFleet.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The dashboard's job rows: title, progress, the client line and a chip for each assignee, whose
 * names arrive later from the people lookup.
 */
public class JobListAdapter extends RecyclerView.Adapter<JobListAdapter.JobViewHolder> {
    /**
     * Held weakly, so this field alone does not keep the host alive.
     */
    public final WeakReference<KeyboardHost> hostActivity;
    public final FleetDataManager dataManager;
    /**
     * The adapter's own copy of the service's list; the rows read only from it, so later changes
     * to the service list show only after another setJobs call.
     */
    public final List<BWJob> jobs = new ArrayList<>();
    public final DashboardFragment dashboard;

    public JobListAdapter(DashboardFragment dashboard, KeyboardHost host) {
        this.dashboard = dashboard;
        hostActivity = new WeakReference<>(host);
        dataManager = new FleetDataManager(host);
    }

    /**
     * Shows the jobs the service holds, in its order.
     */
    public void setJobs(JobService jobService) {
        // The copy is made while holding the service list's lock, so code that locks the same list
        // cannot change it mid-copy. notifyDataSetChanged then redraws every row.
        jobs.clear();
        synchronized (jobService.jobs) {
            jobs.addAll(jobService.jobs);
        }
        notifyDataSetChanged();
    }

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new JobViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_job, parent, false));
    }

    @Override
    public void onBindViewHolder(JobViewHolder holder, int position) {
        // The click listener captures this job's id, and it is replaced on each bind.
        final BWJob job = jobs.get(position);
        holder.job = job;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardFragment.openJob(dashboard, job.getId());
            }
        });
        holder.titleView.setText(job.getTitle());
        holder.progressView.setText(BWJob.getProgressString(holder.itemView.getContext(), job.getProgress()));
        // Cleared first because holders are reused: without it, a recycled row would keep the
        // previous job's client and chips until the lookups answer, or for good when the new job
        // has none.
        holder.clientView.setText("");
        holder.identityChips.removeAllViews();
        // A customer id of 0 counts as no customer, so no lookup is made and the client line stays
        // empty.
        if (job.hasCustomer() && job.getCustomerIdentity().getId() != 0) {
            dataManager.loadPersonalInfo(job.getCustomerIdentity().getId(), job.getCustomerIdentity().getPrivateKeys(),
                    new PersonalInfoClientListener(this, job, holder));
        }
        // Assignee ids mapped to their key lists; an empty map skips the lookup and leaves the row
        // without chips.
        Map<Long, List<String>> keysById = job.getAssigneesSecureIds();
        if (!keysById.isEmpty()) {
            dataManager.loadPersonalInfos(keysById,
                    new IdentityChipsUpdater(this, job, holder, keysById, job.getAssignees()));
        }
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    /**
     * One job row; job is the job it shows now.
     */
    public static class JobViewHolder extends RecyclerView.ViewHolder {
        public BWJob job;
        public final TextView titleView;
        public final TextView progressView;
        public final TextView clientView;
        public final LinearLayout identityChips;
        public final HorizontalScrollView chipScroller;

        public JobViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.job_title);
            progressView = itemView.findViewById(R.id.job_progress);
            clientView = itemView.findViewById(R.id.job_client);
            identityChips = itemView.findViewById(R.id.job_identity_chips);
            chipScroller = itemView.findViewById(R.id.job_chip_scroller);
        }
    }
}
