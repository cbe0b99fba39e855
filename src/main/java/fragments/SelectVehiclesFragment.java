/*
 * Lists an organization's vehicle identities that match the search field, as checkable rows. The
 * query runs through the inherited loadIdentities, which calls back showIdentities. A tap changes
 * selectedVehicles and then runs the search again, so the rows are redrawn from the list.
 * saveSelection sets the first selected vehicle as the default through the SDK and returns the
 * whole selection as the activity result.
 */
package fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.fleet.ui.VehicleIdentityFragment;

import com.mivaren.apis.TLKit;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;

/**
 * The vehicle picker's list: the organization's vehicle identities matching the search text, the
 * selected ones checked (one for a single search). saveSelection makes the selection the
 * organization's default vehicle and returns it to the caller (KEY_IDENTITIES).
 */
public class SelectVehiclesFragment extends VehicleIdentityFragment {
    /**
     * Keeps the vehicles passed in KEY_IDENTITIES unchanged, while selectedVehicles follows the
     * taps.
     */
    public ArrayList<BWVehicleIdentity> originalVehicles = new ArrayList<>();
    public ArrayList<BWVehicleIdentity> selectedVehicles = new ArrayList<>();
    /**
     * Both messages are only read from the arguments here and stored for other code.
     */
    public String selectionMessage;
    public String emptySelectionMessage;
    private int orgId;
    private boolean single;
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
        // The organization id arrives as a long and is narrowed to int for loadIdentities.
        orgId = (int) args.getLong("KEY_ORG_ID");
        // Ordinal index: a missing key gives 0, which is single; any other type allows several
        // vehicles.
        single = VehicleSearchType.values()[args.getInt("KEY_SEARCH_TYPE", 0)] == VehicleSearchType.single;
        ArrayList<BWVehicleIdentity> given = (ArrayList<BWVehicleIdentity>) args.getSerializable("KEY_IDENTITIES");
        if (given != null) {
            originalVehicles.addAll(given);
            selectedVehicles.addAll(given);
        }
        selectionMessage = args.getString("KEY_CONFIRMATION_CHANGE");
        emptySelectionMessage = args.getString("KEY_CONFIRMATION_REMOVE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.select_list);
        EditText search = view.findViewById(R.id.select_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        search("");
    }

    /** Lists the organization's vehicles whose make, model, plate or label hold the text. */
    public void search(String text) {
        // loadIdentities answers through showIdentities, which this class overrides to draw the
        // rows.
        loadIdentities(text, orgId);
    }

    @Override
    public void showIdentities(ArrayList<BWVehicleIdentity> identities) {
        // Results that arrive before the view exists are dropped.
        if (list == null) {
            return;
        }
        list.removeAllViews();
        for (BWVehicleIdentity identity : identities) {
            CheckedTextView row = (CheckedTextView) getLayoutInflater().inflate(R.layout.item_select, list, false);
            row.setText(identity.getLabelPlateExtIdString(requireContext()));
            // A row is checked when its vehicle's id is in selectedVehicles, so the checks survive
            // a new search.
            row.setChecked(indexOf(identity) >= 0);
            row.setOnClickListener(v -> toggle(identity));
            list.addView(row);
        }
    }

    private int indexOf(BWVehicleIdentity identity) {
        for (int i = 0; i < selectedVehicles.size(); i++) {
            if (selectedVehicles.get(i).getId() == identity.getId()) {
                return i;
            }
        }
        return -1;
    }

    /** A tapped vehicle is selected, or unselected when it was; a single search keeps one. */
    public void toggle(BWVehicleIdentity identity) {
        int index = indexOf(identity);
        if (index >= 0) {
            selectedVehicles.remove(index);
        } else {
            // A single search drops the earlier choice, so at most one vehicle is selected.
            if (single) {
                selectedVehicles.clear();
            }
            selectedVehicles.add(identity);
        }
        // Every row is unchecked, then the current search runs again so showIdentities redraws the
        // checks from selectedVehicles.
        for (int i = 0; i < list.getChildCount(); i++) {
            ((CheckedTextView) list.getChildAt(i)).setChecked(false);
        }
        search(((EditText) requireView().findViewById(R.id.select_search)).getText().toString());
    }

    /** Saves the selection as the organization's default vehicle and returns it to the caller. */
    public void saveSelection() {
        // Only the first selected vehicle becomes the default; with an empty selection null is
        // passed.
        BWVehicleIdentity vehicle = selectedVehicles.isEmpty() ? null : selectedVehicles.get(0);
        TLKit.TLFleetManager().SetDefaultIdentityVehicle(vehicle == null ? null : vehicle.getIdentityVehicle(), System.currentTimeMillis());
        Intent data = new Intent();
        data.putExtra("KEY_IDENTITIES", selectedVehicles);
        // Only the result is set; closing the screen is left to the caller.
        requireActivity().setResult(Activity.RESULT_OK, data);
    }
}
