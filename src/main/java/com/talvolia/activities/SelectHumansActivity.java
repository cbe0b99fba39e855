/*
 * Lets the user pick people, either customers or assignees, according to the KEY_SEARCH_TYPE
 * extra. onSetupContent builds a toolbar with a back button and an OK text on the right, then a
 * SelectHumansFragment that receives the intent extras. onConfirm reads that fragment's selection.
 * Only when it differs from the initial one does it set RESULT_OK with the search type and the
 * chosen identities, and in every case it then closes the screen. Going back without confirming
 * sets no result here.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import util.Builders;

import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;

import base.BaseFragmentActivity;

import state.ScreenState;

import fragments.HumanSearchType;
import fragments.IdentityItem;
import fragments.SelectHumansFragment;
import fragments.Selections;
import fragments.ToolbarFragment;

public class SelectHumansActivity extends BaseFragmentActivity {
    /**
     * Assigned in onSetupContent; onConfirm dereferences it without a null check, so confirm must
     * come after setup.
     */
    public SelectHumansFragment listFragment;

    @Override
    public final void onBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public final void onConfirm() {
        SelectHumansFragment f = listFragment;
        // When the selection is unchanged, no result is set, and the screen just closes.
        if(!Selections.areEqual(f.initialIdentities, f.selectedIdentities)) {
            Intent data = new Intent();
            data.putExtra("KEY_SEARCH_TYPE", f.searchType);
            ArrayList<IdentityItem> items = f.selectedIdentities;
            // Only each item's identity is sent back, collected as plain objects under
            // KEY_IDENTITIES.
            ArrayList<Object> arrayList = new ArrayList<>();

            for (IdentityItem item : items) {
                arrayList.add(item.identity);
            }

            data.putExtra("KEY_IDENTITIES", arrayList);
            f.getActivity().setResult(RESULT_OK, data);
        }

        onBackPressed();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onSetupContent(ScreenState savedInstanceState) {
        Bundle args = getIntent().getExtras();
        // Extras must be present, since args is dereferenced directly. The value is an ordinal
        // into HumanSearchType: a missing key gives 0, the first constant, and a value outside the
        // enum's range throws.
        int searchTypeId = args.getInt("KEY_SEARCH_TYPE", 0);
        HumanSearchType searchType = HumanSearchType.values()[searchTypeId];
        // Every search type other than customer counts as assignee and gets the select_assignees
        // title.
        boolean isAssignee = searchType != HumanSearchType.customer;

        clearFragments();

        String headerText = getString(isAssignee  ? R.string.select_assignees : R.string.select_customer);
        String okText = getString(R.string.ok);
        String secondaryText = null;

        ToolbarFragment headerFragment = new ToolbarFragment();
        Bundle b = Builders.bundleOf("KEY_TEXT", headerText, "KEY_SUB_TEXT", secondaryText);
        b.putBoolean("KEY_BACK_BUTTON", true);
        b.putInt("KEY_LEFT_DRAWABLE", 0);
        b.putInt("KEY_RIGHT_DRAWABLE", 0);
        b.putString("KEY_LEFT_TEXT", null);
        b.putString("KEY_RIGHT_TEXT", okText);

        headerFragment.setArguments(b);
        setToolbarFragment(headerFragment);
        commitFragments();

        args = getIntent().getExtras();
        listFragment = new SelectHumansFragment();
        listFragment.setArguments(args);
        setContentFragment(listFragment);
    }
}
