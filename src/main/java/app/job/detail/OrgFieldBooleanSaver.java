/*
 * Saves a yes/no organization field for the profile's identity once the user picks a value. The
 * picked value is sent to the fleet manager while the field shows as saving. On success the value
 * is stored on the field and shown as Yes or No; on failure the text for newValue is shown along
 * with an error toast.
 */
package app.job.detail;

import android.content.Context;

import com.talvolia.datamodel.BWOrgFieldBoolean;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.apis.TLKit;
import com.tourmalinelabs.TLFleet.R;

import app.fleet.FleetDataManager;
import app.fleet.OrgFieldResultAdapter;
import app.util.BooleanEntryListener;

public class OrgFieldBooleanSaver implements BooleanEntryListener {
    public final ProfileFragment fragment;
    public final String title;
    public final BWOrgFieldBoolean field;
    public final boolean newValue;
    public final Context context;
    
    public OrgFieldBooleanSaver(final ProfileFragment fragment, final String title, final BWOrgFieldBoolean field, final boolean newValue, final Context context) {
        this.fragment = fragment;
        this.title = title;
        this.field = field;
        this.newValue = newValue;
        this.context = context;
    }
    
    @Override
    public void onValueSelected(final boolean value) {
        final FleetDataManager dataManager = this.fragment.getDataManager();
        // Without a data manager nothing is sent and the field is never marked as saving.
        if (dataManager == null) {
            return;
        }
        ProfileFragment.showFieldSaving(this.fragment, this.title);
        TLKit.TLFleetManager().SetIdentityOrgFieldBool(this.fragment.profile.getId(), this.field.getId(), value, new OrgFieldResultAdapter(dataManager, new FleetDataManager.ResultCallback() {
            @Override
            public void onError(final String message) {
                String text;
                // On failure the label comes from newValue, set at construction, not from the
                // picked value or the field's current value. For example, a saver built with false
                // that gets true picked shows No when the save fails.
                if (OrgFieldBooleanSaver.this.newValue) {
                    text = OrgFieldBooleanSaver.this.fragment.getString(R.string.yes);
                }
                else {
                    text = OrgFieldBooleanSaver.this.fragment.getString(R.string.no);
                }
                ProfileFragment.setFieldValue(OrgFieldBooleanSaver.this.fragment, text, OrgFieldBooleanSaver.this.title);
                app.util.AppUtils.showErrorToast(OrgFieldBooleanSaver.this.context);
            }
            
            @Override
            public void onSuccess() {
                // The field's current value changes only on success, so it always keeps the last
                // confirmed value.
                OrgFieldBooleanSaver.this.field.setCurrentValue(value);
                String text;
                if (value) {
                    text = OrgFieldBooleanSaver.this.fragment.getString(R.string.yes);
                }
                else {
                    text = OrgFieldBooleanSaver.this.fragment.getString(R.string.no);
                }
                ProfileFragment.setFieldValue(OrgFieldBooleanSaver.this.fragment, text, OrgFieldBooleanSaver.this.title);
            }
        }));
    }
}
