/*
 * The lookup result is applied through runOnUi, so it is dropped if the fragment has left its
 * activity. Each returned person is matched by id against the job's customer, creator and
 * dispatcher, and the name goes into the row found by the tag that getDetailsTag gives for that
 * row id.
 */
package app.job.detail;

import android.content.Context;

import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLIdentityPersonal;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWPersonalInfo;
import com.talvolia.fragments.InfoItemTextFragment;

import java.util.ArrayList;

/**
 * Writes the names of a job's client, reporter and dispatcher into their detail rows once the
 * people lookup answers.
 */
public class IdentityLoadCallback implements TLQueryListener<ArrayList<TLIdentityPersonal>> {
    public final JobDetailsFragment fragment;
    public final Context context;

    public IdentityLoadCallback(final JobDetailsFragment fragment, final Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void Result(final ArrayList<TLIdentityPersonal> result) {
        fragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                BWJob job = fragment.job;
                // The job or the view may be gone by the time the answer arrives; then nothing is
                // written.
                if (job == null || fragment.getView() == null) {
                    return;
                }
                // One person can fill several rows, e.g. someone who both created and dispatches
                // the job.
                for (TLIdentityPersonal personal : result) {
                    BWPersonalInfo info = new BWPersonalInfo(personal);
                    String name = info.getNameString(context);
                    // hasCustomer is checked first because a job can lack a customer; the creator
                    // and dispatcher are read without a check.
                    if (job.hasCustomer() && job.getCustomerIdentity().getId() == info.getId()) {
                        setRow(JobDetailsFragment.id_jobInfoCustomerRow, name);
                    }
                    if (job.getCreatorIdentity().getId() == info.getId()) {
                        setRow(JobDetailsFragment.id_jobInfoReporterRow, name);
                    }
                    if (job.getDispatcherIdentity().getId() == info.getId()) {
                        setRow(JobDetailsFragment.id_jobInfoDispatcherRow, name);
                    }
                }
            }
        });
    }

    private void setRow(int rowId, String text) {
        InfoItemTextFragment row = (InfoItemTextFragment) fragment.getChildFragmentManager()
                .findFragmentByTag(fragment.getDetailsTag(rowId));
        // A row not yet added, or already removed, is skipped.
        if (row != null) {
            row.setText(text);
        }
    }

    /**
     * A failed lookup leaves the rows empty.
     */
    @Override
    public void OnFail(final int errorCode, final String message) {
    }
}
