/*
 * Robolectric test of the human picker in customer mode, with Kit started before each test and
 * stopped after it. The test creates a customer through the fleet manager and opens the picker
 * with the customer search type. It types a search term, waits for the single matching row, checks
 * it and confirms. It then inspects the result intent for the search type and the chosen identity.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivaren.apis.Kit;
import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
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

import fragments.HumanSearchType;

@RunWith(RobolectricTestRunner.class)
public class SelectHumansActivityTest {

    @Before
    public void setUp() {
        Kit.start();
    }

    @After
    public void tearDown() {
        Kit.stop();
    }

    @Test
    public void picksACustomerAndReturnsIt() {
        // Holds the created identity's id; 0 means the create call has not returned yet.
        int[] id = {0};
        TLKit.TLFleetManager().CreateIdentityHuman("Grace", "Hopper", null, "grace@example.com", new ArrayList<>(), false,
                new TLQueryListener<ArrayList<TLIdentityHuman>>() {
                    @Override public void Result(ArrayList<TLIdentityHuman> r) { id[0] = r.get(0).Id(); }
                    @Override public void OnFail(int code, String message) { }
                });
        Backends.waitFor(() -> id[0] != 0);
        // The search type goes in as its ordinal int, while the result below carries the enum
        // itself as a serializable extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectHumansActivity.class)
                .putExtra("KEY_SEARCH_TYPE", HumanSearchType.customer.ordinal());
        SelectHumansActivity activity = Robolectric.buildActivity(SelectHumansActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.select_search)).setText("hopper");
        // The lowercase search term is expected to match the created name, which appears as the
        // single row.
        LinearLayout list = activity.findViewById(R.id.select_list);
        Backends.waitFor(() -> list.getChildCount() == 1
                && "Grace Hopper".equals(((CheckedTextView) list.getChildAt(0)).getText().toString()));
        list.getChildAt(0).performClick();
        // onConfirm is called directly; with the one row checked, the result must be RESULT_OK
        // with that identity under KEY_IDENTITIES.
        activity.onConfirm();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(HumanSearchType.customer, result.getSerializableExtra("KEY_SEARCH_TYPE"));
        ArrayList<?> picked = (ArrayList<?>) result.getSerializableExtra("KEY_IDENTITIES");
        assertEquals(1, picked.size());
        assertEquals(id[0], ((BWHumanIdentity) picked.get(0)).getId());
    }
}
