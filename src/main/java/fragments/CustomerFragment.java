/*
 * Lets the user add a person, starting from the toolbar's search text. Each search update fills
 * the first-name field and lists the matching people's names under the form, using
 * SelectHumansFragment.find. Add checks that there is a name, then calls CreateIdentityHuman
 * asynchronously. On success the new person is returned as KEY_IDENTITIES in a one-element list
 * and the screen goes back; on failure the error message is shown.
 */
package fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.job.detail.BaseFragment;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.objects.TLIdentityHuman;
import com.mivaren.apis.objects.TLIdentityPersonal;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWPersonalInfo;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;

/**
 * The add-customer form: the toolbar's search text fills the name and lists the people it matches
 * (SelectHumansFragment.find); Add creates the person through
 * the SDK (in the organization KEY_ORG_ID when given) and returns it as KEY_IDENTITIES.
 */
public class CustomerFragment extends BaseFragment {
    /**
     * Keeps the latest search text so a view created after the update still starts with it in the
     * first-name field.
     */
    private String searchText = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_customer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((EditText) view.findViewById(R.id.customer_first_name)).setText(searchText);
        view.findViewById(R.id.customer_add).setOnClickListener(v -> add(view));
    }

    /** The name typed into the toolbar's search. */
    public void updateSearchText(String text) {
        searchText = text;
        // Before the view exists the text is only stored; onViewCreated applies it, but no search
        // runs then.
        if (getView() != null) {
            ((EditText) getView().findViewById(R.id.customer_first_name)).setText(text);
            // find answers asynchronously, so showMatches is posted to the UI thread. Only the
            // personal-info records are shown, so a person without one gets no row.
            SelectHumansFragment.find(text, (humans, infos) -> runOnUi(() -> showMatches(infos)));
        }
    }

    private void showMatches(ArrayList<TLIdentityPersonal> infos) {
        // The view may be gone by the time the search answers; the update is then dropped.
        LinearLayout matches = getView() == null ? null : getView().findViewById(R.id.customer_matches);
        if (matches == null) {
            return;
        }
        // Earlier matches are cleared so that each search replaces the list.
        matches.removeAllViews();
        for (TLIdentityPersonal info : infos) {
            TextView row = new TextView(requireContext());
            row.setText(new BWPersonalInfo(info).getNameString(requireContext()));
            matches.addView(row);
        }
    }

    private static String text(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString().trim();
    }

    private void add(View view) {
        String first = text(view, R.id.customer_first_name);
        String last = text(view, R.id.customer_last_name);
        // Either name alone is enough; only both blank is refused.
        if (first.isEmpty() && last.isEmpty()) {
            Toast.makeText(requireContext(), R.string.customer_name_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Integer> orgs = new ArrayList<>();
        // An organization id of 0, or no arguments at all, leaves the list empty, so the person is
        // created without an organization.
        if (getArguments() != null && getArguments().getInt("KEY_ORG_ID") != 0) {
            orgs.add(getArguments().getInt("KEY_ORG_ID"));
        }
        Activity activity = requireActivity();
        TLKit.TLFleetManager().CreateIdentityHuman(first, last, null, text(view, R.id.customer_email), orgs, false,
                new TLQueryListener<ArrayList<TLIdentityHuman>>() {
                    @Override
                    public void Result(ArrayList<TLIdentityHuman> result) {
                        // The first created identity is wrapped in a list, the same shape
                        // SelectHumansFragment reads from KEY_IDENTITIES.
                        ArrayList<BWHumanIdentity> added = new ArrayList<>();
                        added.add(new BWHumanIdentity(result.get(0)));
                        activity.runOnUiThread(() -> {
                            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("KEY_IDENTITIES", added));
                            activity.onBackPressed();
                        });
                    }

                    @Override
                    public void OnFail(int errorCode, String errorMessage) {
                        activity.runOnUiThread(() -> Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show());
                    }
                });
    }
}
