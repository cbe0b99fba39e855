/*
 * Saves a new job title for the profile's organization when the user confirms text entry. It marks
 * the field as saving and sends the title to the fleet manager. On success it stores the title on
 * the profile and shows it; on failure it puts the previous title back in the field and shows an
 * error toast.
 */
package app.job.detail;

import android.content.Context;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.apis.TLKit;

import app.fleet.FleetDataManager;
import app.fleet.JobTitleResultAdapter;
import app.util.TextEntryListener;

public class JobTitleSaver implements TextEntryListener {
    public final ProfileFragment fragment;
    public final String title;
    public final BWOrganization organization;
    public final String previousTitle;
    public final Context context;
    
    public JobTitleSaver(final ProfileFragment fragment, final String title, final BWOrganization organization, final String previousTitle, final Context context) {
        this.fragment = fragment;
        this.title = title;
        this.organization = organization;
        this.previousTitle = previousTitle;
        this.context = context;
    }
    
    @Override
    public void onTextEntered(final String jobTitle) {
        final FleetDataManager dataManager = this.fragment.getDataManager();
        // Without a data manager nothing is sent and the field is never marked as saving, so the
        // entry is dropped.
        if (dataManager == null) {
            return;
        }
        ProfileFragment.showFieldSaving(this.fragment, this.title);
        TLKit.TLFleetManager().PutMyJobTitle(this.organization.getId(), jobTitle, new JobTitleResultAdapter(dataManager, new FleetDataManager.ResultCallback() {
            @Override
            public void onError(final String message) {
                ProfileFragment.setFieldValue(JobTitleSaver.this.fragment, JobTitleSaver.this.previousTitle, JobTitleSaver.this.title);
                app.util.AppUtils.showErrorToast(JobTitleSaver.this.context);
            }
            
            @Override
            public void onSuccess() {
                // The profile's title changes only after the server reports success, so a failed
                // save leaves local state as it was.
                JobTitleSaver.this.fragment.profile.setJobTitle(JobTitleSaver.this.organization.getId(), jobTitle);
                ProfileFragment.setFieldValue(JobTitleSaver.this.fragment, jobTitle, JobTitleSaver.this.title);
            }
        }));
    }
}
