/*
 * Builds the profile screen once the view exists. It asks the fleet service to refresh, then,
 * whether that succeeded or failed, queries the user's identity. On the UI thread it fills a list
 * with one clickable row per organization job title, per yes/no organization field and per phone
 * number. Each row's value text is kept in values under the row's title, so the savers and the
 * phone dialog can later write the saving text, then the final or restored value, back into that
 * row. Rows are rebuilt from scratch on each showProfile call, so values only holds the rows on
 * screen.
 */
package com.talvolia.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLIdentityHuman;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWOrgField;
import com.talvolia.datamodel.BWOrgFieldBoolean;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWPhone;
import com.talvolia.view.PhoneNumberEditView;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.fleet.FleetDataManager;
import app.fleet.FleetService;
import app.fleet.ServiceRegistry;
import app.job.detail.BaseFragment;
import app.job.detail.JobTitleSaver;
import app.job.detail.OrgFieldBooleanSaver;

/**
 * The user's profile: for each organization the job title, and the yes/no organization fields,
 * and the phone numbers, each row by its title. Tapping a row asks for the new value and saves it
 * (JobTitleSaver, OrgFieldBooleanSaver; a phone number through PhoneNumberEditView).
 */
public class ProfileFragment extends BaseFragment {

    /** The user's identity; null until it is read. */
    public BWHumanIdentity profile;
    /** The value text of each row, by the row's title. */
    public final Map<String, TextView> values = new HashMap<>();

    @Override
    public void onViewCreated(final View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The registry's service under 2 is cast to FleetService. The refresh's outcome only
        // decides timing: both callbacks go on to load the identity with whatever organizations
        // the service then holds.
        final FleetService fleets = (FleetService) ServiceRegistry.getInstance(requireContext()).getService(2);
        fleets.refresh(new FleetService.Listener() {
            @Override
            public void onError(String error) {
                // A failed refresh still shows the profile, so the screen does not stay empty when
                // the fleet data could not be updated.
                loadIdentity(v, fleets);
            }

            @Override
            public void onSuccess() {
                loadIdentity(v, fleets);
            }
        });
    }

    private void loadIdentity(final View v, final FleetService fleets) {
        // The empty list and null are passed as the query's arguments as they stand. The result
        // arrives in a listener, and both branches go through runOnUi before touching views or
        // fields.
        TLKit.TLFleetManager().QueryMyIdentity(new ArrayList<Integer>(), null,
                new TLQueryListener<ArrayList<TLIdentityHuman>>() {
                    @Override
                    public void Result(final ArrayList<TLIdentityHuman> result) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first identity is used; an empty result leaves the list
                                // as it was and shows no error.
                                if (!result.isEmpty()) {
                                    profile = new BWHumanIdentity(result.get(0));
                                    // profile must be set before showProfile, because showProfile
                                    // reads it for every section.
                                    showProfile(v, (List<BWOrganization>) fleets.getOrganizations());
                                }
                            }
                        });
                    }

                    @Override
                    public void OnFail(int errorCode, String message) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // A failed query shows a generic error toast and leaves the list
                                // untouched.
                                AppUtils.showErrorToast(getActivity());
                            }
                        });
                    }
                });
    }

    /**
     * Rebuilds the list in three sections: job titles by organization first, then yes/no fields,
     * then phones. Within each section, rows follow the order of the given list.
     */
    public void showProfile(View v, List<BWOrganization> organizations) {
        LinearLayout list = v.findViewById(R.id.profile_list);
        // Clearing both the views and the map keeps values in step with the rows on screen;
        // otherwise a save could write into a TextView from an earlier build.
        list.removeAllViews();
        values.clear();
        for (final BWOrganization organization : organizations) {
            // The title is also the key in values, so it must be the same string when the row is
            // built and when the save writes back.
            final String title = getString(R.string.job_title_in, organization.getName());
            final String current = profile.getProfile(organization.getId()).getJobTitleOrEmpty(requireContext());
            addRow(list, title, current, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The starting text is read from the row's TextView at click time rather than
                    // from current, so a title saved earlier on this screen is what the dialog
                    // starts from.
                    askText(title, values.get(title).getText().toString(), new JobTitleSaver(ProfileFragment.this,
                            title, organization, values.get(title).getText().toString(), requireContext()));
                }
            });
        }
        // Only boolean fields get a row; any other kind of organization field is skipped.
        for (BWOrgField field : profile.getFields()) {
            if (!(field instanceof BWOrgFieldBoolean)) {
                continue;
            }
            final BWOrgFieldBoolean yesNo = (BWOrgFieldBoolean) field;
            final String title = getString(R.string.org_field, yesNo.getId());
            Boolean value = yesNo.getCurrentValue();
            // A field with no value yet shows an empty text; otherwise the localized yes or no.
            addRow(list, title, value == null ? "" : getString(value ? R.string.yes : R.string.no),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            askYesNo(title, yesNo);
                        }
                    });
        }
        for (final BWPhone phone : profile.getPhones()) {
            // Phones are keyed by their displayable type. Two phones of the same type share a
            // title, so values holds only the later row, and saving either phone updates that
            // later row.
            final String title = phone.getTypeDisplayable(requireContext());
            addRow(list, title, phone.getPhoneOrEmpty(requireContext()), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    askPhone(title, phone);
                }
            });
        }
    }

    /**
     * Inflates the row without attaching it (false), fills title and value, and registers the
     * value view under title, replacing any earlier view with the same title. Only then is the row
     * added to the list.
     */
    private void addRow(LinearLayout list, String title, String value, View.OnClickListener listener) {
        View row = LayoutInflater.from(list.getContext()).inflate(R.layout.item_profile_field, list, false);
        ((TextView) row.findViewById(R.id.profile_field_title)).setText(title);
        TextView valueView = row.findViewById(R.id.profile_field_value);
        valueView.setText(value);
        values.put(title, valueView);
        row.setOnClickListener(listener);
        list.addView(row);
    }

    /**
     * Shows a text field prefilled with value. On the positive button, the entered text, trimmed
     * of surrounding spaces, goes to the saver, which does the saving and the row updates.
     */
    private void askText(String title, String value, final JobTitleSaver saver) {
        final EditText edit = new EditText(requireContext());
        edit.setText(value);
        AppUtils.buildViewDialog(requireContext(), edit, title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saver.onTextEntered(edit.getText().toString().trim());
            }
        }, null).show();
    }

    /**
     * Asks for the number with a PhoneNumberEditView; a number that is no valid number for the
     * selected country is not saved.
     */
    private void askPhone(final String title, final BWPhone phone) {
        final PhoneNumberEditView edit = new PhoneNumberEditView(requireContext());
        edit.setRawInput(phone.getPhone());
        AppUtils.buildViewDialog(requireContext(), edit, title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getE164 gives null for input that is not a valid number; the click then just
                // closes the dialog, leaving the row and the phone as they were.
                final String e164 = edit.getE164();
                if (e164 == null) {
                    return;
                }
                // The row shows the saving text while the request is out; each outcome below
                // replaces it.
                showFieldSaving(ProfileFragment.this, title);
                // Label, type and primary flag are sent unchanged from the existing phone; only
                // the number is new.
                TLKit.TLFleetManager().SetMyIdentityPhone(phone.getLabel(), phone.getType(), e164, phone.isPrimary(),
                        new TLCompletionListener() {
                            @Override
                            public void OnSuccess() {
                                // The phone object changes only on success, so on failure
                                // getPhoneOrEmpty below still yields the previous number to
                                // restore into the row.
                                phone.setPhone(e164);
                                setFieldValue(ProfileFragment.this, e164, title);
                            }

                            @Override
                            public void OnFail(int errorCode, String message) {
                                setFieldValue(ProfileFragment.this, phone.getPhoneOrEmpty(getActivity()), title);
                                AppUtils.showErrorToast(getActivity());
                            }
                        });
            }
        }, null).show();
    }

    /**
     * Each button builds a saver for the same field with the chosen value, passed both to the
     * constructor and to onValueSelected. Leaving the dialog without pressing a button saves
     * nothing.
     */
    private void askYesNo(final String title, final BWOrgFieldBoolean field) {
        new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new OrgFieldBooleanSaver(ProfileFragment.this, title, field, true, requireContext())
                                .onValueSelected(true);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new OrgFieldBooleanSaver(ProfileFragment.this, title, field, false, requireContext())
                                .onValueSelected(false);
                    }
                })
                .show();
    }

    /**
     * The saver of the profile's fields; null once the fragment has left its activity.
     */
    public FleetDataManager getDataManager() {
        // Each call makes a new FleetDataManager bound to the current activity.
        FragmentActivity activity = getActivity();
        return activity == null ? null : new FleetDataManager(activity);
    }

    public static void showFieldSaving(ProfileFragment fragment, String title) {
        // Writes the localized saving text into the row named title; a title with no row is
        // ignored, as in setFieldValue.
        setFieldValue(fragment, fragment.getString(R.string.saving), title);
    }

    public static void setFieldValue(ProfileFragment fragment, String value, String title) {
        // Rows are found by title. A title with no row, such as after a rebuild with different
        // titles, changes nothing.
        TextView view = fragment.values.get(title);
        if (view != null) {
            view.setText(value);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile;
    }
}
