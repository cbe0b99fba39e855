/*
 * Drives CreateCustomerActivity against the SDK that Kit.start brings up. One test checks that a
 * customer added through the form can be found again by the SDK's search within the same
 * organization. The other checks that typing in the toolbar lists a matching person created
 * beforehand. Backends.waitFor carries both tests across the SDK's asynchronous calls.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaren.apis.Kit;
import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.listeners.TLQueryListenerPaginated;
import com.mivaren.apis.objects.TLIdentityHuman;
import com.talvolia.common.Backends;
import com.talvolia.datamodel.BWHumanIdentity;
import com.tourmalinelabs.TLFleet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CreateCustomerActivityTest {

    @Before
    public void setUp() {
        Kit.start();
    }

    @After
    public void tearDown() {
        Kit.stop();
    }

    @Test
    public void addsTheCustomerNamedInTheSearch() {
        // The organization id passed here is the same one the SDK search filters on below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCustomerActivity.class).putExtra("KEY_ORG_ID", 7);
        CreateCustomerActivity activity = Robolectric.buildActivity(CreateCustomerActivity.class, intent).setup().get();
        // The search text is expected to prefill the first-name field.
        activity.onSearchTextChanged("Ada");
        EditText first = activity.findViewById(R.id.customer_first_name);
        assertEquals("Ada", first.getText().toString());
        ((EditText) activity.findViewById(R.id.customer_last_name)).setText("Lovelace");
        activity.findViewById(R.id.customer_add).performClick();
        // The result code and intent are read only after the activity has finished.
        Backends.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<?> added = (ArrayList<?>) shadowOf(activity).getResultIntent().getSerializableExtra("KEY_IDENTITIES");
        int id = ((BWHumanIdentity) added.get(0)).getId();

        // The SDK holds the customer in the organization.
        ArrayList<Integer> found = new ArrayList<>();
        ArrayList<Long> orgs = new ArrayList<>();
        orgs.add(7L);
        // Searched in lower case although the name was typed capitalized, so the test expects
        // case-insensitive matching.
        TLKit.TLFleetManager().SearchHumanIdentity(orgs, null, "lovelace", null, null, 0, 10,
                new TLQueryListenerPaginated<ArrayList<TLIdentityHuman>>() {
                    @Override public void Result(int page, int pages, int count, ArrayList<TLIdentityHuman> r) {
                        for (TLIdentityHuman h : r) {
                            found.add(h.Id());
                        }
                        // -1 is added after each page as a marker, so waitFor can tell an answer
                        // arrived even when it held no one. OnFail adds nothing, so a failed
                        // search leaves the wait unsatisfied.
                        found.add(-1);
                    }
                    @Override public void OnFail(int code, String message) { }
                });
        Backends.waitFor(() -> found.contains(-1));
        assertTrue(found.contains(id));
    }

    @Test
    public void typingInTheToolbarListsTheMatchingPeople() {
        boolean[] made = {false};
        // The person must exist in the SDK before the activity opens, so the test waits for the
        // creation to report back.
        TLKit.TLFleetManager().CreateIdentityHuman("Grace", "Hopper", null, null, null, false,
                new TLQueryListener<ArrayList<TLIdentityHuman>>() {
                    @Override public void Result(ArrayList<TLIdentityHuman> r) { made[0] = true; }
                    @Override public void OnFail(int code, String message) { }
                });
        Backends.waitFor(() -> made[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCustomerActivity.class);
        CreateCustomerActivity activity = Robolectric.buildActivity(CreateCustomerActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.toolbar_search)).setText("hopp");
        LinearLayout matches = activity.findViewById(R.id.customer_matches);
        Backends.waitFor(() -> matches.getChildCount() == 1);
        assertEquals("Grace Hopper", ((TextView) matches.getChildAt(0)).getText().toString());
        assertEquals("hopp", ((EditText) activity.findViewById(R.id.customer_first_name)).getText().toString());
    }
}
