/*
 * Draws one row for each link of the job that the job service returns for jobId. A click on a row
 * loads the linked job, and only after the load succeeds is it opened through DashboardFragment
 * from the parent fragment.
 */
package com.talvolia.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fleet.JobService;
import app.fleet.ServiceRegistry;
import app.job.detail.BaseFragment;
import app.job.detail.DashboardFragment;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;
import com.tourmalinelabs.TLFleet.R;

/**
 * The jobs linked to a job, one row each with the linked job's title; a row opens that job's
 * details once the job is loaded.
 */
public class JobLinksFragment extends BaseFragment {

    public LinearLayout list;
    public int jobId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_section;
    }

    @Override
    public void setUpView(ServiceRegistry services, View view) {
        list = view.findViewById(R.id.section_list);
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
        // The rows are cleared first, so a job that is not found leaves the section empty.
        list.removeAllViews();
        BWJob job = getJobService().getJob(jobId);
        if (job == null) {
            return;
        }
        for (BWJobLink link : job.getLinks()) {
            final int linkedId = link.getLinkedJob().getId();
            TextView row = new TextView(requireContext());
            row.setText(link.getLinkedJob().getTitle());
            // The linked job is loaded first, so it is available before its details open.
            row.setOnClickListener(v -> getJobService().loadJob(linkedId, new JobService.JobLoadCallback() {
                @Override
                public void onSuccess(BWJob linked) {
                    // The load is asynchronous: a null job opens nothing, and isAdded stops a job
                    // from opening after this fragment has left its host.
                    if (linked != null && isAdded()) {
                        DashboardFragment.openJob(getParentFragment(), linkedId);
                    }
                }

                @Override
                public void onFail(String reason) {
                }
            }));
            list.addView(row);
        }
    }
}
