/*
 * Shows a block of text passed in the TEXT_DATA extra. With no extras, onSetupContent returns at
 * once, and with empty text it backs out of the screen. Otherwise it paints the root view white
 * and installs a toolbar with a back button and a title from a string resource. It commits that
 * toolbar without animation. It then replaces the content with a RawDataFragment that receives
 * only the text, in a fresh bundle.
 */
package com.talvolia.activities;

import android.os.Bundle;

import util.Builders;
import androidx.fragment.app.Fragment;

import com.tourmalinelabs.TLFleet.R;

import base.BaseFragmentActivity;

import state.ScreenState;

import fragments.RawDataFragment;
import fragments.ToolbarFragment;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;

public class FeeaEventRawDataActivity extends BaseFragmentActivity {

    @Override
    public final void onBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public final void onConfirm() {
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public final void onSetupContent(ScreenState savedInstanceState) {
        Bundle b = getIntent().getExtras();
        if (b == null) {
            // Returns without clearing or adding any fragments, so no toolbar or content is
            // installed by this method.
            return;
        }

        String rawData = b.getString("TEXT_DATA");
        // Data that TextUtils.isEmpty reports as empty closes the screen instead of showing an
        // empty view.
        if (TextUtils.isEmpty(rawData)) {
            onBackPressed();
            return;
        }

        // Set before the fragments are added, so the white background is in place under the raw
        // text view.
        rootView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        clearFragments();
        String headerText = getString(R.string.trigger_feea_event_raw_data);
        String secondaryText = null;
        ToolbarFragment toolbarFragment = new ToolbarFragment();
        Bundle bundle = Builders.bundleOf("KEY_TEXT", headerText, "KEY_SUB_TEXT", secondaryText);
        bundle.putBoolean("KEY_BACK_BUTTON", true);
        bundle.putInt("KEY_LEFT_DRAWABLE", 0);
        bundle.putInt("KEY_RIGHT_DRAWABLE", 0);
        bundle.putString("KEY_LEFT_TEXT", null);
        bundle.putString("KEY_RIGHT_TEXT", null);
        toolbarFragment.setArguments(bundle);
        setToolbarFragment(toolbarFragment);
        commitFragmentsWithoutAnimation();

        Fragment rawDataFragment = new RawDataFragment();
        // Only TEXT_DATA is copied into a new bundle, so other extras of the launching intent
        // never reach the fragment.
        Bundle arguments = new Bundle();
        arguments.putString("TEXT_DATA", rawData);
        rawDataFragment.setArguments(arguments);
        replaceContentFragment(rawDataFragment);
    }
}
