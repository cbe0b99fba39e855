package com.talvolia.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fleet.ServiceRegistry;
import app.job.detail.BaseFragment;

import com.talvolia.datamodel.BWAttachment;
import com.tourmalinelabs.TLFleet.R;

import java.util.List;

/**
 * The files attached to a job or an identity, one row each.
 */
public class AttachmentsFragment extends BaseFragment {

    /**
     * What the files are attached to.
     */
    public enum OwnerType { eJob, eIdentity }

    public LinearLayout list;
    public int ownerId;
    public OwnerType ownerType;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_section;
    }

    @Override
    public void setUpView(ServiceRegistry services, View view) {
        list = view.findViewById(R.id.section_list);
    }

    public void setup(int ownerId, OwnerType ownerType, List<BWAttachment> attachments) {
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        list.removeAllViews();
        for (BWAttachment attachment : attachments) {
            TextView row = new TextView(requireContext());
            row.setText(attachment.getTitle());
            list.addView(row);
        }
    }
}
