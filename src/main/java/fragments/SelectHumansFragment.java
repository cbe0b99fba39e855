/*
 * Lists people matching a search, each as a checkable row, and tracks which ones are selected.
 * onCreate reads the mode and the starting selection from the arguments. onViewCreated runs a
 * search on every edit of the search field, plus one with empty text at the start. The static find
 * chains two SDK queries: it searches the people, then reads their personal info. show then
 * rebuilds the rows, checking those whose id is in selectedIdentities. Taps change that list, and
 * in customer mode at most one person stays selected.
 */
package fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.job.detail.BaseFragment;

import com.mivaren.apis.TLKit;
import com.mivaren.apis.listeners.TLQueryListener;
import com.mivaren.apis.listeners.TLQueryListenerPaginated;
import com.mivaren.apis.objects.TLIdentityHuman;
import com.mivaren.apis.objects.TLIdentityPersonal;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWPersonalInfo;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The people picker's list: the people matching the search text, by name, the selected ones
 * checked (one for a customer search). The initial selection comes from KEY_IDENTITIES.
 */
public class SelectHumansFragment extends BaseFragment {
    /**
     * Stays as it was after onCreate, while selectedIdentities changes with each tap, so the two
     * can be compared.
     */
    public ArrayList<IdentityItem> initialIdentities = new ArrayList<>();
    public ArrayList<IdentityItem> selectedIdentities = new ArrayList<>();
    public HumanSearchType searchType;
    /**
     * Stays null until onViewCreated; show does nothing until then.
     */
    private LinearLayout list;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        // Ordinal index: a missing key gives 0, which is assignee; a value outside the enum's
        // range throws.
        searchType = HumanSearchType.values()[args.getInt("KEY_SEARCH_TYPE", 0)];
        ArrayList<BWHumanIdentity> given = (ArrayList<BWHumanIdentity>) args.getSerializable("KEY_IDENTITIES");
        if (given != null) {
            for (BWHumanIdentity identity : given) {
                initialIdentities.add(new IdentityItem(identity));
            }
            // Both lists start with the same items, so an unchanged picker has equal selections.
            selectedIdentities.addAll(initialIdentities);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.select_list);
        ((EditText) view.findViewById(R.id.select_search)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        // An empty search fills the list as soon as the view appears.
        search("");
    }

    /** Lists the people whose name or email holds the text, named from their personal info. */
    public void search(String text) {
        // find may answer off the UI thread, so show is posted to it.
        find(text, (humans, infos) -> runOnUi(() -> show(humans, infos)));
    }

    /** Told the people found and what is known of their personal info. */
    public interface Found {
        void accept(ArrayList<TLIdentityHuman> humans, ArrayList<TLIdentityPersonal> infos);
    }

    /** The people whose name or email holds the text, with what is known of their personal info. */
    public static void find(String text, Found found) {
        // Only one request is made; the page numbers passed to Result are not used to fetch more.
        TLKit.TLFleetManager().SearchHumanIdentity(null, null, text, null, null, 0, 50,
                new TLQueryListenerPaginated<ArrayList<TLIdentityHuman>>() {
                    @Override
                    public void Result(int page, int pageCount, int count, ArrayList<TLIdentityHuman> result) {
                        // Maps each person's id to their private keys, which is what
                        // QueryPersonalInfo is given to read their personal info.
                        Map<Long, List<String>> keys = new HashMap<>();
                        for (TLIdentityHuman human : result) {
                            keys.put((long) human.Id(), human.PrivateKeys());
                        }
                        TLKit.TLFleetManager().QueryPersonalInfo(keys, new TLQueryListener<ArrayList<TLIdentityPersonal>>() {
                            @Override
                            public void Result(ArrayList<TLIdentityPersonal> infos) {
                                found.accept(result, infos);
                            }

                            @Override
                            public void OnFail(int errorCode, String errorMessage) {
                                // When the personal info cannot be read, the people are still
                                // reported, with no info, so each row shows the NA text.
                                found.accept(result, new ArrayList<>());
                            }
                        });
                    }

                    @Override
                    public void OnFail(int errorCode, String errorMessage) {
                        // When the search fails, empty lists are reported, and show then clears
                        // the list.
                        found.accept(new ArrayList<>(), new ArrayList<>());
                    }
                });
    }

    private void show(ArrayList<TLIdentityHuman> humans, ArrayList<TLIdentityPersonal> infos) {
        // Results may arrive after the view is destroyed or the fragment is detached; they are
        // then dropped.
        if (list == null || getActivity() == null) {
            return;
        }
        list.removeAllViews();
        for (TLIdentityHuman human : humans) {
            // The name falls back to NA when no info has the person's id. For example, person 12
            // with infos for 15 and 12 takes its name from info 12.
            String name = getString(R.string.NA);
            for (TLIdentityPersonal info : infos) {
                if (info.Id() == human.Id()) {
                    name = new BWPersonalInfo(info).getNameString(requireContext());
                }
            }
            // A new item is made for every row, so selection is matched by id through indexOf, not
            // by object identity.
            IdentityItem item = new IdentityItem(new BWHumanIdentity(human));
            CheckedTextView row = (CheckedTextView) getLayoutInflater().inflate(R.layout.item_select, list, false);
            row.setText(name);
            row.setChecked(indexOf(item) >= 0);
            row.setOnClickListener(v -> {
                int index = indexOf(item);
                if (index >= 0) {
                    selectedIdentities.remove(index);
                } else {
                    // In customer mode, choosing a new person clears the earlier choice and
                    // unchecks every row before adding, which keeps at most one selected.
                    if (searchType == HumanSearchType.customer) {
                        selectedIdentities.clear();
                        for (int i = 0; i < list.getChildCount(); i++) {
                            ((CheckedTextView) list.getChildAt(i)).setChecked(false);
                        }
                    }
                    selectedIdentities.add(item);
                }
                // index was taken before the change, so a negative value means the person was just
                // added and the row becomes checked.
                row.setChecked(index < 0);
            });
            list.addView(row);
        }
    }

    /**
     * Linear scan by id; returns -1 when the id is not selected.
     */
    private int indexOf(IdentityItem item) {
        for (int i = 0; i < selectedIdentities.size(); i++) {
            if (selectedIdentities.get(i).getId() == item.getId()) {
                return i;
            }
        }
        return -1;
    }
}
