/*
 * Robolectric test of the profile screen editing three values that are seeded through the fleet
 * manager: a job title for organization 7, yes/no field 11 set to false, and a mobile phone. The
 * done helper runs a completion-style call and waits for it to succeed. The me helper reads the
 * signed-in identity back, and editText finds the first text field inside a dialog. For each value
 * the test clicks its row, changes the value in the dialog, confirms, and waits for the row text
 * to update. For the job title and the phone it also checks that the change reached the stored
 * identity.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLCompletionListener;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLIdentityHuman;
import com.mivaren.apis.objects.TLPhone;
import com.talvolia.common.Backends;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.fragments.ProfileFragment;
import com.talvolia.view.PhoneNumberEditView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @After
    public void tearDown() {
        Backends.stopEngine();
    }

    /**
     * Wraps r.get(0), so it expects the query to return at least one identity for the signed-in
     * user.
     */
    private static BWHumanIdentity me() {
        BWHumanIdentity[] me = {null};
        TLKit.TLFleetManager().QueryMyIdentity(new ArrayList<>(), null, new TLQueryListener<ArrayList<TLIdentityHuman>>() {
            @Override public void Result(ArrayList<TLIdentityHuman> r) { me[0] = new BWHumanIdentity(r.get(0)); }
            @Override public void OnFail(int code, String message) { }
        });
        Backends.waitFor(() -> me[0] != null);
        return me[0];
    }

    /**
     * OnFail does nothing, so a failing call never sets the flag that the wait depends on.
     */
    private static void done(java.util.function.Consumer<TLCompletionListener> call) {
        boolean[] done = {false};
        call.accept(new TLCompletionListener() {
            @Override public void OnSuccess() { done[0] = true; }
            @Override public void OnFail(int code, String message) { }
        });
        Backends.waitFor(() -> done[0]);
    }

    /**
     * Searches depth-first through children in order and returns the first EditText found, or null
     * when the tree has none, so dialog fields are found without knowing their ids.
     */
    private static EditText editText(android.view.View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void profileSavesTheJobTitleOfAnOrganizationAYesNoFieldAndAPhoneNumber() {
        SettingsActivityTest.signIn();
        done(l -> TLKit.TLFleetManager().PutMyJobTitle(7, "Driver", l));
        int id = me().getId();
        done(l -> TLKit.TLFleetManager().SetIdentityOrgFieldBool(id, 11, false, l));
        done(l -> TLKit.TLFleetManager().SetMyIdentityPhone("", TLPhone.PhoneType.mobile, "+16502530000", true, l));

        ProfileActivity activity = Robolectric.setupActivity(ProfileActivity.class);
        ProfileFragment fragment = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) {
                fragment = (ProfileFragment) f;
            }
        }
        ProfileFragment profile = fragment;
        // Three values were seeded above, so three entries in values means the profile has loaded
        // all of them.
        Backends.waitFor(() -> profile.values.size() == 3);
        String title = null;
        // The job title label holds more than the words "Job title", so it is found by prefix; if
        // several labels match, the last one wins.
        for (String t : profile.values.keySet()) {
            title = t.startsWith("Job title") ? t : title;
        }
        String jobTitle = title;
        assertEquals("Driver", profile.values.get(jobTitle).getText().toString());

        ((android.view.View) profile.values.get(jobTitle).getParent()).performClick();
        // Clicking the parent of the value view opens the edit dialog, which is then picked up as
        // the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("Lead");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backends.waitFor(() -> "Lead".equals(profile.values.get(jobTitle).getText().toString()));
        assertEquals("Lead", me().getProfile(7).getJobTitleOrEmpty(activity));

        TextView field = profile.values.get("Field 11");
        assertEquals("No", field.getText().toString());
        ((android.view.View) field.getParent()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The yes/no dialog needs no input: its positive button turns the stored false into Yes.
        Backends.waitFor(() -> "Yes".equals(field.getText().toString()));

        TextView phone = profile.values.get("Mobile");
        assertEquals("+16502530000", phone.getText().toString());
        ((android.view.View) phone.getParent()).performClick();
        AlertDialog phoneDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        PhoneNumberEditView edit = (PhoneNumberEditView) editText(phoneDialog.getWindow().getDecorView()).getParent();
        // The country is chosen through the adapter's position for the region code US.
        edit.spinner.setSelection(((phoneinput.CountryAdapter) edit.spinner.getAdapter()).positionOf("US"));
        // Idling the main looper lets the spinner's selection reach the view before the number is
        // typed.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        edit.phoneEditText.setText("2127364000");
        phoneDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The national number 2127364000 with the US country code gives +12127364000, which both
        // the row and the stored phone must show.
        Backends.waitFor(() -> "+12127364000".equals(phone.getText().toString()));
        assertEquals("+12127364000", me().getPhones().get(0).getPhone());
    }
}
