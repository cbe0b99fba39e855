/*
 * Lets the user pick vehicles, taking an optional subtitle from the extras. onSetupContent builds
 * a toolbar with back and OK, then a SelectVehiclesFragment that receives the intent extras.
 * onConfirm compares the fragment's original and current selections. An unchanged selection just
 * closes, and a first selection made from an empty original is saved and closed directly. A change
 * to an existing selection shows a confirm dialog when a matching message exists, and otherwise is
 * saved and closed.
 */
package com.talvolia.activities;

import android.os.Bundle;

import util.Builders;

import com.tourmalinelabs.TLFleet.R;

import base.ActivityAction;
import base.BaseFragmentActivity;
import base.DialogAction;
import base.DismissAction;

import dialogs.DialogHelper;

import state.ScreenState;

import fragments.SelectVehiclesFragment;
import fragments.Selections;
import fragments.ToolbarFragment;
import fragments.VehicleSearchType;

public class SelectVehiclesActivity extends BaseFragmentActivity {
    /**
     * Set by onSetupContent; onConfirm uses it without a null check, so setup must come first.
     */
    public SelectVehiclesFragment vehicleListFragment;

    @Override
    public final void onBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public final void onConfirm() {
        SelectVehiclesFragment f = vehicleListFragment;
        // Built before any branch but used only by the dialog's actions.
        ActivityAction callback = new ActivityAction(8, this);
        if(Selections.areEqual(f.originalVehicles, f.selectedVehicles)) {
            onBackPressed();
            return;
        }

        // With no original vehicles, any new selection is saved without asking.
        if(f.originalVehicles.isEmpty()) {
            f.saveSelection();
            onBackPressed();
            return;
        }

        // The two checks below exclude each other: selectionMessage applies when vehicles remain
        // selected, and emptySelectionMessage applies when the selection became empty. For
        // example, original {A} and selected {} with emptySelectionMessage set opens a dialog.
        // Original {A} and selected {B} with selectionMessage null saves directly.
        String message = null;
        if(f.selectionMessage != null && !f.selectedVehicles.isEmpty()) {
            message = f.selectionMessage;
        }

        if(f.emptySelectionMessage != null && f.selectedVehicles.isEmpty()) {
            message = f.emptySelectionMessage;
        }

        if(message != null) {
            // This branch neither saves nor closes the screen itself; the confirm and dismiss
            // actions receive the fragment and the callback.
            DialogHelper.showConfirmDialog(f.getActivity(),
                        f.getResources().getString(R.string.please_confirm), message,
                        new DialogAction(6, f, callback),
                        new DismissAction(6, callback));
        } else {
            f.saveSelection();
            onBackPressed();
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onSetupContent(ScreenState savedInstanceState) {
        Bundle args = getIntent().getExtras();
        // args is dereferenced without a null check, so extras are required. A missing key gives
        // ordinal 0, and an out-of-range value throws.
        int searchTypeId = args.getInt("KEY_SEARCH_TYPE", 0);
        VehicleSearchType searchType = VehicleSearchType.values()[searchTypeId];

        clearFragments();

        String headerText = getResources().getString(R.string.select_vehicle);
        String okText = getString(R.string.ok);
        // A missing KEY_SUBTITLE leaves the toolbar without a subtitle.
        String secondaryText = args.getString("KEY_SUBTITLE", null);

        ToolbarFragment toolbarFragment = new ToolbarFragment();
        Bundle b = Builders.bundleOf("KEY_TEXT", headerText, "KEY_SUB_TEXT", secondaryText);
        b.putBoolean("KEY_BACK_BUTTON", true);
        b.putInt("KEY_LEFT_DRAWABLE", 0);
        b.putInt("KEY_RIGHT_DRAWABLE", 0);
        b.putString("KEY_LEFT_TEXT", null);
        b.putString("KEY_RIGHT_TEXT", okText);

        toolbarFragment.setArguments(b);
        setToolbarFragment(toolbarFragment);
        commitFragments();

        args = getIntent().getExtras();
        vehicleListFragment = new SelectVehiclesFragment();
        vehicleListFragment.setArguments(args);
        setContentFragment(vehicleListFragment);
    }
}
